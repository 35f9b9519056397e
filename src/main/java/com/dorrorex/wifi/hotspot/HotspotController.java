/*
 * Base for hotspot controllers. enable rejects a start without a configuration and otherwise hands
 * over to the subclass's doEnable. setConfig, reset and fail keep the config field in step with
 * what the listener is told.
 */
package com.dorrorex.wifi.hotspot;

import android.net.wifi.WifiConfiguration;

import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.net.wifi.WifiApCompat;

public abstract class HotspotController {
    private static String TAG = "com.dorrorex.e.a.b";
    HotspotCallback listener;
    WifiConfiguration config;

    protected HotspotController(HotspotCallback listener) {
        this.listener = listener;
    }

    public final boolean enable(WifiConfiguration config, boolean enable) {
        // Only a start needs a configuration; a stop may pass null.
        if (enable && config == null) {
            return false;
        }
        return doEnable(config, enable);
    }

    /**
     * A null configuration is stored but not reported; Oreo's doEnable reads this field to tell
     * whether a hotspot is already up.
     */
    protected void setConfig(WifiConfiguration config) {
        this.config = config;
        if (config != null && listener != null) {
            listener.onStarted(config);
        }
    }

    protected final void reset() {
        config = null;
        if (listener != null) {
            listener.onStopped();
        }
    }

    protected final void fail() {
        config = null;
        if (listener != null) {
            listener.onFailed();
        }
    }

    protected abstract boolean doEnable(WifiConfiguration config, boolean enable);

    /**
     * Stops a running access point, then checks its state up to five times with up to four 500 ms
     * sleeps, about two seconds, and returns whether or not state 11 was reached.
     */
    protected static void waitForDisabled() {
        if (WifiApCompat.isWifiApEnabled(WifiHelper.getInstance().wifiManager)) {
            WifiHelper.getInstance().disableHotspot();
            int retry = 4;
            // 11: access point disabled
            while (WifiApCompat.getWifiApState(WifiHelper.getInstance().wifiManager) != 11
                    && retry-- > 0) {
                CommonUtils.sleepQuietly(500L);
            }
        }
    }

}
