/*
 * Manages the outbound side of messaging: it opens TCP pipes to peers, keeps them in the inherited
 * pipes map keyed by remote ip, and routes messages over them. Each connection is made by the
 * nested ConnectTask, driven by the top-level ConnectTask runnable, and tracked per endpoint in
 * connectTasks. Incoming kicks and presence go to ConnectStarter, and an ACK closes its pipe.
 * resetConnections tears everything down in order: stop the retries, send offline notices, close
 * the pipes on a delayed task, then release the process network binding.
 */
package com.dravavel.shareit.api.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.dravavel.shareit.api.transport.BaseChannel;
import com.dravavel.shareit.api.transport.Pipe;
import com.dravavel.shareit.api.transport.SocketPipe;
import com.dravavel.shareit.api.entity.Message;
import com.dravavel.shareit.api.entity.Packet;
import com.dravavel.shareit.api.presence.ConnectStarter;
import com.dravavel.shareit.api.util.SystemUtils;
import com.dravavel.shareit.api.util.ThreadUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ConnectionManager extends BaseChannel {
    /**
     * Accessed under a lock on the map itself; the top-level ConnectTask adds entries and
     * resetConnections clears them all.
     */
    public Map<SocketEndpoint, ConnectionManager.ConnectTask> connectTasks = new HashMap<>();
    Context context;

    public ConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * The ip is set to this device's end of the pipe, so the peer learns the address it reaches us
     * on. Sending goes through deliverMessage, so the message's to field decides the route, not
     * targetIp.
     */
    public final void sendPresence(String targetIp) {
        Pipe targetPipe = pipes.get(targetIp);
        if (targetPipe != null) {
            Message.UserPresenceEntity msgPresence = ConnectStarter.getLocalPresence();
            msgPresence.ip = targetPipe.getLocalIp();
            msgPresence.status = "SEND";
            msgPresence.presence = true;
            deliverMessage(msgPresence);
        }
    }

    public final void resetConnections() {
        synchronized (this.connectTasks) {
            for (ConnectionManager.ConnectTask task : this.connectTasks.values()) {
                // Clearing running ends each top-level ConnectTask loop before its next attempt.
                task.running = false;
            }
            this.connectTasks.clear();
        }
        // The offline notices are sent here, and the pipes themselves are closed only later in the
        // delayed task.
        synchronized (this.pipes) {
            final Iterator<Pipe> iter = this.pipes.values().iterator();
            while (iter.hasNext()) {
                final Pipe next = iter.next();
                if (next != null) {
                    Message.UserPresenceEntity offline =
                            ConnectStarter.getLocalPresence();
                    offline.ip = next.getLocalIp();
                    offline.presence = false;
                    send(next, offline);
                }
            }
        }
        // Runs through ThreadUtil.executeDelayed. It detaches this manager from each pipe as the
        // pipe closes, and then empties the map.
        ThreadUtil.executeDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (pipes) {
                    for (Pipe p : pipes.values()) {
                        p.close();
                        p.removeListener(ConnectionManager.this);
                    }
                    pipes.clear();
                }
            }
        }, TimeUnit.MILLISECONDS);
        // release the process network binding
        try {
            // Below API 21 there is no process binding to undo. API 23 and up uses
            // bindProcessToNetwork, and API 21 to 22 use the static setProcessDefaultNetwork. In
            // both cases null clears the binding. Any Throwable is swallowed, so a reset still
            // completes.
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) this.context.getSystemService("connectivity");
                if (connectivityManager != null) {
                    connectivityManager.bindProcessToNetwork(null);
                }
                return;
            }
            ConnectivityManager.setProcessDefaultNetwork(null);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final boolean handleMessage(Pipe pipe, Message message) {
        if (message instanceof Message.UserKickedEntity) {
            ConnectStarter.onUserKicked((Message.UserKickedEntity) message);
            return true;
        }
        // An ACK is what a peer's MessageAcceptor sends back for an offline notice. The pipe
        // stored under the sender's ip is closed and detached; if none is stored, the pipe the ACK
        // arrived on is used.
        if (message instanceof Message.UserACKEntity) {
            if (pipe != null) {
                Pipe existedPipe = pipe;
                String ip = pipe.getRemoteIp();
                if (pipes.containsKey(ip)) {
                    existedPipe = pipes.remove(ip);
                }
                existedPipe.close();
                existedPipe.removeListener(this);
            }
            return true;
        }
        if (message instanceof Message.UserPresenceEntity) {
            ConnectStarter.onUserPresence((Message.UserPresenceEntity) message);
            return true;
        }
        return !TextUtils.isEmpty(message.to)
                && !TextUtils.equals(ConnectStarter.getIdentity(), message.to);
    }

    @Override
    public final void deliverMessage(Message message) {
        if (pipes.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(message.to)) {
            for (Pipe p : pipes.values()) {
                send(p, message);
            }
            return;
        }
        Message.UserPresenceEntity to = ConnectStarter.findUser(message.to);
        if (to != null) {
            String ip = to.ip;
            if (ip != null) {
                Pipe targetPipe = pipes.get(ip);
                if (targetPipe != null) {
                    send(targetPipe, message);
                }
            }
        }
    }

    /**
     * One connection job per endpoint. The top-level ConnectTask drives its retry loop and running flag.
     */
    public final class ConnectTask {
        private SocketEndpoint peer;
        final int maxAttempts;
        boolean running;

        ConnectTask(SocketEndpoint peer) {
            this.peer = peer;
            // Three attempts per port, so two ports give maxAttempts 6.
            this.maxAttempts = peer.ports.length * 3;
        }

        /**
         * Makes one attempt, choosing the port round-robin. For example, with three ports, attempt
         * 4 uses index 4 % 3 = 1. Socket setup errors and connect failures, including the 3000 ms
         * timeout, propagate to the retry loop as IOException.
         */
        final void tryConnect(int attempts) throws IOException {
            new StringBuilder("connecting to ").append(this.peer.ip).append(":").append(this.peer.ports);
            SystemUtils.bindProcessToWifi(context);
            final String ip = this.peer.ip;
            final int[] ports = this.peer.ports;
            final int port = ports[attempts % ports.length];
            final InetSocketAddress address =
                    new InetSocketAddress(ip, port);
            // Proxy.NO_PROXY makes a direct connection even when a system proxy is configured.
            Socket socket = new Socket(Proxy.NO_PROXY);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);
            socket.connect(address, 3000);
            SocketPipe pipe = new SocketPipe(socket);
            pipe.setPacketFormat(new Packet.GeneralPacket());
            pipe.addListener(ConnectionManager.this);
            // The pipe is started and listened to before it is published. put replaces any pipe
            // already stored for that remote ip.
            pipe.start();
            synchronized (pipes) {
                pipes.put(pipe.getRemoteIp(), pipe);
            }
        }
    }
}
