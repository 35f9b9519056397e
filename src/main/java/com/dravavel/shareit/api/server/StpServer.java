/*
 * Runs a small HTTP server over StpSocket. tryStart sets the running flag; bindSocket then tries
 * ten ports from PRIMARY_PORT, keeps the first listening socket and hands the last port tried to
 * ConnectStarter; acceptLoop polls that socket on a background task and starts a ConnectionHandler
 * task per accepted connection. stop clears the flag and closes the socket, which ends the loop.
 * Each connection reads one request's line and headers, and GET requests go to the handler stored
 * under FileHandler's class name.
 */
package com.dravavel.shareit.api.server;

import android.content.Context;

import com.dravavel.shareit.api.channel.ShareChannel;
import com.dravavel.shareit.api.presence.ConnectStarter;
import com.dravavel.shareit.api.util.ThreadUtil;
import com.ushareit.common.net.ISocket;
import com.ushareit.common.net.StpSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StpServer {

    private Context context;
    /**
     * Keyed by class name; the connection code looks up FileHandler.class.getName(), so that entry
     * must be present before GET requests arrive.
     */
    public  Map<String, RequestHandler> handlers;
    /**
     * Atomic so that starting and stopping each take effect once when called from different
     * threads.
     */
    AtomicBoolean running;
    StpSocket     serverSocket;

    private int port;

    public StpServer(Context context) {
        this.context = context;
        this.handlers = new HashMap<String, RequestHandler>();
        running = new AtomicBoolean(false);
    }


    /**
     * Returns true only for the caller that moves the flag from false to true.
     */
    public final boolean tryStart() {
        return running.compareAndSet(false, true);
    }

    /**
     * Without a socket from bindSocket nothing is started.
     */
    public final void acceptLoop() {
        if (serverSocket == null) {
            return;
        }

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long count = 0L;
                    // Ends when stop clears the flag or the socket closes; the finally block then
                    // closes the server socket.
                    while (running.get() && !serverSocket.isClosed()) {
                        try {
                            if (serverSocket.isListening()) {
                                int i = serverSocket._d(serverSocket.status);
                                // Any result other than -1 is wrapped as a new StpSocket for the
                                // accepted client.
                                if (i != -1) {
                                    StpSocket stpSocket = new StpSocket(i, (byte) 0);
                                    new StringBuilder("HttpServer stp client accepted:")
                                            .append(stpSocket.getInetAddress() != null
                                                    ? stpSocket.getInetAddress().getHostAddress() : "")
                                            .append(":").append(stpSocket.getPort());
                                    count++;
                                    new StringBuilder("client accepted: ").append(count).append(" -> ")
                                            .append(stpSocket.getInetAddress() != null
                                                    ? stpSocket.getInetAddress().getHostAddress() : "")
                                            .append(":").append(stpSocket.getPort());
                                    // Each connection gets its own task, so a slow transfer does
                                    // not hold up accepting the next client.
                                    ThreadUtil.execute(new ConnectionHandler(stpSocket));
                                }
                            }
                        } catch (Exception e) {
                            // Errors inside one pass are swallowed so the loop keeps polling.
                            new StringBuilder("HttpServer stp listen error:").append(e.getMessage());
                            new StringBuilder("stp server error:").append(e);
                        }
                    }
                } finally {
                    closeQuietly(serverSocket);
                }
            }
        });
    }

    public final void bindSocket() {
        StpSocket socket = null;
        int p;
        // Tries PRIMARY_PORT up to PRIMARY_PORT + 9, giving up early if the server has been
        // stopped.
        for (p = ShareChannel.PRIMARY_PORT; p < ShareChannel.PRIMARY_PORT + 10; p++) {
            if (!running.get()) {
                break;
            }
            int port = p;
            try {
                socket = StpSocket.newSocket(port);
                if (socket.isListening()) {
                    this.serverSocket = socket;
                    this.port = port;
                    break;
                }
                // Sockets that are not listening are closed before the next port is tried.
                closeQuietly(socket);
            } catch (IOException e) {
                new StringBuilder("HttpServer create stp socket error: ").append(e.getMessage());
                new StringBuilder("create stp server socket error: ").append(e.toString());
                closeQuietly(socket);
            }
        }
        // p is the bound port on success because the loop breaks before incrementing; if no port
        // worked it is PRIMARY_PORT + 10, and serverSocket stays null.
        ConnectStarter.start(ShareChannel.SECONDARY_PORT, p);
    }

    public final void stop() {
        // Only the call that clears the flag closes the socket, so repeated calls are harmless.
        if (running.compareAndSet(true, false)) {
            closeQuietly(serverSocket);
        }
    }

    public static void closeQuietly(ISocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
    /**
     * Reads an HTTP request from one accepted socket and dispatches it by method.
     */
    public final class ConnectionHandler implements Runnable {
        private ISocket socket;
        private String   host;
        private int      port;

        public ConnectionHandler(ISocket socket) {
            this.socket = socket;
            this.port = socket.getPort();
            this.host = socket.getHost();
            // Failures setting socket options are ignored and the connection is still served.
            try {
                socket.setSoLinger();
                socket.setKeepAlive();
                socket.setSoTimeout();
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            // The finally block closes the socket after each pass, whether the request succeeded
            // or threw.
            while (socket.isConnected() && !socket.isClosed()) {
                try {
                    InputStream inputStream = socket.getInputStream();
                    HttpRequest request = new HttpRequest(inputStream, host, port);
                    StringBuilder headerBuilder = new StringBuilder();
                    // Reads one byte at a time until the blank line that ends the headers; any
                    // request body is left unread.
                    while (headerBuilder.indexOf("\r\n\r\n") < 0) {
                        int c = request.input.read();
                        // End of stream before the blank line aborts the request.
                        if( c == -1 ) {
                            throw new IOException("share socket intput failed!");
                        }
                        headerBuilder.append((char) c);
                    }
                    // Rejects a request that is only the blank line with no request line.
                    if (headerBuilder.length() <= 4) {
                        throw new IOException("bad http-request length!");
                    }
                    String headerStr = headerBuilder.toString();
                    new StringBuilder("read headers: ").append(headerBuilder.toString());
                    String headerParams = headerStr.substring(0, headerStr.length() - 4);
                    String[] lines = headerParams.split("\r\n");
                    if (lines == null || lines.length == 0) {
                        throw new IOException("bad http-request header!");
                    }
                    // A request line such as "GET /file?recordid=7 HTTP/1.1" splits into method,
                    // uri and protocol; fewer than three parts is an error.
                    String[] queries = lines[0].split(" ");
                    if (queries == null || queries.length < 3) {
                        throw new IOException("bad http-request path line!");
                    }
                    request.method = queries[0];
                    request.uri = queries[1];
                    request.protocol = queries[2];

                    for (int i = 1; i < lines.length; i++) {
                        String str = lines[i];
                        // Header lines split on ": ", keeping only the text before a second ": "
                        // in the value; a repeated header name keeps its last value.
                        if ( str != null && str.contains(": ")) {
                            String[] keyValues = str.split(": ");
                            if (keyValues.length < 2) {
                                continue;
                            }
                            String key = keyValues[0];
                            String value = keyValues[1];
                            request.headers.put(key.trim(), value.trim());
                        }
                    }

                    OutputStream outputStream = socket.getOutputStream();
                    ResponseWriter response = new ResponseWriter(outputStream);
                    RequestHandler handler = handlers.get(FileHandler.class.getName());
                    String method = request.method;
                    // Only GET reaches the handler; PUT, DELETE, HEAD, TRACE, OPTIONS and unknown
                    // methods get the "unknown request" reply.
                    if ("GET".equalsIgnoreCase(method)) {
                        handler.handle(request, response);
                    } else if ("POST".equalsIgnoreCase(method)) {
                        // POST requests get no response
                    } else if ("PUT".equalsIgnoreCase(method)) {
                        RequestHandler.sendUnknown(response);
                    } else if ("DELETE".equalsIgnoreCase(method)) {
                        RequestHandler.sendUnknown(response);
                    } else if ("HEAD".equalsIgnoreCase(method)) {
                        RequestHandler.sendUnknown(response);
                    } else if ("TRACE".equalsIgnoreCase(method)) {
                        RequestHandler.sendUnknown(response);
                    } else if ("OPTIONS".equalsIgnoreCase(method)) {
                        RequestHandler.sendUnknown(response);
                    } else {
                        RequestHandler.sendUnknown(response);
                    }
                } catch (IOException e) {
                } finally {
                    // Closing here also ends the outer loop, since it checks that the socket is
                    // still open.
                    closeSocket();
                }
            }
        }

        private void closeSocket() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
