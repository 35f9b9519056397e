// Stand-in for StpSocket of the peer-app STP transport SDK (not available): a listening socket
// (newSocket) or an accepted client (new StpSocket(fd, kind)) over plain java.net TCP. Accepted
// connections are handed from _d() to the constructor through a numbered table.
package com.ushareit.common.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StpSocket implements ISocket {
    private static final Map<Integer, Socket> accepted = new HashMap<>();
    private static final AtomicInteger nextFd = new AtomicInteger(1);

    /** Accept poll interval in milliseconds, passed to _d(). */
    public int status = 500;
    private ServerSocket server;
    private Socket socket;

    private StpSocket(ServerSocket server) {
        this.server = server;
    }

    /** Takes over the client connection that _d() returned as fd. */
    public StpSocket(int fd, byte kind) {
        synchronized (accepted) {
            this.socket = accepted.remove(fd);
        }
    }

    public static StpSocket newSocket(int port) throws IOException {
        return new StpSocket(new ServerSocket(port));
    }

    public boolean isListening() {
        return server != null && server.isBound() && !server.isClosed();
    }

    /**
     * Waits up to timeoutMs for a client and returns its number, or -1 when none came.
     */
    public int _d(int timeoutMs) throws IOException {
        server.setSoTimeout(timeoutMs);
        try {
            Socket client = server.accept();
            int fd = nextFd.getAndIncrement();
            synchronized (accepted) {
                accepted.put(fd, client);
            }
            return fd;
        } catch (SocketTimeoutException none) {
            return -1;
        }
    }

    public InetAddress getInetAddress() {
        return socket != null ? socket.getInetAddress() : server.getInetAddress();
    }

    @Override
    public int getPort() {
        return socket != null ? socket.getPort() : server.getLocalPort();
    }

    @Override
    public String getHost() {
        InetAddress address = getInetAddress();
        return address != null ? address.getHostAddress() : null;
    }

    @Override
    public void setSoLinger() throws IOException {
        socket.setSoLinger(true, 5);
    }

    @Override
    public void setKeepAlive() throws IOException {
        socket.setKeepAlive(true);
    }

    @Override
    public void setSoTimeout() throws IOException {
        socket.setSoTimeout(30000);
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public boolean isClosed() {
        return socket != null ? socket.isClosed() : server.isClosed();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        } else {
            server.close();
        }
    }
}
