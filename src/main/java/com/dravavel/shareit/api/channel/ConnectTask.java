/*
 * Opens an outbound connection to one SocketEndpoint as a Runnable, and leaves the socket work to
 * ConnectionManager's inner ConnectTask. It registers that inner task in connectTasks, so
 * resetConnections can clear its running flag and end the retries. After the loop it reports to
 * the ChannelListener. When a pipe now exists, it also sends the local presence over it.
 */
package com.dravavel.shareit.api.channel;

import android.os.SystemClock;

import com.dravavel.shareit.api.transport.Pipe;

import java.io.IOException;

/**
 * Registers a ConnectionManager.ConnectTask for the endpoint, then retries until a connect succeeds, the task is
 * stopped, or the attempts run out.
 */
public final class ConnectTask implements Runnable {
    final ChannelListener listener;
    final SocketEndpoint endpoint;
    final ConnectionManager manager;

    public ConnectTask(ConnectionManager manager,
                           SocketEndpoint endpoint, ChannelListener listener) {
        this.manager = manager;
        this.endpoint = endpoint;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ConnectionManager.ConnectTask task =
                this.manager.new ConnectTask(this.endpoint);
        synchronized (this.manager.connectTasks) {
            this.manager.connectTasks.put(this.endpoint, task);
        }
        task.running = true;
        int attempts = 0;
        // Because the test is <=, the loop allows maxAttempts + 1 tries. With three ports,
        // maxAttempts is 9, so up to 10 tries are made, cycling through port indexes 0, 1, 2, 0
        // and so on.
        while (attempts <= task.maxAttempts && task.running) {
            try {
                task.tryConnect(attempts);
            } catch (IOException e) {
                new StringBuilder().
                        append("connection failed: ").
                        append(e.getMessage());
                SystemClock.sleep(200);
                attempts++;
                continue;
            }
            break;
        }
        task.running = false;
        // Success is judged by whether a pipe is stored under the endpoint ip, not by how the loop
        // ended; tryConnect stores each pipe under its remote ip.
        Pipe pipe = (Pipe) manager.pipes.get(this.endpoint.ip);
        if (pipe != null) {
            if (this.listener != null) {
                this.listener.onStarted(false);
            }
            this.manager.sendPresence(this.endpoint.ip);
            return;
        }
        if (this.listener != null) {
            this.listener.onConnected();
        }
    }
}
