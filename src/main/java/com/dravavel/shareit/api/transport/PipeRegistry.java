package com.dravavel.shareit.api.transport;

import android.content.Context;

import com.dravavel.shareit.api.channel.ChannelListener;
import com.dravavel.shareit.api.entity.Packet;
import com.dravavel.shareit.api.util.ThreadUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Accepts peers on the channel ports and hands each connection on as a pipe.
 */
public final class PipeRegistry {
    public final List<PipeRegistryListener> listeners = new CopyOnWriteArrayList<>();
    public final AtomicBoolean running = new AtomicBoolean(false);
    private final Context context;
    private final List<ServerSocket> serverSockets = new ArrayList<>();

    public PipeRegistry(Context context) {
        this.context = context;
    }

    /**
     * Listens on every port of the list that can be bound, then reports onStarted(true). When
     * none can be bound, it reports the failure through onConnected(), as ConnectTask does.
     */
    public void start(int[] ports, ChannelListener listener) {
        running.set(true);
        for (int port : ports) {
            try {
                final ServerSocket serverSocket = new ServerSocket(port);
                synchronized (serverSockets) {
                    serverSockets.add(serverSocket);
                }
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        acceptLoop(serverSocket);
                    }
                });
            } catch (IOException e) {
                new StringBuilder("PipeRegistry listen failed on ").append(port).append(": ").append(e);
            }
        }
        if (listener == null) {
            return;
        }
        if (serverSockets.isEmpty()) {
            listener.onConnected();
        } else {
            listener.onStarted(true);
        }
    }

    private void acceptLoop(ServerSocket serverSocket) {
        while (running.get() && !serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setKeepAlive(true);
                socket.setTcpNoDelay(true);
                SocketPipe pipe = new SocketPipe(socket);
                pipe.setPacketFormat(new Packet.GeneralPacket());
                for (PipeRegistryListener listener : listeners) {
                    listener.onPipeCreated(pipe);
                }
            } catch (IOException e) {
                // closed by stop(), or a failed accept
            }
        }
    }

    public void stop() {
        running.set(false);
        synchronized (serverSockets) {
            for (ServerSocket serverSocket : serverSockets) {
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
            }
            serverSockets.clear();
        }
    }

    public interface PipeRegistryListener {
        void onPipeCreated(Pipe pipe);
    }
}
