package com.dorrorex.transport;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.SwofManager;
import com.dorrorex.util.IoUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ScheduledExecutorService;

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
        String ip = null;
        try {
            ip = request.json.optString("fromip");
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
            if (lastHeartBeatTime != 0 && lastHeartBeatTime < expiredTime) {
                if (lastHeartBeatFailCount >= 3) {
                    // 设备掉线了
                    EventBus.getInstance().notifyToggle(SwofManager.getInstance().stopRequested);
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
            msg.putDevices("allclients", manager.clients);
            if (!BitUtil.hasFlag(request.json.optLong("features"), 2L)) {
                try {
                    TransportMessage request = this.request;
                    if (SwofManager.getInstance().getUserInfo().hasAvatar()) {
                        String myPhotoHash = SwofManager.getInstance().getUserInfo().utdid;
                        String myAvatar = SwofManager.getInstance().getUserInfo().avatarHash;
                        String theirAvatarHash = request.json.optString("avatarHash");
                        if (myAvatar != null && !myAvatar.equals(theirAvatarHash)) {
                            String myHeadImage = SwofManager.getInstance().getUserInfo().avatarData;
                            if (myHeadImage != null) {
                                msg.json.put("avatarData", myHeadImage);
                                msg.json.put("avatarHash", myAvatar);
                                msg.json.put("utdid", myPhotoHash);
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
}
