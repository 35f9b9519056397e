/*
 * Mutable holder for one WifiConfiguration, which stays null until a caller assigns it.
 */
package com.dorrorex.wifi;

import android.net.wifi.WifiConfiguration;

public final class WifiConfigHolder {

    public WifiConfiguration wifiConfig = null;
}
