/*
 * Runs both sides of a Wi-Fi link. One side starts a local access point through a controller
 * chosen by SDK level. The other side, in connect, joins a named network by removing, rebuilding,
 * updating or adding its saved configuration, then starts a repeating retry task. Hotspot
 * callbacks and a Wi-Fi/network broadcast receiver all feed changeConnectState, which filters each
 * transition and records connectState. It then either posts listener events, when
 * TransferManager's stopRequested flag is set, or holds the Wi-Fi lock, reports stats and connects
 * to the server. A single-thread executor runs hotspot enable and disable in order, and scan
 * control goes to the WifiScanner singleton.
 */
package com.dorrorex.wifi;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dorrorex.callback.ListListener;
import com.dorrorex.callback.WifiConfigListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.ReceiveService;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.wifi.hotspot.FallbackHotspotController;
import com.dorrorex.wifi.hotspot.HotspotCallback;
import com.dorrorex.wifi.hotspot.LegacyHotspotController;
import com.dorrorex.wifi.hotspot.OreoHotspotController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WifiHotspotManager implements HotspotController {

    /**
     * Maps the WifiManager Wi-Fi state values, and the raw values 10 to 14 listed with AP state
     * names, to readable names; a value not listed gives null.
     */
    private static final SparseArray<String> wifiStateNames;

    static {
        wifiStateNames = new SparseArray<>();
        wifiStateNames.put(WifiManager.WIFI_STATE_DISABLING, "WIFI_STATE_DISABLING");
        wifiStateNames.put(WifiManager.WIFI_STATE_DISABLED, "WIFI_STATE_DISABLED");
        wifiStateNames.put(WifiManager.WIFI_STATE_ENABLING, "WIFI_STATE_ENABLING");
        wifiStateNames.put(WifiManager.WIFI_STATE_ENABLED, "WIFI_STATE_ENABLED");
        wifiStateNames.put(WifiManager.WIFI_STATE_UNKNOWN, "WIFI_STATE_UNKNOWN");
        wifiStateNames.put(10, "WIFI_AP_STATE_DISABLING");
        wifiStateNames.put(11, "WIFI_AP_STATE_DISABLED");
        wifiStateNames.put(12, "WIFI_AP_STATE_ENABLING");
        wifiStateNames.put(13, "WIFI_AP_STATE_ENABLED");
        wifiStateNames.put(14, "WIFI_AP_STATE_FAILED");
    }

    /**
     * Two-thread pool for the repeating WifiRetryTask; scheduledTask holds its future so
     * cancelTimer can stop it.
     */
    private final ScheduledExecutorService scheduler;
    Context context;
    WifiManager wifiManager;
    private WifiUtils apManager;
    /**
     * Picked by SDK level in initComponents and set to null by stopHotspot after its final disable
     * call, so enableHotspot does nothing after a stop.
     */
    private com.dorrorex.wifi.hotspot.HotspotController apController;
    private WifiStateReceiver wifiReceiver;
    /**
     * Makes stopHotspot unregister the state receiver at most once.
     */
    private boolean receiverRegistered;
    private WifiConfigListener listener;
    private String ssid = "";
    private String password = "";
    private int port;
    private String secret;
    /**
     * Passed with every listener event; enableHotspot replaces it each time, and on SDK 26+
     * onStarted swaps in the config the controller reports.
     */
    private WifiConfiguration hotspotConfig;
    private String hotspotName = "";
    private Handler mainHandler = new Handler();
    private ScheduledFuture scheduledTask;
    /**
     * This class only ever sets 0, 1, 2 or 3: start sets 0 and connect sets 2 directly, while
     * every other change goes through changeConnectState.
     */
    int connectState;
    /**
     * Id of the network connect set up, or -1; enableHotspot disables and removes it before the
     * access point starts.
     */
    int networkId = -1;
    /**
     * Saved configuration of the network connect targets; while it is null, network broadcasts act
     * only in state 3.
     */
    WifiConfiguration currentConfig;
    /**
     * One thread, so hotspot enable and disable work from start, restoreWifi and stopHotspot runs
     * one job at a time in the order it was submitted.
     */
    private final Executor executor = Executors.newFixedThreadPool(1);
    private WifiManager.WifiLock wifiLock;
    /**
     * Set by start when station Wi-Fi was on; the stop, failure and restoreWifi paths clear it
     * before running HotspotWatchTask, so that task runs once per recorded value.
     */
    private boolean wifiWasEnabled = false;
    /**
     * Fed by the receiver registered in initComponents; both handlers ignore events while
     * stopRequested is set, and the only change they can make is to state 1.
     */
    private WifiStateReceiver.WifiStateCallback wifiStateListener = new WifiStateReceiver.WifiStateAdapter() {

        @Override
        public final void onWifiStateChange(int newState, int oldState) {
            if (TransferManager.getInstance().stopRequested) {
                return;
            }
            new StringBuilder("WIFI_STATE_CHANGED_ACTION > previousWifiState:")
                    .append(stateName(oldState))
                    .append(", wifiState:").append(stateName(newState));
            // 1 is WIFI_STATE_DISABLED; this drops to state 1 unless a connect attempt (state 2)
            // is under way, and changeConnectState also ignores it in state 0.
            if (newState == 1 && connectState != 2) {
                changeConnectState(1, 0);
            }
        }

        @Override
        public final void onNetworkStateChange(NetworkInfo info, WifiInfo wifiInfo) {
            if (TransferManager.getInstance().stopRequested) {
                return;
            }
            // Uses the current connection info when the broadcast carried none; nothing happens
            // unless both infos are present.
            WifiInfo effectiveInfo = wifiInfo == null
                    ? wifiManager.getConnectionInfo() : wifiInfo;
            if (effectiveInfo == null || info == null) {
                return;
            }
            NetworkInfo.State state = info.getState();
            // With no target config, any network change in state 3 drops to state 1.
            if (currentConfig == null) {
                if (connectState != 3) {
                    return;
                }
            } else {
                // With a target config, staying connected to networkId is ignored, and only
                // DISCONNECTED in state 3 falls through; e.g. networkId 5 with a CONNECTED event
                // for id 5 returns here.
                if (NetworkInfo.State.CONNECTED == state) {
                    int currentId = WifiUtils.getNetworkId(wifiManager.getConnectionInfo());
                    if (currentId != -1 && currentId == networkId) {
                        return;
                    }
                }
                if (!(NetworkInfo.State.DISCONNECTED == state && 3 == connectState)) {
                    return;
                }
            }
            changeConnectState(1, 0);
        }
    };
    String randomIp;
    String defaultGateway;
    String gatewayIp;

    /**
     * Each null context is logged as a t_error event before the fallback; the scheduler, randomIp
     * and gateway fields are set even when no components were created.
     */
    public WifiHotspotManager(Context context) {
        this.context = context;

        // Falls back to AppContext.appContext. If both are null, no components are created and
        // wifiManager stays null.
        if (this.context == null) {
            WaLog.Builder log = new WaLog.Builder();
            log.logType = "event";
            log.page = "t_error";
            log.errorMsg = "connector context null";
            log.send();
            this.context = AppContext.appContext;

            if (this.context == null) {
                WaLog.Builder log2 = new WaLog.Builder();
                log2.logType = "event";
                log2.page = "t_error";
                log2.errorMsg = "connector context2 null";
                log2.send();
            }
        }
        if (this.context != null) {
            initComponents();
        }
        scheduler = Executors.newScheduledThreadPool(2);
        // The last octet lies in 2..253: Math.random() is in [0,1), so the product plus 2 is in
        // [2,254) and the int cast truncates it; e.g. 0.5 gives 126 + 2 = 128.
        randomIp = "192.168.43." + ((int) ((Math.random() * 252.0D) + 2.0D));
        defaultGateway = ReceiveService.hotspotIp();
        gatewayIp = ReceiveService.hotspotIp();
    }

    /**
     * If the system Wi-Fi service is missing this returns before any controller or receiver is
     * made, leaving apController and wifiReceiver null.
     */
    private void initComponents() {
        this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService("wifi");
        if (this.wifiManager == null) {
            return;
        }

        // Where the support check fails, apManager stays null and connect fails at once with code
        // 116.
        this.apManager = WifiUtils.isSupportedDevice() ? new WifiUtils() : null;
        // Turns controller events into connectState changes (reasons 301 to 304) or into listener
        // codes 15 and 16, which are posted through the main handler.
        HotspotCallback cb = new HotspotCallback() {
            @Override
            public final void onStarted(WifiConfiguration config) {
                if (config != null) {
                    // On SDK 26+ the reported config is adopted as is; older versions compare its
                    // unquoted SSID with hotspotName, using reason 301 on a mismatch, and a null
                    // config gives reason 302.
                    if (Build.VERSION.SDK_INT >= 26) {
                        hotspotConfig = config;
                        changeConnectState(3, 0);
                    } else {
                        if (CommonUtils.isStringEqual(WifiUtils.trimQuotes(config.SSID), hotspotName)) {
                            changeConnectState(3, 0);
                        } else {
                            changeConnectState(1, 301);
                        }
                    }
                    return;
                }
                changeConnectState(1, 302);
            }

            @Override
            public final void onStopped() {
                if (wifiWasEnabled) {
                    wifiWasEnabled = false;
                    ThreadPools.execute(new HotspotWatchTask(new HotspotManager()));
                }
                // A stop only counts once the access point has reached state 3.
                if (connectState != 3) {
                    return;
                }
                changeConnectState(1, 304);
            }

            @Override
            public final void onFailed() {
                if (wifiWasEnabled) {
                    wifiWasEnabled = false;
                    ThreadPools.execute(new HotspotWatchTask(new HotspotManager()));
                }
                changeConnectState(1, 303);
            }

            @Override
            public final void onTimeout() {
                // Timeouts reach the listener only on SDK 25 and above.
                if (Build.VERSION.SDK_INT >= 25) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (listener != null) {
                                listener.onWifiConfigured(15, null, 0);
                            }
                        }
                    });
                }
            }

            @Override
            public final void onPermissionDenied() {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            listener.onWifiConfigured(16, null, 0);
                        }
                    }
                });
            }
        };

        // Three branches, SDK 26+, SDK 25 and below 25, each build their own controller around the
        // same callback.
        if (Build.VERSION.SDK_INT >= 26) {
            this.apController = new OreoHotspotController(cb);
        } else if (Build.VERSION.SDK_INT >= 25) {
            this.apController = new FallbackHotspotController(this.context, cb);
        } else {
            this.apController = new LegacyHotspotController(this.context, cb);
        }

        // Listens for network state, Wi-Fi state and supplicant state broadcasts and passes them
        // to wifiStateListener.
        this.wifiReceiver = new WifiStateReceiver(this.context, this.wifiStateListener);
        List<String> actions = new ArrayList<>();
        actions.add("android.net.wifi.STATE_CHANGE");
        actions.add("android.net.wifi.WIFI_STATE_CHANGED");
        actions.add("android.net.wifi.supplicant.STATE_CHANGE");
        this.wifiReceiver.registerActions(actions);
        ReceiveService.ensureStarted();
        this.receiverRegistered = true;
    }

    @Override
    public final void start(String name, WifiConfigListener cb) {
        listener = cb;
        hotspotName = name;
        connectState = 0;
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // An earlier true value is kept, so repeated starts keep the record that Wi-Fi was
                // on; the check uses WifiHelper's manager, not this.wifiManager.
                if (!wifiWasEnabled) {
                    wifiWasEnabled = WifiHelper.getInstance().wifiManager.isWifiEnabled();
                }
                enableHotspot(true);
            }
        });
    }

    @Override
    public final void startScan(ListListener cb) {
        if (CommonUtils.getTargetSdkVersion(context) >= 23 && Build.VERSION.SDK_INT >= 23
                && !CommonUtils.isLocationEnabled()) {
            cb.onCount(1);
        }
        if (wifiManager == null) {
            return;
        }
        WifiScanner scanner = WifiScanner.getInstance();
        // A scan already running keeps its own callback, and cb is not installed.
        if (scanner.scanning) {
            return;
        }
        scanner.emptyScanCount = 0;
        scanner.scanning = true;
        scanner.setCallback(cb);
        // Results cached from an earlier scan go to the new callback straight away, since scanning
        // has just been set.
        if (scanner.scanResults.size() > 0) {
            scanner.notifyScanResultChanged();
        }
        // The SCAN_RESULTS receiver is made once and kept on the scanner until stop removes it;
        // its wakeListener cuts short the wait in scanWifi.
        if (scanner.receiver == null) {
            WifiStateReceiver receiver = new WifiStateReceiver(
                AppContext.appContext, scanner.wakeListener);
            List<String> scanActions = new ArrayList<>();
            scanActions.add("android.net.wifi.SCAN_RESULTS");
            receiver.registerActions(scanActions);
            scanner.receiver = receiver;
        }
        scanner.startScheduledScan();
    }

    @Override
    public final void stop() {
        WifiScanner scanner = WifiScanner.getInstance();
        scanner.scanning = false;
        scanner.cancelScan();
        if (scanner.receiver != null) {
            scanner.receiver.unregister();
            scanner.receiver = null;
        }
        scanner.clearCallback();
    }

    @Override
    public final void resumeScan() {
        WifiScanner scanner = WifiScanner.getInstance();
        scanner.startScheduledScan();
    }

    @Override
    public final void pauseScan() {
        WifiScanner scanner = WifiScanner.getInstance();
        scanner.cancelScan();
    }

    @Override
    public final void connect(String ssid, String password, int port, String secret) {
        cancelTimer();
        boolean serverMode = TransferManager.getInstance().stopRequested;
        String resolvedPassword = password;
        // A blank password becomes a generated key only when the helper reports the SSID as
        // secured; a SecurityException leaves it blank.
        if (StringUtils.isBlank(resolvedPassword)) {
            try {
                if (WifiConfigHelper.isSecuredSsid(wifiManager, ssid)) {
                    resolvedPassword = WifiConfigHelper.generateKey(ssid);
                }
            } catch (SecurityException e) {
            }
        }
        boolean hasPasswordValue = !TextUtils.isEmpty(resolvedPassword);
        boolean connectedConfig = true;
        final HotspotStats stats = HotspotStats.getInstance();
        stats.connectSession.setConnected(hasPasswordValue);

        if (apManager == null) {
            notifyFailure(serverMode, 116, "WifiApManager is null");
            return;
        }
        // Scanning stops before Wi-Fi is reconfigured; the target fields are stored because
        // isConnectedTo and changeConnectState read ssid, port and secret.
        WifiScanner.getInstance().cancelScan();
        this.ssid = ssid;
        this.password = resolvedPassword;
        this.port = port;
        this.secret = secret;
        int lookupSource = 2;
        // Setting 2 directly skips changeConnectState, so no event fires, and it makes the Wi-Fi
        // state handler skip the drop to 1 while the attempt runs.
        connectState = 2;

        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        // Already on the target network: go to state 3 and record its config and id, so the
        // network handler sees later CONNECTED events as the same network.
        if (isConnectedTo(currentInfo)) {
            WifiUtils.connectAsync(wifiManager, context);
            changeConnectState(3, 0);
            currentConfig = findNetworkConfig(currentInfo);
            networkId = WifiUtils.getNetworkId(currentInfo);
            HotspotStats.getInstance();
            HotspotStats.reportTlingAlt();
            return;
        }

        if (!WifiUtils.setWifiEnabled(wifiManager, true)) {
            changeConnectState(1, 0);
            return;
        }

        WifiConfigHelper.getInstance();
        // Saved entries for this SSID are removed before a new configuration is built.
        for (int id : WifiConfigHelper.findNetworkIds(wifiManager, this.ssid)) {
            removeNetwork(id);
        }

        WifiConfigHelper.getInstance();
        WifiConfiguration config = WifiConfigHelper.createConfiguration(this.ssid, this.password);
        WifiUtils.setStaticIp(config, this);

        int assignedId = -1;
        WifiConfigHelper.getInstance();
        // Takes the last id still listed for the SSID, if there is one, and updates that entry
        // instead of adding one; if the update returns -1, the old id is kept.
        for (int id : WifiConfigHelper.findNetworkIds(wifiManager, this.ssid)) {
            assignedId = id;
        }

        if (assignedId != -1) {
            config.networkId = assignedId;
            assignedId = wifiManager.updateNetwork(config);
            if (assignedId == -1) {
                assignedId = config.networkId;
                new StringBuilder("updated network:")
                    .append(assignedId).append(" failed");
            }
        }

        // With no id yet, addNetwork is tried, and this branch is the only one that can leave
        // connectedConfig true.
        if (config.networkId == -1) {
            assignedId = wifiManager.addNetwork(config);
            // If the add fails, the code falls back to the live connection's config, then to the
            // last saved id for the SSID, or else gives up; lookupSource is logged as 2, 1, 4 or 3
            // by branch.
            if (assignedId == -1) {
                WifiInfo live = wifiManager.getConnectionInfo();
                if (isConnectedTo(live)) {
                    WifiConfiguration liveConfig = findNetworkConfig(live);
                    if (liveConfig != null) {
                        assignedId = liveConfig.networkId;
                        config = liveConfig;
                    } else {
                        lookupSource = 1;
                        connectedConfig = false;
                    }
                } else {
                    WifiConfigHelper.getInstance();
                    List<Integer> ids = WifiConfigHelper.findNetworkIds(wifiManager, this.ssid);
                    if (ids.size() > 0) {
                        assignedId = ids.get(ids.size() - 1);
                        config.networkId = assignedId;
                        lookupSource = 4;
                        connectedConfig = false;
                    } else {
                        lookupSource = 3;
                        connectedConfig = false;
                    }
                }
                WaLog.Builder log = new WaLog.Builder();
                log.logType = "event";
                log.page = "t_error";
                log.errorMsg = "nid null:" + lookupSource;
                log.send();
            } else {
                connectedConfig = false;
            }
        } else {
            connectedConfig = false;
        }
        // Whatever id was reached, -1 included, is copied to both the config and the manager; a
        // negative id gives no ConfigResult and so failure 116.
        config.networkId = assignedId;
        networkId = assignedId;

        ConfigResult result;
        if (networkId < 0) {
            result = null;
        } else {
            result = new ConfigResult(config, connectedConfig);
        }

        if (result == null) {
            notifyFailure(serverMode, 116, "WifiConfig is null");
            return;
        }
        currentConfig = result.config;
        // Only the live-connection path sets fromExisting, and that path skips the retry task.
        if (result.fromExisting) {
            changeConnectState(3, 0);
            HotspotStats.getInstance();
            HotspotStats.reportTlingAlt();
            return;
        }
        try {
            // On the device matched by isMotoG4Device the current link is dropped before the retry
            // task starts; an exception from either call is swallowed.
            if (CommonUtils.isMotoG4Device()) {
                wifiManager.disconnect();
                scheduleHeartbeat();
            } else {
                scheduleHeartbeat();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void bindAddress(String ip, int port) {
        CommonUtils.disconnectServer(ip, port);
    }

    @Override
    public final void restoreWifi(boolean persistent) {
        if (persistent) {
            changeConnectState(1, 0);
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    if (wifiWasEnabled) {
                        wifiWasEnabled = false;
                        ThreadPools.execute(new HotspotWatchTask(new HotspotManager()));
                    }
                    enableHotspot(false);
                }
            });
        } else {
            // Captured before ssid is cleared below, so the delayed removal still targets the old
            // network.
            final String targetSsid = ssid;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
                    List<WifiConfiguration> matches = null;
                    if (configs != null) {
                        matches = new ArrayList<>();
                        for (WifiConfiguration wc : configs) {
                            if (!TextUtils.isEmpty(wc.SSID) && wc.SSID.equals("\"" + targetSsid + "\"")) {
                                matches.add(wc);
                            }
                        }
                    }
                    if (matches != null) {
                        int size = matches.size();
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                WifiConfiguration wc = matches.get(i);
                                if (wc != null) {
                                    removeNetwork(wc.networkId);
                                }
                            }
                        }
                    }
                }
            }, 500);
        }
        ssid = "";
    }

    @Override
    public final void stopHotspot() {
        try {
            if (receiverRegistered) {
                if (wifiReceiver != null) {
                    wifiReceiver.unregister();
                }
                receiverRegistered = false;
            }
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    if (WifiHotspotManager.this.apController != null) {
                        WifiHotspotManager.this.apController.enable(null, false);
                        WifiHotspotManager.this.apController = null;
                    }
                }
            });
            listener = null;
            mainHandler.removeCallbacksAndMessages(null);
            cancelTimer();
            setWifiLockHeld(false);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same code and reason to the bus result and message channels and to connect stats;
     * wasServer goes only to notifyResult.
     */
    static void notifyFailure(boolean wasServer, int code, String reason) {
        EventBus.getInstance().notifyResult(wasServer, code, reason);
        EventBus.getInstance().notifyMessage(code, reason);
        HotspotStats.getInstance().reportConnect(code, reason);
    }

    @Override
    public final void detachListener() {
        listener = null;
    }

    /**
     * A repeat of the current state is ignored, and so is a move from 0 to 1. That is why Wi-Fi
     * turning off during start cannot end the attempt.
     */
    final void changeConnectState(int newState, final int reason) {
        if (connectState == newState) return;
        if (connectState == 0 && newState == 1) return;

        connectState = newState;
        boolean sending = TransferManager.getInstance().stopRequested;
        // snapshot keeps the value set here, even if connectState changes before the main-thread
        // post runs.
        final int snapshot = connectState;
        new StringBuilder("changeConnectState, isServer:").append(sending)
            .append(", state:").append(snapshot);

        // With stopRequested set, the only work is a listener event: 13 for state 3 and 14
        // otherwise, with hotspotConfig and the reason.
        if (sending) {
            ThreadPools.postToMain(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        int event = (snapshot == 3) ? 13 : 14;
                        listener.onWifiConfigured(event, hotspotConfig, reason);
                    }
                }
            });
            return;
        }

        // Otherwise, state 3 with a target SSID holds the Wi-Fi lock, sends quit on the bus,
        // reports creation and connects to the hotspot address with the stored port and secret.
        // Every other change releases the lock, and state 1 also reports 119.
        if (snapshot == 3 && !TextUtils.isEmpty(ssid)) {
            setWifiLockHeld(true);
            EventBus.getInstance().notifyQuit();
            HotspotStats.getInstance().reportCreate();
            CommonUtils.connectServer(ReceiveService.hotspotIp(), port, secret);
            return;
        }

        if (snapshot == 1) {
            HotspotStats.getInstance().reportStateChange(119);
        }
        setWifiLockHeld(false);
    }

    /**
     * WifiInfo gives SSIDs in double quotes, so the target is wrapped before the compare; e.g.
     * ssid abc matches "abc", and a null info never matches.
     */
    private boolean isConnectedTo(WifiInfo info) {
        return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }

    /**
     * Linear search of the saved networks for the info's network id; returns null when the list is
     * unavailable or has no match.
     */
    private WifiConfiguration findNetworkConfig(WifiInfo info) {
        int id = WifiUtils.getNetworkId(info);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (final Iterator<WifiConfiguration> iter = configs.iterator(); iter.hasNext(); ) {
                final WifiConfiguration wc = iter.next();
                if (id == wc.networkId) {
                    return wc;
                }
            }
        }
        return null;
    }

    /**
     * Interrupts a running retry task and forgets it, so scheduleHeartbeat can start a new one;
     * any Throwable is ignored.
     */
    final void cancelTimer() {
        try {
            if (scheduledTask != null) {
                scheduledTask.cancel(true);
                scheduledTask = null;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * When saveExisting is true (from start), retries are cancelled first, connect's network is
     * disabled and removed, and station Wi-Fi is turned off. Each call builds a new config secured
     * from hotspotName and passes the flag to the controller; returns false when there is no
     * controller.
     */
    private boolean enableHotspot(boolean saveExisting) {
        if (saveExisting) {
            cancelTimer();
            int existingId = networkId;
            if (existingId != -1) {
                if (Build.VERSION.SDK_INT != 21) {
                    wifiManager.disableNetwork(existingId);
                }
                removeNetwork(existingId);
            }
            WifiUtils.setWifiEnabled(wifiManager, false);
        }
        boolean ok = false;
        if (apController != null) {
            WifiConfiguration wc = new WifiConfiguration();
            WifiConfigHelper.getInstance().configureSecurity(wc, hotspotName);
            hotspotConfig = wc;
            ok = apController.enable(hotspotConfig, saveExisting);
        }
        return ok;
    }

    /**
     * Removes the entry through WifiManager and the helper, then saves the configured-network
     * list.
     */
    private void removeNetwork(int id) {
        wifiManager.removeNetwork(id);
        WifiUtils.forgetNetwork(wifiManager, id);
        wifiManager.saveConfiguration();
    }

    /**
     * Runs WifiRetryTask now and every 8 seconds until cancelTimer. Each call replaces
     * scheduledTask, so connect cancels the old future first.
     */
    private void scheduleHeartbeat() {
        scheduledTask = scheduler.scheduleAtFixedRate(
            new WifiRetryTask(this),
            0, 8, TimeUnit.SECONDS);
    }

    /**
     * Acquiring makes the lock once and does nothing if it is already held. Releasing does nothing
     * unless the lock is held, then drops it so the next acquire makes a new one.
     */
    private void setWifiLockHeld(boolean acquire) {
        if (acquire) {
            if (wifiLock == null) {
                wifiLock = wifiManager.createWifiLock("SwofHotspotLock");
            }
            if (wifiLock == null) return;
            if (wifiLock.isHeld()) return;
            wifiLock.acquire();
        } else {
            if (wifiLock == null) return;
            if (!wifiLock.isHeld()) return;
            wifiLock.release();
            wifiLock = null;
        }
    }

    static String stateName(int state) {
        return wifiStateNames.get(state);
    }

    /**
     * Pairs the chosen configuration with fromExisting, which connect sets only when it adopted
     * the live connection's saved config.
     */
    static final class ConfigResult {
        WifiConfiguration config;
        boolean fromExisting;

        ConfigResult(WifiConfiguration config, boolean fromExisting) {
            this.config = config;
            this.fromExisting = fromExisting;
        }
    }

}
