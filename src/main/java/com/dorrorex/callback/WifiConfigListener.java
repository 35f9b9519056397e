package com.dorrorex.callback;

import android.net.wifi.WifiConfiguration;

/**
 * WiFi configuration callback.
 */
public interface WifiConfigListener {
    /**
     * Overridden by the class which implements the interface.
     *
     * @param resultCode the result code of connection
     * @param config wifi configuration
     * @param errorCode error code
     */
    void onWifiConfigured(int resultCode, WifiConfiguration config, int errorCode);
}
