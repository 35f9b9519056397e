/*
 * Makes one reconnect attempt per call on behalf of WifiHotspotManager and stops its timer when
 * finished. While no stop is requested, a config exists, connectState is 2 and fewer than five
 * tries have run, it enables the stored network id. On success it moves the state to 3 and cancels
 * the timer. A null config reports 116, and running out of tries or a stop request reports 117.
 */
package com.dorrorex.wifi;

import android.os.Build;

import com.dorrorex.config.TransferManager;
import com.dorrorex.wifi2.LegacyWifiConnector;
import com.dorrorex.wifi2.SimpleWifiConnector;

final class WifiRetryTask implements Runnable {
    private WifiHotspotManager hotspot;
    private int retryCount;

    WifiRetryTask(WifiHotspotManager wifiHotspotManager) {
        this.hotspot = wifiHotspotManager;
    }

    @Override
    public final void run() {
        boolean z = TransferManager.getInstance().stopRequested;
        new StringBuilder("retry count=").append(this.retryCount);
        if (this.hotspot.currentConfig == null) {
            this.hotspot.cancelTimer();
            WifiHotspotManager.notifyFailure(z, 116, "WifiConfig is null2");
        } else if (!z && 2 == this.hotspot.connectState && this.retryCount < 5) {
            WifiHotspotManager wifiHotspotManager = this.hotspot;
            // API 16 and above use LegacyWifiConnector, older versions use SimpleWifiConnector.
            boolean connected = (Build.VERSION.SDK_INT >= 16 ? new LegacyWifiConnector(wifiHotspotManager.context) : new SimpleWifiConnector(wifiHotspotManager.context)).enableNetwork(wifiHotspotManager.networkId);
            if (connected) {
                wifiHotspotManager.changeConnectState(3, 0);
            }
            if (connected) {
                this.hotspot.cancelTimer();
            }
            // Counts every attempt; once five attempts have failed, the next run reports Max
            // retry.
            this.retryCount++;
        } else {
            this.hotspot.cancelTimer();
            WifiHotspotManager.notifyFailure(z, 117, "Max retry");
        }
    }
}
