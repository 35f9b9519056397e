/*
 * Keeps a control connection alive with periodic heartbeats, one task on each side. The outer task
 * runs on the server for one peer: it reads the last reply time and miss count that
 * TransferManager.handleHeartbeat records, drops the connection after repeated stale checks, and
 * otherwise sends an action-107 message that carries the device map. The nested KeepAliveTask does
 * the same on the client, using the TransferClient's reply time and atomic miss counter. Both stop
 * by shutting down their executor and closing the streams and socket they were given.
 */
package com.dorrorex.transport;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.config.EventBus;
import com.dorrorex.util.IoUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs again on each tick of its scheduler for one connected peer. Each run either closes this
 * connection or writes one action-107 heartbeat to output.
 */
final class HeartbeatTask implements Runnable {
    final TransferManager manager;
    final TransportMessage request;
    final ScheduledExecutorService scheduler;
    final InputStream input;
    final OutputStream output;
    final java.net.Socket socket;

    HeartbeatTask(TransferManager tm, TransportMessage request, ScheduledExecutorService scheduler, InputStream input, OutputStream output, java.net.Socket socket) {
        this.manager = tm;
        this.request = request;
        this.scheduler = scheduler;
        this.input = input;
        this.output = output;
        this.socket = socket;
    }

    @Override
    public final void run() {
        // Declared outside the try so that the catch can clear this peer's heartbeat entries.
        String ip = null;
        try {
            ip = request.json.optString("fromip");
            // A peer that is no longer in the client map has been removed elsewhere, so the task
            // stops its own scheduler and closes this connection.
            DeviceInfo deviceInfo = manager.clients.get(ip);
            if (deviceInfo == null) {
                // 已经断开了
                scheduler.shutdownNow();
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(output);
                IoUtils.closeQuietly(socket);
                return;
            }
            // 上一次心跳回应时间
            Long lastHeartBeatTime = manager.heartbeatTimes.get(ip) == null ? 0 : manager.heartbeatTimes.get(ip);
            int lastHeartBeatFailCount = manager.heartbeatFailCounts.get(ip) == null ? 0 : manager.heartbeatFailCounts.get(ip);
            // 5秒掉线
            final long expiredTime = (System.currentTimeMillis() - 5000);
            // Trace: the count starts at 0, and stale checks raise it to 1, 2 and then 3. The
            // fourth stale check sees 3 and disconnects. Each new reply resets the count to 0 in
            // handleHeartbeat.
            if (lastHeartBeatTime != 0 && lastHeartBeatTime < expiredTime) {
                if (lastHeartBeatFailCount >= 3) {
                    // 设备掉线了
                    EventBus.getInstance().notifyToggle(com.dorrorex.config.TransferManager.getInstance().stopRequested);
                    scheduler.shutdownNow();
                    IoUtils.closeQuietly(input);
                    IoUtils.closeQuietly(output);
                    IoUtils.closeQuietly(socket);
                    return;
                } else {
                    // 更新失败次数
                    lastHeartBeatFailCount++;
                    manager.heartbeatFailCounts.put(ip, lastHeartBeatFailCount);
                }
            }
            final TransportMessage msg = new TransportMessage();
            msg.setAction(107);
            // Each server heartbeat carries the whole current device map under "allclients".
            msg.putDevices("allclients", manager.clients);
            // The avatar block runs only when the peer's "features" value lacks the bit with value
            // 2. Any failure inside it is swallowed, so the heartbeat is still sent.
            if (!BitUtil.intersects(request.json.optLong("features"), 2L)) {
                try {
                    TransportMessage request = this.request;
                    if (com.dorrorex.config.TransferManager.getInstance().getUserInfo().isCustomAvatar()) {
                        String myPhotoHash = com.dorrorex.config.TransferManager.getInstance().getUserInfo().avatarKey;
                        String myAvatar = com.dorrorex.config.TransferManager.getInstance().getUserInfo().avatarMd5;
                        String theirAvatarHash = request.json.optString("avatarHash");
                        if (myAvatar != null && !myAvatar.equals(theirAvatarHash)) {
                            String myHeadImage = com.dorrorex.config.TransferManager.getInstance().getUserInfo().avatarMd5;
                            if (myHeadImage != null) {
                                msg.json.put("avatarData", myHeadImage);
                                msg.json.put("avatarHash", myAvatar);
                                msg.json.put("utdid", myPhotoHash);
                                // Writing the hash into the stored request makes the next run see
                                // matching hashes, so the avatar fields go out once per change.
                                request.json.put("avatarHash", myAvatar);
                            }
                        }
                    }
                } catch (Exception exception) {
                }
            }
            TransportMessage.send(output, msg);
        } catch (Exception ignore) {
            // 客户端已断开
            if (ip != null) {
                manager.heartbeatTimes.remove(ip);
                manager.heartbeatFailCounts.remove(ip);
            }
        }
    }

    /// 心跳任务: the client side keep-alive of the control socket
    static final class KeepAliveTask implements Runnable {
        /**
         * The executor, streams and socket belong to this one connection, and the task closes all
         * of them when it stops.
         */
        final TransferClient manager;
        final String ip;
        final ScheduledExecutorService executor;
        final InputStream input;
        final OutputStream output;
        final Socket socket;

        KeepAliveTask(TransferClient manager, String ip, ScheduledExecutorService executor,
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
                // Once the server leaves the client map or no socket is active, the task stops its
                // executor and closes the streams. The server lists itself under its hotspot
                // address, which may differ from the address connected to.
                DeviceInfo client = manager.clients.get(ReceiveService.hotspotIp());
                if (client != null && TransportManager.activeSocket != null) {
                    // 检查心跳是否超时(5秒)
                    long l = manager.lastHeartbeatTime;
                    // A timeout counts only after a first reply. Each check with a reply older than 5
                    // s adds a miss, and the check after three misses disconnects.
                    if (l != 0 && l < System.currentTimeMillis() - 5000L) {
                        // 连续 3 次未响应，断开
                        if (manager.missedHeartbeats.get() >= 3) {
                            EventBus.getInstance().notifyToggle(com.dorrorex.config.TransferManager.getInstance().stopRequested);
                            TransferManager.getInstance().removeClient(ip);
                            // Resetting both values lets a later connection start with no reply
                            // time and no misses.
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
                    // Unlike the server heartbeat, this one carries no device list. On the
                    // receiving side, handleHeartbeat answers an incoming 107 with a 108.
                    message.setAction(107);
                    TransportMessage.send(output, message);
                } else {
                    // The same reset as on timeout, so a stopped task leaves no stale reply time
                    // or miss count behind.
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
}
