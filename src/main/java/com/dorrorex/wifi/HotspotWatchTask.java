/*
 * Makes sure Wi-Fi ends up enabled when it is off. If the hotspot state is already 11, it turns
 * Wi-Fi on at once. Otherwise it listens for hotspot state broadcasts for three seconds, so the
 * listener can turn Wi-Fi on when state 11 arrives.
 */
package com.dorrorex.wifi;

import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.net.wifi.WifiApCompat;

import java.util.ArrayList;
import java.util.List;

final class HotspotWatchTask implements Runnable {
    final HotspotManager manager;

    HotspotWatchTask(HotspotManager hotspotManager) {
        this.manager = hotspotManager;
    }

    @Override
    public final void run() {
        if (!WifiHelper.getInstance().wifiManager.isWifiEnabled()) {
            if (WifiApCompat.getWifiApState(WifiHelper.getInstance().wifiManager) == 11) {
                WifiHelper.getInstance().setWifiEnabled(true);
                return;
            }
            HotspotManager hotspotManager = this.manager;
            // The receiver is stored on the manager so the delayed task below can find it and
            // unregister it.
            WifiStateReceiver wifiStateReceiver = new WifiStateReceiver(AppContext.appContext, new HotspotManager.HotspotStateListener((byte) 0));
            List<String> arrayList = new ArrayList<>();
            arrayList.add("android.net.wifi.WIFI_AP_STATE_CHANGED");
            wifiStateReceiver.registerActions(arrayList);
            hotspotManager.wifiStateReceiver = wifiStateReceiver;
            ThreadPools.postToMainDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Reads the manager's field when the delay fires, so it unregisters whichever
                    // receiver is stored at that moment.
                    if (HotspotWatchTask.this.manager.wifiStateReceiver != null) {
                        HotspotWatchTask.this.manager.wifiStateReceiver.unregister();
                    }
                }
            }, 3000L);
        }
    }
}
