/*
 * A connector whose startConnect only asks WifiApCompat.connectNetwork to connect the shared
 * WifiHelper's WifiManager to the id, and does nothing when that manager is null. The waiting and
 * the result check come from AbstractWifiConnector.
 */
package com.dorrorex.wifi2;

import android.content.Context;

import com.dorrorex.util.WifiHelper;
import com.dorrorex.net.wifi.WifiApCompat;

public final class SimpleWifiConnector extends AbstractWifiConnector {
    public SimpleWifiConnector(Context context) {
        super(context);
    }

    @Override
    final void startConnect(int i) {
        WifiHelper instance = WifiHelper.getInstance();
        if (instance.wifiManager != null) {
            WifiApCompat.connectNetwork(instance.wifiManager, i);
        }
    }
}
