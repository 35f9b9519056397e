package com.dorrorex.hotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.callback.ListListener;
import com.dorrorex.callback.WifiConfigListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.ReceiveService;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.wifi.HotspotController;
import com.dorrorex.wifi.HotspotStats;
import com.dorrorex.wifi.WifiConfigHelper;
import com.dorrorex.wifi.WifiStateReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HotspotConnector implements HotspotController {
    /**
     * Maps numeric state codes to readable names: 0 to 4 for Wi-Fi states and 10 to 14 for hotspot
     * states.
     */
    private static final SparseArray<String> STATE_NAMES;

    static {
        STATE_NAMES = new SparseArray<>();
        STATE_NAMES.put(0, "WIFI_STATE_DISABLING");
        STATE_NAMES.put(1, "WIFI_STATE_DISABLED");
        STATE_NAMES.put(2, "WIFI_STATE_ENABLING");
        STATE_NAMES.put(3, "WIFI_STATE_ENABLED");
        STATE_NAMES.put(4, "WIFI_STATE_UNKNOWN");
        STATE_NAMES.put(10, "WIFI_AP_STATE_DISABLING");
        STATE_NAMES.put(11, "WIFI_AP_STATE_DISABLED");
        STATE_NAMES.put(12, "WIFI_AP_STATE_ENABLING");
        STATE_NAMES.put(13, "WIFI_AP_STATE_ENABLED");
        STATE_NAMES.put(14, "WIFI_AP_STATE_FAILED");
    }

    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;

    /**
     * Built by start() on the executor thread and handed to the listener by connect().
     */
    WifiConfiguration hotspotConfig;
    private com.dorrorex.wifi.hotspot.HotspotController channel;
    /**
     * 0 after start(), 2 after connect(ssid, ...), and 3 once connect() has run; connect() does
     * nothing while it is 3.
     */
    private int connectState;
    /**
     * Cleared by stopHotspot() and detachListener(); each use checks it for null first.
     */
    WifiConfigListener callback;

    /**
     * Single thread, so configuration builds from repeated start() calls run one after another.
     */
    private Executor executor;
    /**
     * Main-thread handler for the delayed scan result; stopHotspot() empties its queue.
     */
    private Handler handler;

    private WifiStateReceiver session;
    private boolean connected;
    private String remoteHost, remoteName, password;
    private int port;
    private String ssid;

    /**
     * Same arguments as the controller that TransferManager creates; a loopback hotspot address
     * selects this one.
     */
    public HotspotConnector(Context context, boolean isServer, int index) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
        ReceiveService.ensureStarted();
    }

    /** Whether the hotspot address setting points at this machine. */
    public static boolean isLoopback() {
        return "127.0.0.1".equals(ReceiveService.hotspotIp());
    }

    /**
     * Passes a fresh WifiConfiguration and the stored ssid to WifiConfigHelper, so start() must
     * set ssid before this runs.
     */
    private WifiConfiguration buildConfiguration() {
        WifiConfiguration conf = new WifiConfiguration();
        WifiConfigHelper.getInstance().configureSecurity(conf, ssid);
        return conf;
    }

    @Override
    public void start(String ssid, WifiConfigListener callback) {
        this.callback = callback;
        this.ssid = ssid;
        // Reset to 0 so the connect() below runs again even after an earlier connect.
        this.connectState = 0;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                hotspotConfig = buildConfiguration();
                // The listener may be cleared by stopHotspot() or detachListener() while the
                // configuration is built; then nothing is reported.
                if (HotspotConnector.this.callback != null) {
                    connect();
                }
            }
        });
    }

    @Override
    public void startScan(final ListListener listener) {
        // After one second, delivers a single fixed entry to the listener on the main thread;
        // stopHotspot() cancels it if it is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiApConfig item = new WifiApConfig();
                item.ssidValue = "Test_Recv";
                item.keyValue = "127.0.0.1";
                item.isSecure = false;
                item.nameValue = "Test_Recv";
                // hashCode may be negative, so the channel falls in the range -4 to 4.
                item.channelValue = item.nameValue.hashCode() % 5;
                item.channelName = String.valueOf(item.nameValue.hashCode());
                // Advertises whichever of 7878 and 7888 this process is not using: own port 7878
                // gives 7888, and any other port gives 7878.
                item.idValue = ReceiveService.port == 7878 ? 7888 : 7878;
                List<WifiApConfig> list = new ArrayList<>();
                list.add(item);
                listener.onItems(list);
            }
        }, 1000);
    }

    @Override
    public void pauseScan() {

    }

    @Override
    public void resumeScan() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void stopHotspot() {
        // Any exception ends the method silently and skips the remaining steps.
        try {
            if (connected) {
                if (session != null) {
                    session.unregister();
                }
                connected = false;
            }
            if (channel != null) {
                channel.enable(null, false);
                channel = null;
            }
            callback = null;
            // Drops every pending post on the main handler, including an undelivered scan result.
            handler.removeCallbacksAndMessages(null);
            updateWifiLock(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void detachListener() {
        callback = null;
    }

    @Override
    public void connect(String ssid, String bssid, int port, String password) {
        this.remoteHost = ssid;
        this.remoteName = bssid;
        this.port = port;
        this.password = password;
        // State 2 lets connect() run even if it already ran after the last start().
        this.connectState = 2;
        connect();
    }

    @Override
    public void bindAddress(String remote, int port) {
        CommonUtils.disconnectServer(remote, port);
    }

    /**
     * The branch depends on TransferManager's stopRequested flag. When it is set, the listener
     * gets hotspotConfig on the main thread. Otherwise a non-empty remoteHost takes the Wi-Fi lock
     * and opens a server connection, and an empty one releases the lock.
     */
    final void connect() {
        if (connectState != 3) {
            connectState = 3;
            // Because state is fixed at 3 and errorCode at 0, the callback always receives 13 and
            // error 0.
            final int state = 3;
            final int errorCode = 0;
            boolean master = TransferManager.getInstance().stopRequested;
            new StringBuilder("changeConnectState, isServer:").append(master).append(", state:").append(connectState);
            if (master) {
                ThreadPools.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // 13 = WIFI_AP_STATE_ENABLED, 14 = WIFI_AP_STATE_FAILED
                            int connState = state == 3 ? 13 : 14;
                            callback.onWifiConfigured(connState, hotspotConfig, errorCode);
                        }
                    }
                });
            } else {
                // restoreWifi() empties remoteHost, which sends later calls down the release
                // branch.
                if (!TextUtils.isEmpty(remoteHost)) {
                    updateWifiLock(true);
                    HotspotStats.getInstance().reportCreate();
                    // remoteHost is only tested for emptiness; the connection always targets the
                    // loopback address, using the stored port and password.
                    CommonUtils.connectServer("127.0.0.1", port, password);
                } else {
                    updateWifiLock(false);
                }
            }
        }
    }

    @Override
    public void restoreWifi(boolean needUpdate) {
        this.remoteHost = "";
    }

    /**
     * Works both ways without side effects on repeat: acquiring a held lock, or releasing a
     * missing or unheld one, does nothing. Release also drops the lock, so the next acquire
     * creates a new one.
     */
    private void updateWifiLock(boolean wifiEnabled) {
        if (wifiEnabled) {
            if (wifiLock == null) {
                wifiLock = wifiManager.createWifiLock("SwofHotspotLock");
            }
            if (wifiLock == null) {
                return;
            }
            if (wifiLock.isHeld()) {
                return;
            }
            wifiLock.acquire();
        } else {
            if (wifiLock == null) {
                return;
            }
            if (!wifiLock.isHeld()) {
                return;
            }
            wifiLock.release();
            wifiLock = null;
        }
    }
}
