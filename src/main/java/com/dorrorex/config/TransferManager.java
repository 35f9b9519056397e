/*
 * Central singleton that owns the hotspot controller, tracks the connected peer and relays
 * transfer events to its own listener set. The caller assigns context and config, and then init()
 * builds a controller and registers this object and TransferManager3 on EventBus. start, connect,
 * disconnectPeer and reset drive the controller. EventBus callbacks update connected,
 * connectedPeer and connectInfo before being forwarded to each listener. When a session ends,
 * onCompleteDetailed rewrites TransferManager3's in-progress send and receive tasks (state 2 or 3)
 * to state 1 and saves every task through RecordDbManager. Messages aimed at the peer check the
 * peer's feature bits before sending.
 */
package com.dorrorex.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.callback.TransferListener;
import com.dorrorex.callback.WifiConfigListener;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.hotspot.HotspotConnector;
import com.dorrorex.image.ImageRequest;
import com.dorrorex.image.ImageSetter;
import com.dorrorex.image.ImageSource;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.BitUtil;
import com.dorrorex.transport.MessageChannel;
import com.dorrorex.transport.MessageDispatcher;
import com.dorrorex.transport.MessageProtocol;
import com.dorrorex.transport.Packet2;
import com.dorrorex.transport.ReceiveService;
import com.dorrorex.transport.TransferIntents;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.transport.manager.ShareManager;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.wifi.HotspotController;
import com.dorrorex.wifi.WifiHotspotManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements TransferListener so that EventBus can deliver events here, and each one is passed on
 * to the listeners in the set.
 */
public final class TransferManager implements TransferListener {
    private static TransferManager instance;
    /**
     * Set to 1 by connect before the background attempt has finished, so it marks an attempt that
     * has started, not a link that exists.
     */
    public int connectState;
    /**
     * Written by connect and onComplete (false) and by disconnectPeer (true), possibly from
     * different threads than the ones that read it.
     */
    public volatile boolean disconnected;
    /**
     * Filled by init from WifiApConfig.channelOf applied to the host code.
     */
    public int deviceFlags = 0;
    /**
     * Chosen in onComplete and cleared by onCompleteDetailed and reset. The send helpers do
     * nothing, or return false, while it is null.
     */
    public volatile DeviceInfo connectedPeer;
    public String pendingTarget;
    public boolean connected = false;
    public WifiApConfig connectInfo;
    /**
     * Replaced with a new random value on every onHint.
     */
    public String sessionId = "";
    /**
     * Must be assigned before init. Most getters fall back to empty defaults while it is null, but
     * getTempPath requires it to be set.
     */
    public ImageRequest config;
    public Context context;
    public HotspotController transportAgent;
    /**
     * Set to true by start. It is passed to controller constructors and to restoreWifi, and while
     * it is true onError skips its Wi-Fi restore.
     */
    public boolean stopRequested;
    public ImageSource profile;
    private volatile AvatarInfo userInfo;
    private boolean closed = false;
    /**
     * Copy-on-write, so the relay loops can iterate while listeners are added or removed from
     * other threads.
     */
    public Set<TransferListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Runs connect attempts off the caller's thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /* synthetic */ TransferManager(byte b) {
        this();
    }

    private TransferManager() {
    }

    /**
     * Holder class, so the instance is built the first time getInstance reads this class.
     */
    static final class SingletonHolder {
        public static final TransferManager INSTANCE = new TransferManager((byte) 0);
    }

    public static TransferManager getInstance() {
        if (instance == null) {
            instance = SingletonHolder.INSTANCE;
        }
        return instance;
    }

    public final void addListener(TransferListener transferListener) {
        this.listeners.add(transferListener);
    }

    public final void removeListener(TransferListener transferListener) {
        this.listeners.remove(transferListener);
    }

    /**
     * Builds a HotspotConnector through its (Context, boolean, int) constructor by reflection,
     * passing stopRequested and config.index. Any reflection failure leaves the result null, and
     * initAgent then falls through to its next choice. It needs config to be set, which initAgent
     * checks first.
     */
    private HotspotController createAgent() {
        String str = HotspotConnector.class.getName();
        HotspotController hotspotController = null;
        try {
            Constructor constructor = Class.forName(str).getConstructor(new Class[]{Context.class, Boolean.TYPE, Integer.TYPE});
            constructor.setAccessible(true);
            hotspotController = (HotspotController) constructor.newInstance(new Object[]{this.context, Boolean.valueOf(this.stopRequested), Integer.valueOf(this.config.index)});
        } catch (ClassNotFoundException e2) {
        } catch (NoSuchMethodException e3) {
        } catch (IllegalAccessException e4) {
        } catch (InstantiationException e5) {
        } catch (InvocationTargetException e6) {
        }
        return hotspotController;
    }

    /**
     * Makes sure a controller exists, records deviceFlags, then registers this object and
     * TransferManager3 on EventBus so that transfer and file events reach them.
     */
    public final void init() {
        if (this.transportAgent == null) {
            initAgent();
        }
        this.deviceFlags = WifiApConfig.channelOf(CommonUtils.getHostCode());
        EventBus.getInstance().addTransferListener(this);
        EventBus.getInstance().addFileListener(TransferManager3.getInstance());
    }

    /**
     * Picks the controller in priority order: the reflective HotspotConnector when config.cached
     * is set, then a loopback HotspotConnector with index 0, then WifiHotspotManager. The last
     * step always succeeds, so transportAgent is set once this returns.
     */
    public final void initAgent() {
        if (getConfig() != null && getConfig().cached) {
            this.transportAgent = createAgent();
        }
        // A hotspot address setting that points at this machine selects the loopback controller.
        if (this.transportAgent == null && HotspotConnector.isLoopback()) {
            this.transportAgent = new HotspotConnector(this.context, this.stopRequested, 0);
        }
        if (this.transportAgent == null) {
            this.transportAgent = new WifiHotspotManager(this.context);
        }
    }

    public final boolean isReady() {
        return getConfig() != null ? getConfig().enabled : false;
    }

    /**
     * stopRequested is set before the service check, so it becomes true even when the controller
     * is not started. If ReceiveService has no port, the listener receives onWifiConfigured(14,
     * null, 300) and the controller is left alone.
     */
    public final void start(String str, final WifiConfigListener wifiConfigListener) {
        if (this.transportAgent == null) {
            initAgent();
        }
        // getInstance returns this same object.
        getInstance().stopRequested = true;
        if (isServiceStopped()) {
            if (wifiConfigListener != null) {
                wifiConfigListener.onWifiConfigured(14, null, 300);
                return;
            }
            return;
        }
        this.transportAgent.start(str, wifiConfigListener);
    }

    public final void pause() {
        if (this.transportAgent != null) {
            this.transportAgent.stop();
        }
    }

    public final void resume() {
        if (this.transportAgent != null) {
            this.transportAgent.resumeScan();
        }
    }

    /**
     * Records the target in connectInfo, runs the controller's connect on the executor so the
     * caller does not block, and posts idValue to EventBus.
     */
    public final void connect(final WifiApConfig wifiApConfig) {
        this.disconnected = false;
        StringBuilder append = new StringBuilder("===Ap===connect ssid:").append(wifiApConfig.ssidValue).append(", server port:");
        append.append(wifiApConfig.idValue);
        if (this.transportAgent == null) {
            initAgent();
        }
        this.connectInfo = wifiApConfig;
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                // Uses the captured wifiApConfig, not connectInfo, so clearing connectInfo
                // meanwhile does not change this attempt.
                // The port is idValue and the server utdid channelName; the password is derived by the
                // controller from the SSID.
                HotspotController agent = TransferManager.this.transportAgent;
                if (agent != null) {
                    agent.connect(wifiApConfig.ssidValue, "", wifiApConfig.idValue, wifiApConfig.channelName);
                }
            }
        });
        EventBus.getInstance().notifyCode(wifiApConfig.idValue);
        this.connectState = 1;
    }

    /**
     * Marks the session disconnected and forgets connectInfo. When a peer is known and a
     * controller exists, the peer's ip and serverPort go to the controller's bindAddress.
     */
    public final void disconnectPeer() {
        this.disconnected = true;
        this.connectInfo = null;
        if (this.connectedPeer != null && this.transportAgent != null) {
            this.transportAgent.bindAddress(this.connectedPeer.ip, this.connectedPeer.serverPort);
        }
    }

    /**
     * Clears connectInfo and asks the controller to restore Wi-Fi with the given flag; restart
     * passes stopRequested.
     */
    private void stopAgent(boolean z) {
        this.connectInfo = null;
        if (this.transportAgent != null) {
            this.transportAgent.restoreWifi(z);
        }
    }

    public final void restart() {
        stopAgent(this.stopRequested);
    }

    /**
     * Hands the task and its files to TransferIntents for the current peer, which may still be
     * null at this point.
     */
    public final void dispatchTask(ProgressBean progressBean, ArrayList<FileBean> arrayList) {
        TransferIntents.sendTaskFiles(this.connectedPeer, progressBean, arrayList);
    }

    /**
     * The whole teardown runs under the instance lock, so it cannot interleave with getUserInfo's
     * locked section.
     */
    public final void reset() {
        synchronized (this) {
            if (this.transportAgent != null) {
                if (this.config != null) {
                    this.config.fallback = null;
                    this.config.setter = null;
                }
                // Listener sets are emptied before the controller stops, so events raised from
                // here on are not relayed.
                EventBus.getInstance().clearTransferListeners();
                EventBus.getInstance().clearFileListeners();
                this.listeners.clear();
                this.transportAgent.stopHotspot();
                // Wi-Fi is restored only when no peer was connected.
                if (this.connectedPeer == null) {
                    this.transportAgent.restoreWifi(this.stopRequested);
                }
                // Runs while transportAgent is still set, so disconnectPeer can pass the peer's
                // address to bindAddress before the field is nulled.
                getInstance().disconnectPeer();
                this.transportAgent = null;
            }
            // Every dispatcher channel is closed, even when no controller existed.
            for (MessageChannel channel : MessageDispatcher.getInstance().channels.values()) {
                channel.close();
            }
            this.connected = false;
            this.connectedPeer = null;
            this.connectInfo = null;
        }
    }

    /**
     * Joins config.title and FileUtils' category name for str with the platform separator; for
     * example, title T and category C give T/C on Android. Without a config the result is an empty
     * string.
     */
    public final String getFilePath(String str) {
        return getConfig() != null ? this.config.title + File.separator + FileUtils.getCategoryName(str) : "";
    }

    public final String getSavePath() {
        return getConfig() != null ? this.config.title : "";
    }

    /**
     * Requires config to be set. The result is the hidden .temp folder under config.title.
     */
    public final String getTempPath() {
        return this.config.title + File.separator + ".temp";
    }

    /**
     * The port is read from config.type, and is 0 without a config.
     */
    public final int getPort() {
        return getConfig() != null ? this.config.type : 0;
    }

    /**
     * The buffer size is read from config.count, and is 0 without a config.
     */
    public final int getBufferSize() {
        return getConfig() != null ? this.config.count : 0;
    }

    public final HashMap<Integer, Integer> getPortMap() {
        return getConfig() != null ? this.config.extras : new HashMap<>();
    }

    public final String getSsid() {
        return getConfig() != null ? this.config.url : "";
    }

    public final ImageSetter getTransferSetting() {
        return getConfig() != null ? this.config.setter : null;
    }

    public final String getLocalName() {
        return getConfig() != null ? this.config.label : "";
    }

    /**
     * Session end: clears the connection fields, relays the event, then closes out every task held
     * by TransferManager3.
     */
    @Override
    public final void onCompleteDetailed(boolean z, String str, Map<String, DeviceInfo> map, boolean z2, boolean z3, String str2) {
        boolean z4;
        this.connected = false;
        this.connectedPeer = null;
        this.connectInfo = null;
        for (TransferListener listener : this.listeners) {
            listener.onCompleteDetailed(z, str, map, z2, z3, str2);
        }
        TransferManager3 instance = TransferManager3.getInstance();
        // Becomes true once any task has been rewritten. Untouched tasks copy the previous value
        // back through z4, so once true it stays true.
        boolean z5 = false;
        // unfinished tasks are marked as failed and saved to the records
        for (ProgressBean progressBean : instance.sendTasks.values()) {
            if (progressBean.state == 2 || progressBean.state == 3) {
                progressBean.state = 1;
                progressBean.extra = "";
                progressBean.sizeKind = 208;
                // Elapsed time is measured only when startTime was set. For example, startTime
                // 1000 and a current time of 4000 give 3000, while startTime 0 gives 0.
                long currentTimeMillis = progressBean.startTime > 0 ? System.currentTimeMillis() - progressBean.startTime : 0;
                progressBean.elapsed = currentTimeMillis;
                z4 = true;
            } else {
                z4 = z5;
            }
            z5 = z4;
            // Every task, rewritten or not, is written both to the transfer store and to the
            // records.
            RecordDbManager.getInstance().addTransfer(progressBean);
            RecordDbManager.getInstance().insertRecord(progressBean);
        }
        for (ProgressBean progressBean2 : instance.receiveTasks.values()) {
            if (progressBean2.state == 2 || progressBean2.state == 3) {
                progressBean2.state = 1;
                progressBean2.extra = "";
                progressBean2.sizeKind = 208;
                progressBean2.elapsed = progressBean2.startTime > 0 ? System.currentTimeMillis() - progressBean2.startTime : 0;
                // Receive tasks also have retryIndex reset to 0, which send tasks do not.
                progressBean2.retryIndex = 0;
                z4 = true;
            } else {
                z4 = z5;
            }
            z5 = z4;
            RecordDbManager.getInstance().addTransfer(progressBean2);
            RecordDbManager.getInstance().insertRecord(progressBean2);
        }
        // Counters and activeTasks are cleared only after both maps have been saved.
        instance.resetCounters();
        instance.activeTasks.clear();
        // The state change is announced only if at least one task was rewritten.
        if (z5) {
            instance.notifyStateChanged(2, 0, null, false);
        }
    }

    @Override
    public final void onFilesChanged(Map<String, DeviceInfo> map) {
        for (TransferListener listener : this.listeners) {
            listener.onFilesChanged(map);
        }
    }

    @Override
    public final void onResult(boolean z, int i, String str) {
        for (TransferListener listener : this.listeners) {
            listener.onResult(z, i, str);
        }
    }

    @Override
    public final void onToggle(boolean z) {
    }

    @Override
    public final void onMessage(int i, String str) {
        for (TransferListener listener : this.listeners) {
            listener.onMessage(i, str);
        }
    }

    /**
     * When z is false, the peer is looked up by the hotspot IP; otherwise it is looked up by key
     * str. If the map lacks that key, connectedPeer becomes null, and that null is still passed to
     * insertConnect.
     */
    @Override
    public final void onComplete(boolean z, String str, Map<String, DeviceInfo> map) {
        this.disconnected = false;
        this.connected = true;
        if (!z) {
            this.connectedPeer = map.get(ReceiveService.hotspotIp());
        } else {
            this.connectedPeer = map.get(str);
        }
        RecordDbManager.getInstance().insertConnect(this.connectedPeer);
        for (TransferListener listener : this.listeners) {
            listener.onComplete(z, str, map);
        }
        // Task lists and the update count start fresh for the new session.
        TransferManager3.getInstance().clearTasks();
        TransferManager3.getInstance().resetUpdateCount();
    }

    public final void stopSession() {
        if (this.transportAgent != null) {
            this.transportAgent.detachListener();
        }
    }

    @Override
    public final void onCode(int i) {
        for (TransferListener listener : this.listeners) {
            listener.onCode(i);
        }
    }

    @Override
    public final void onProgress(int i, int i2) {
        for (TransferListener listener : this.listeners) {
            listener.onProgress(i, i2);
        }
    }

    @Override
    public final void onError(int i, int i2, int i3, String str) {
        for (TransferListener listener : this.listeners) {
            listener.onError(i, i2, i3, str);
        }
        // Error code 101 restores Wi-Fi only while stopRequested is false, so the restore call
        // always receives false.
        if (i == 101 && !getInstance().stopRequested && this.transportAgent != null) {
            this.transportAgent.restoreWifi(this.stopRequested);
        }
    }

    @Override
    public final void onClosed() {
        for (TransferListener listener : this.listeners) {
            listener.onClosed();
        }
    }

    @Override
    public final void onHint(String str) {
        // A new session id, formed from the hash of a random UUID as a decimal string, which may
        // be negative.
        this.sessionId = String.valueOf(UUID.randomUUID().hashCode());
        for (TransferListener listener : this.listeners) {
            listener.onHint(str);
        }
    }

    /**
     * A port of -1 in ReceiveService means the receiver is not listening; start relies on this
     * check.
     */
    public static boolean isServiceStopped() {
        return ReceiveService.port == -1;
    }

    /**
     * Lazy load with a double check: the volatile field lets the unlocked check see a fully built
     * object. A missing userName, or an avatarIndex of -1, keeps AvatarInfo's defaults before
     * normalizeModel and refreshAvatarMeta run.
     */
    public final AvatarInfo getUserInfo() {
        if (this.userInfo == null) {
            synchronized (this) {
                if (this.userInfo == null) {
                    AvatarInfo avatarInfo = new AvatarInfo();
                    SharedPreferences sharedPreferences = AppContext.appContext.getSharedPreferences("swof_setting", 0);
                    String string = sharedPreferences.getString("userName", null);
                    if (string != null) {
                        avatarInfo.setModelName(string);
                    }
                    int i = sharedPreferences.getInt("avatarIndex", -1);
                    if (i != -1) {
                        avatarInfo.avatarType = i;
                    }
                    avatarInfo.normalizeModel();
                    avatarInfo.refreshAvatarMeta();
                    this.userInfo = avatarInfo;
                }
            }
        }
        return this.userInfo;
    }

    public final ImageRequest getConfig() {
        if (this.config == null) {
            // the error is created and swallowed, so callers still get null
            try {
                throw new AssertionError("SwofConfig not initialized");
            } catch (Throwable ignored) {
            }
        }
        return this.config;
    }

    /**
     * When ShareManager is connected, the ids go to cancelRecords and i is ignored. Otherwise a
     * known peer must share feature bit 2, or the call returns false. With neither a share
     * connection nor a peer, nothing is sent but true is still returned.
     */
    public final boolean sendData(int[] iArr, int i) {
        if (ShareManager.Holder.INSTANCE.isConnected()) {
            ShareManager.Holder.INSTANCE.cancelRecords(iArr);
        } else if (this.connectedPeer != null) {
            if (!BitUtil.intersects(this.connectedPeer.features, 2)) {
                return false;
            }
            MessageChannel.send(this.connectedPeer.ip, this.connectedPeer.serverPort, MessageProtocol.buildFileIdsMessage(iArr, i));
        }
        return true;
    }

    /**
     * The mask test is done by BitUtil.intersects against the peer's features; the result is false
     * when there is no peer.
     */
    public final boolean canSendBytes(long j) {
        if (this.connectedPeer != null) {
            return BitUtil.intersects(this.connectedPeer.features, j);
        }
        return false;
    }

    /**
     * Needs a peer with feature bit 2 and an avatar with a non-blank key. The peer is captured
     * before the pool task runs, so a later reset that nulls connectedPeer does not affect the
     * send.
     */
    public final void sendUserInfo(final AvatarInfo avatarInfo) {
        if (this.connectedPeer != null && BitUtil.intersects(this.connectedPeer.features, 2)) {
            if (avatarInfo == null || StringUtils.isBlank(avatarInfo.avatarKey)) {
                StringBuilder stringBuilder = new StringBuilder("createUserInfoMessage error: user is null:");
                stringBuilder.append(avatarInfo);
                return;
            }
            final DeviceInfo peer = this.connectedPeer;
            ThreadPools.execute(new Runnable() {
                @Override
                public final void run() {
                    AvatarInfo user = avatarInfo;
                    Packet2 packet = new Packet2();
                    // Message type 5 carries the keys u and a, plus n only when the name is
                    // non-blank.
                    packet.putInt("msgType", 5);
                    packet.putString("u", user.avatarKey);
                    if (!StringUtils.isBlank(user.avatarName)) {
                        packet.putString("n", user.avatarName);
                    }
                    packet.putInt("a", user.avatarType);
                    // Avatar type 1 also attaches the bytes of the stored avatar file as the body.
                    if (user.avatarType == 1) {
                        packet.setBody(FileUtils.readFileBytes(AvatarInfo.avatarFile(user.avatarKey)));
                    }
                    MessageChannel.send(peer.ip, peer.serverPort, packet);
                }
            });
        }
    }

    /**
     * Reports the peer's isOnline flag, or false when there is no peer.
     */
    public final boolean isPcConnected() {
        return this.connectedPeer != null ? this.connectedPeer.isOnline : false;
    }
}
