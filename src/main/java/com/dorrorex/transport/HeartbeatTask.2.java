package com.dorrorex.transport;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.config.ConnectionState;
import com.dorrorex.config.EventBus;
import com.dorrorex.util.IoUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ScheduledExecutorService;

/// 心跳任务
final class HeartbeatTask implements Runnable {
    final TransferClient manager;
    final String ip;
    final ScheduledExecutorService executor;
    final InputStream input;
    final OutputStream output;
    final Socket socket;

    HeartbeatTask(TransferClient manager, String ip, ScheduledExecutorService executor,
                  InputStream input, OutputStream output, Socket socket) {
        this.manager = manager;
        this.ip = ip;
        this.executor = executor;
        this.input = input;
        this.output = output;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            // Once the peer leaves the client map or no socket is active, the task stops its
            // executor and closes the streams.
            DeviceInfo client = manager.clients.get(ip);
            if (client != null && TransportManager.activeSocket != null) {
                // 检查心跳是否超时(5秒)
                long l = manager.lastHeartbeatTime;
                // A timeout counts only after a first reply. Each check with a reply older than 5
                // s adds a miss, and the check after three misses disconnects.
                if (l != 0 && l < System.currentTimeMillis() - 5000L) {
                    // 连续 3 次未响应，断开
                    if (manager.missedHeartbeats.get() >= 3) {
                        EventBus.getInstance().notifyToggle(ConnectionState.getInstance().stopRequested);
                        TransferManager.getInstance().removeClient(ip);
                        manager.lastHeartbeatTime = 0;
                        manager.missedHeartbeats.set(0);
                        // shutdownNow stops any further scheduled runs of this task.
                        executor.shutdownNow();
                        IoUtils.closeQuietly(input);
                        IoUtils.closeQuietly(output);
                        IoUtils.closeQuietly(socket);
                        return;
                    } else {
                        manager.missedHeartbeats.incrementAndGet();
                    }
                }

                // 发送心跳
                TransportMessage message = new TransportMessage();
                message.setAction(107);
                TransportMessage.send(output, message);
            } else {
                manager.lastHeartbeatTime = 0;
                manager.missedHeartbeats.set(0);
                executor.shutdownNow();
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(output);
                IoUtils.closeQuietly(socket);
            }
        } catch (Exception e) {
            // A failed send only clears lastHeartbeatTime, which suspends timeout checks until a
            // new reply.
            if (ip != null) {
                manager.lastHeartbeatTime = 0;
            }
        }
    }
}
