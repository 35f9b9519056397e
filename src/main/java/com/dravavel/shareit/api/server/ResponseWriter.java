package com.dravavel.shareit.api.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP/1.1 response on a client socket. The status line and headers go out once, before the
 * first body byte.
 */
public final class ResponseWriter {
    public String contentType;
    public long contentLength = -1;
    public int status = 200;
    private final OutputStream out;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String message;
    private boolean headerSent;

    public ResponseWriter(OutputStream out) {
        this.out = out;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * A plain-text body that send() writes.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public OutputStream getOutputStream() throws IOException {
        if (!headerSent) {
            headerSent = true;
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            if (contentType != null) {
                head.append("Content-Type: ").append(contentType).append("\r\n");
            }
            if (contentLength >= 0) {
                head.append("Content-Length: ").append(contentLength).append("\r\n");
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
        }
        return out;
    }

    public void send() throws IOException {
        byte[] body = message == null ? new byte[0] : message.getBytes("UTF-8");
        if (!headerSent) {
            if (contentType == null) {
                contentType = "text/plain; charset=UTF-8";
            }
            contentLength = body.length;
        }
        getOutputStream().write(body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 206:
                return "Partial Content";
            case 404:
                return "Not Found";
            default:
                return "Status";
        }
    }
}
