/*
 * Runs the access point through WifiManager and tethering calls. Enabling saves the access point
 * configuration the device already had, turns client Wi-Fi off, stops any running access point and
 * starts one with the requested configuration. Disabling stops it and writes the saved
 * configuration back, logging whether the read-back matches. A receiver registered in the
 * constructor maps access point state broadcasts to setConfig, fail and reset. savedState carries
 * the saved configuration from an enable to the next disable.
 */
package com.dorrorex.wifi.hotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Looper;

import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.util.WifiUtils;
import com.dorrorex.net.wifi.ConnectivityCompat;
import com.dorrorex.net.wifi.WifiApCompat;
import com.dorrorex.wifi.HotspotStats;
import com.dorrorex.wifi.WifiConfigHelper;
import com.dorrorex.wifi.WifiConfigHolder;
import com.dorrorex.wifi.WifiStateReceiver;

import java.util.ArrayList;
import java.util.List;

public class LegacyHotspotController extends HotspotController {
    private static String TAG = "com.dorrorex.e.a.e";
    private Context context;
    private WifiStateReceiver wifiStateMonitor;
    /**
     * Ignores every broadcast unless TransferManager's stopRequested flag is set, and on Android O
     * and later acts on none of them.
     */
    private WifiStateReceiver.WifiStateCallback stateListener = new WifiStateReceiver.WifiStateAdapter() {
        @Override
        public void onWifiApState(int state) {
            if (!TransferManager.getInstance().stopRequested) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // 13: enabled, 14: failed, 11: disabled
                if (state == 13) {
                    // Reports the configuration the device now holds, read back, rather than the
                    // one that was requested.
                    WifiConfiguration config = WifiHelper.getInstance().getWifiApConfiguration();
                    setConfig(config);
                } else if (state == 14) {
                    fail();
                } else if (state == 11) {
                    reset();
                }
            }
        }
    };
    /**
     * Holds the access point configuration found before the first enable; non-null means a restore
     * is still owed on the next disable.
     */
    private WifiConfigHolder savedState = new WifiConfigHolder();

    public LegacyHotspotController(Context context, HotspotCallback listener) {
        super(listener);
        this.context = context;
        // Field initializers run before this body, so stateListener is already set when it is
        // handed to the receiver.
        WifiStateReceiver receiver = new WifiStateReceiver(this.context, stateListener);
        List<String> actions = new ArrayList<String>();
        actions.add("android.net.wifi.WIFI_AP_STATE_CHANGED");
        receiver.registerActions(actions);
        wifiStateMonitor = receiver;
    }

    @Override
    protected final boolean doEnable(WifiConfiguration config, boolean enable) {
        WifiHelper wifiHelper;
        boolean success = false;
        if (enable) {
            if (config == null) {
                return false;
            }
            // When the access point already runs with this SSID, the current configuration is
            // reported and true returned without saving, turning Wi-Fi off or restarting.
            if (isRunningWithSsid(config.SSID)) {
                setConfig(WifiHelper.getInstance().getWifiApConfiguration());
                HotspotStats.getInstance();
                HotspotStats.reportTlingAlt();
                return true;
            }
            // save current config
            WifiConfigHolder holder = savedState;
            // Saving only while nothing is saved keeps the first configuration; a second enable
            // would otherwise save this hotspot's own settings and restore those on disable.
            if (holder.wifiConfig == null) {
                holder.wifiConfig = WifiHelper.getInstance().getWifiApConfiguration();
                if (null != holder.wifiConfig) {
                    WaLog.Builder log = new WaLog.Builder();
                    log.logType = "event";
                    log.module = "t_ling";
                    log.action = "t_ap_sv";
                    log.send();
                }
            }
            // disable wifi first
            if (WifiHelper.getInstance().wifiManager.isWifiEnabled()) {
                WifiHelper.getInstance().setWifiEnabled(false);
            }
            // turn off a running access point, then enable the hotspot
            waitForDisabled();
            try {
                // An exception here leaves success false; a false result does not call fail, so
                // the listener learns of a failure only through the state receiver.
                success = enableWithRetries(config);
            } catch (Exception e) {
                // ignore
            }
        } else {
            // stop the access point only if it runs with the requested SSID
            if (config == null || isRunningWithSsid(config.SSID)) {
                success = disableWithRetries();
            }
            WifiConfigHolder holder = savedState;
            if (holder.wifiConfig != null) {
                // restore the saved access point configuration
                wifiHelper = WifiHelper.getInstance();
                wifiHelper.setWifiApConfiguration(holder.wifiConfig);
                WifiConfiguration current = WifiHelper.getInstance().getWifiApConfiguration();
                // The restore is read back and action t_ap_rs logs 1 when it doesn't match, else 0.
                // A mismatch is a missing current config or saved SSID, a different SSID, or a
                // different key when the saved key is non-null.
                if (null == current || null == holder.wifiConfig.SSID ||
                        !holder.wifiConfig.SSID.equals(current.SSID) ||
                        (null != holder.wifiConfig.preSharedKey && !holder.wifiConfig.preSharedKey.equals(current.preSharedKey))) {
                    WaLog.Builder log = new WaLog.Builder();
                    log.logType = "event";
                    log.module = "t_ling";
                    log.action = "t_ap_rs";
                    log.error = "1";
                    log.send();
                } else {
                    WaLog.Builder log = new WaLog.Builder();
                    log.logType = "event";
                    log.module = "t_ling";
                    log.action = "t_ap_rs";
                    log.error = "0";
                    log.send();
                }
                // Cleared so the next enable saves the configuration afresh.
                holder.wifiConfig = null;
            }
        }
        return success;
    }

    /**
     * True only when a configuration can be read, the access point is enabled, and
     * WifiConfigHelper reports no change against the given SSID.
     */
    private static boolean isRunningWithSsid(String ssid) {
        WifiConfiguration settings = WifiHelper.getInstance().getWifiApConfiguration();
        if (settings != null &&
                WifiApCompat.isWifiApEnabled(WifiHelper.getInstance().wifiManager)) {
            return !WifiConfigHelper.getInstance().isConfigChanged(settings, ssid);
        }
        return false;
    }

    /**
     * Makes up to three attempts: API 26 and up goes through startTethering, older releases
     * through setWifiApEnabled. A false result waits 500 ms before retrying, while an exception
     * retries at once and keeps only its last message. One t_cra_ok or t_cra_fail event then
     * reports the outcome with that message.
     */
    private static boolean enableWithRetries(WifiConfiguration config) {
        if (config == null) {
            return false;
        }
        WifiHelper wifiHelper;
        // The create session is given isSecuredNetwork's result before any attempt is made.
        HotspotStats.getInstance().createSession.setConnected(WifiUtils.isSecuredNetwork(config));
        int attempts = 3;
        boolean success = false;
        String error = null;
        while (attempts-- > 0) {
            try {
                wifiHelper = WifiHelper.getInstance();
                wifiHelper.setWifiApConfiguration(config);
                if (Build.VERSION.SDK_INT > 25) {
                    success = ConnectivityCompat.startTethering(wifiHelper.connectivityManager);
                } else {
                    success = WifiApCompat.setWifiApEnabled(wifiHelper.wifiManager, config, true);
                }
                if (success) {
                    break;
                }
                CommonUtils.sleepQuietly(500L);
            } catch (Exception e) {
                error = e.getMessage();
            }
        }
        String state = success ? "t_cra_ok" : "t_cra_fail";
        HotspotStats.getInstance().createSession.reportEvent(state, 0, error);
        return success;
    }

    /**
     * Calls disableHotspot up to three times, sleeping 500 ms after a false result and retrying at
     * once after an exception. On API 24 and up, after a stop, the wait below polls every 100 ms
     * for at most 2000 ms, which is 20 checks. The return value stays disableHotspot's answer
     * whether or not state 11 or 14 arrived.
     */
    private static boolean disableWithRetries() {
        int attempts = 3;
        boolean stopped = false;
        while (attempts-- > 0) {
            try {
                stopped = WifiHelper.getInstance().disableHotspot();
                if (stopped) {
                    break;
                }
                CommonUtils.sleepQuietly(500L);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        boolean success = stopped;
        if (Build.VERSION.SDK_INT >= 24 && success) {
            long timeout = 2000L;
            // off the main thread, wait until the access point reports disabled (11) or failed (14)
            if (Looper.myLooper() != Looper.getMainLooper()) {
                while (timeout > 0L) {
                    int state = WifiApCompat.getWifiApState(WifiHelper.getInstance().wifiManager);
                    if (state == 11 || state == 14) {
                        break;
                    }
                    CommonUtils.sleepQuietly(100L);
                    timeout -= 100L;
                }
            }
        }
        return success;
    }

}
