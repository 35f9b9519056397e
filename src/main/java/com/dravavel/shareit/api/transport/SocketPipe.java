package com.dravavel.shareit.api.transport;

import com.dravavel.shareit.api.entity.Message;
import com.dravavel.shareit.api.util.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pipe over a connected TCP socket.
 */
public class SocketPipe extends Pipe {
    private final Socket socket;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final String localIp;
    private final String remoteIp;

    public SocketPipe(Socket socket) {
        this.socket = socket;
        this.localIp = socket.getLocalAddress().getHostAddress();
        this.remoteIp = socket.getInetAddress().getHostAddress();
    }

    @Override
    public String getLocalIp() {
        return localIp;
    }

    @Override
    public String getRemoteIp() {
        return remoteIp;
    }

    @Override
    public void start() {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = socket.getInputStream();
                    while (!socket.isClosed()) {
                        Message message = packet.read(in);
                        if (message != null) {
                            onReceived(message);
                        }
                    }
                } catch (IOException ignored) {
                    // the link is gone
                }
                close();
            }
        });
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean send(Message message) {
        try {
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                packet.write(out, message);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
