package com.dorrorex.apk.zip;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Finds a zip file's end-of-central-directory record: the last signature 0x06054b50 whose comment
 * length reaches exactly to the end of the file, searched in the last 22 + 65535 bytes.
 */
public final class ZipEndLocator {
    private static final int SIGNATURE = 0x06054b50;
    private static final int RECORD_SIZE = 22;

    /** Null when the file holds no such record. */
    public static ZipEndRecord findEndRecord(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < RECORD_SIZE) {
            return null;
        }
        int tail = (int) Math.min(length, RECORD_SIZE + 0xFFFF);
        byte[] buffer = new byte[tail];
        long start = length - tail;
        file.seek(start);
        file.readFully(buffer);
        for (int i = tail - RECORD_SIZE; i >= 0; i--) {
            if (readInt(buffer, i) == SIGNATURE) {
                int commentLength = (buffer[i + 20] & 0xFF) | ((buffer[i + 21] & 0xFF) << 8);
                if (i + RECORD_SIZE + commentLength == tail) {
                    return new ZipEndRecord(start + i);
                }
            }
        }
        return null;
    }

    private static int readInt(byte[] b, int i) {
        return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8) | ((b[i + 2] & 0xFF) << 16) | ((b[i + 3] & 0xFF) << 24);
    }
}
