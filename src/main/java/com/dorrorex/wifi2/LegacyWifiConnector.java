/*
 * A connector whose startConnect asks WifiApCompat to connect the shared WifiHelper's WifiManager
 * to the given id, passing itself as the action listener.
 */
package com.dorrorex.wifi2;

import android.content.Context;
import android.os.Build;

import com.dorrorex.util.WifiHelper;
import com.dorrorex.net.wifi.ActionListenerHandler;
import com.dorrorex.net.wifi.WifiApCompat;

public class LegacyWifiConnector extends AbstractWifiConnector implements ActionListenerHandler.ActionListener {
    static final String TAG = "com.dorrorex.e.b.d";

    public LegacyWifiConnector(Context context) {
        super(context);
    }

    @Override
    final void startConnect(int i) {
        WifiHelper instance = WifiHelper.getInstance();
        if (instance.wifiManager != null) {
            // The channel-based variant is used only on API level 16 when WifiHelper has a
            // context; other cases use plain connect. Nothing happens when there is no
            // WifiManager.
            if (Build.VERSION.SDK_INT == 16 && instance.context != null) {
                WifiApCompat.connectWithChannel(instance.wifiManager, instance.context, i, this);
            } else {
                WifiApCompat.connect(instance.wifiManager, i, this);
            }
        }
    }
}
