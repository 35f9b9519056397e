/*
 * Interface for a hotspot-based link: start or stop an access point, control Wi-Fi scanning, join
 * a network, bind an address and restore Wi-Fi afterwards.
 */
package com.dorrorex.wifi;

import com.dorrorex.callback.ListListener;
import com.dorrorex.callback.WifiConfigListener;

public interface HotspotController {
    void start(String name, WifiConfigListener listener);
    void startScan(ListListener listener);
    void stop();
    void resumeScan();
    void pauseScan();
    void connect(String ssid, String password, int port, String secret);
    void bindAddress(String bindAddr, int port);
    void restoreWifi(boolean connected);
    void stopHotspot();
    void detachListener();
}
