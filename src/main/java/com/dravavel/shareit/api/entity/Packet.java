package com.dravavel.shareit.api.entity;

import com.alibaba.fastjson.JSON;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wire framing of channel messages on a pipe.
 */
public abstract class Packet {

    public abstract void write(OutputStream out, Message message) throws IOException;

    /**
     * Returns null for a frame whose type is not mapped. The end of the stream throws
     * EOFException.
     */
    public abstract Message read(InputStream in) throws IOException;

    /**
     * A frame is a 4-byte big-endian length, then that many bytes of the message's UTF-8 JSON.
     * msg_type inside the JSON picks the class it parses to.
     */
    public static class GeneralPacket extends Packet {
        private static final int MAX_LENGTH = 16 * 1024 * 1024;

        @Override
        public void write(OutputStream out, Message message) throws IOException {
            byte[] body = message.toJSONString().getBytes("UTF-8");
            DataOutputStream data = new DataOutputStream(out);
            data.writeInt(body.length);
            data.write(body);
            data.flush();
        }

        @Override
        public Message read(InputStream in) throws IOException {
            DataInputStream data = new DataInputStream(in);
            int length = data.readInt();
            if (length < 0 || length > MAX_LENGTH) {
                throw new IOException("bad packet length: " + length);
            }
            byte[] body = new byte[length];
            data.readFully(body);
            String json = new String(body, "UTF-8");
            return Message.parseObject(JSON.parseObject(json).getString("msg_type"), json);
        }
    }
}
