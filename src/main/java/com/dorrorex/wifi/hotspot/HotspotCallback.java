/*
 * Receives a controller's hotspot outcomes: started with its configuration, stopped, failed,
 * permission denied or timed out.
 */
package com.dorrorex.wifi.hotspot;

import android.net.wifi.WifiConfiguration;

public interface HotspotCallback {
    public void onStarted(WifiConfiguration wifiConfiguration);
    public void onStopped();
    public void onFailed();
    public void onPermissionDenied();
    public void onTimeout();
}
