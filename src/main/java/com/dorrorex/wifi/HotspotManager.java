/*
 * Holds the receiver that watches hotspot state, and a listener that turns Wi-Fi back on once the
 * hotspot reports state 11.
 */
package com.dorrorex.wifi;

import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.WifiHelper;

public final class HotspotManager {
    WifiStateReceiver wifiStateReceiver;

    static final class HotspotStateListener extends WifiStateReceiver.WifiStateAdapter {
        private HotspotStateListener() {
        }

        /**
         * Ignores its byte argument and delegates to the private constructor, which code outside
         * this class cannot call.
         */
        HotspotStateListener(byte b) {
            this();
        }

        @Override
        public final void onWifiApState(int i) {
            if (i == 11) {
                ThreadPools.execute(new Runnable() {
                    @Override
                    public final void run() {
                        WifiHelper.getInstance().setWifiEnabled(true);
                    }
                });
            }
        }
    }
}
