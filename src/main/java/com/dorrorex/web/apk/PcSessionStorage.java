/*
 * Holds the single PC session the server hands out. loadFor replaces any current session with a
 * new one built from the client's request. On the main thread, it records the PC as the connected
 * peer and notifies listeners. contains checks a session id, update ends the session and wakes any
 * ResponseWaiter, and loadAll returns the current device info.
 */
package com.dorrorex.web.apk;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.callback.TransferListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.connect.ConnectConfig;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.protocol.bean.ActionRequest;
import com.dorrorex.protocol.bean.ClientInfo;
import com.dorrorex.server.core.DataStorage;
import com.dorrorex.server.core.ServerHolder;
import com.dorrorex.server.core.WifiMonitor;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * PC会话管理器
 * 管理连接的PC设备会话
 */
public final class PcSessionStorage implements DataStorage {
    /** 当前设备信息 */
    public DeviceInfo info;
    /** 活跃状态 */
    public boolean active;
    /** PC UTDID */
    public static final String utdid = Integer.toString("pc_utdid".hashCode(), 36);

    @Override
    public final DeviceInfo loadFor(ClientInfo clientInfo) {
        // 创建设备信息
        info = new DeviceInfo();
        info.name = clientInfo.name == null ? null : clientInfo.name.toString();
        // The session id is a random int in base 36, so a hash of -1234 gives "-ya". It is the
        // value that contains and update compare against.
        info.extra = Integer.toString(UUID.randomUUID().hashCode(), 36);
        // Every session gets the same utdid, which is derived once from a fixed string.
        info.utdid = utdid;
        info.isOnline = true;
        this.active = true;
        // 在主线程中处理连接
        ThreadPools.postToMain(new Runnable() {
            @Override
            public final void run() {
                TransferManager manager = TransferManager.getInstance();
                // The runnable reads info when it runs on the main thread, not when loadFor was
                // called.
                DeviceInfo candidate = PcSessionStorage.this.info;
                manager.connected = true;
                // The database insert and the listener callbacks run only for a new peer, meaning
                // none is set yet or its utdid differs. While the peer from an earlier session
                // here is still set, a new session shares its utdid and skips them.
                if (manager.connectedPeer == null
                        || candidate.utdid == null
                        || !candidate.utdid.equals(manager.connectedPeer.utdid)) {
                    // 新连接，保存到数据库
                    manager.connectedPeer = candidate;
                    RecordDbManager.getInstance().insertConnect(candidate);
                    Map<String, DeviceInfo> peers = new HashMap<>();
                    peers.put(candidate.ip, candidate);
                    for (TransferListener listener : manager.listeners) {
                        listener.onComplete(manager.stopRequested, candidate.ip, peers);
                    }
                }
                // 添加到传输提供者
                if (ConnectConfig.getInstance().provider != null) {
                    ConnectConfig.getInstance().provider.onDeviceSelected(PcSessionStorage.this.info);
                }
            }
        });
        return this.info;
    }

    @Override
    public final void update(ClientInfo clientInfo) {
        if (this.info == null) {
            return;
        }
        // A null client or a matching session id ends the session, and a different id is ignored.
        if (clientInfo == null || StringUtils.contentEquals(
                clientInfo.sessionId == null ? null : clientInfo.sessionId.toString(),
                this.info.extra)) {
            // 清除会话
            this.info = null;
            this.active = false;
            ConnectConfig.getInstance().currentIp = null;
            // 更新服务器状态
            if (ServerHolder.getInstance().updater != null) {
                ServerHolder.getInstance().updater.refresh();
            }
            // 通知传输完成
            EventBus.getInstance().notifyCompleteDetailed(true, true, true, null);
            // 唤醒等待中的响应
            WifiMonitor monitor = WifiMonitor.getInstance();
            if (monitor.currentState != null) {
                try {
                    ActionRequest action = new ActionRequest();
                    // The waiter is given an action 1 reply and notified, so the parked request in
                    // takeResponse returns it as JSON.
                    action.action = 1;
                    monitor.currentState.response = action;
                    synchronized (monitor.currentState) {
                        monitor.currentState.notify();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final boolean contains(String sessionId) {
        // True only while the session is active and the stored extra equals the given id; a null
        // id never matches.
        return this.active && this.info != null && this.info.extra != null && this.info.extra.equals(sessionId);
    }

    @Override
    public final DeviceInfo loadAll() {
        return this.info;
    }
}
