/*
 * Turns Wi-Fi related system broadcasts into calls on a WifiStateCallback. A caller registers the
 * receiver for the actions it wants with registerActions, gets one callback per matching
 * broadcast, and must call unregister when done. Broadcasts with other actions, or broadcasts that
 * arrive when no listener is set, are ignored.
 */
package com.dorrorex.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;

import java.util.List;

public final class WifiStateReceiver extends BroadcastReceiver {
    private Context context;
    private WifiStateCallback listener;

    /**
     * Gives empty implementations of every callback, so a listener overrides only the events it
     * needs.
     */
    public static abstract class WifiStateAdapter implements WifiStateCallback {
        @Override
        public void onWifiApState(int i) {
        }

        @Override
        public void onWifiStateChange(int i, int i2) {
        }

        @Override
        public void onNetworkStateChange(NetworkInfo networkInfo, WifiInfo wifiInfo) {
        }

        @Override
        public void onScanResults(boolean z) {
        }
    }

    public interface WifiStateCallback {
        void onWifiApState(int i);

        void onWifiStateChange(int i, int i2);

        void onNetworkStateChange(NetworkInfo networkInfo, WifiInfo wifiInfo);

        void onScanResults(boolean z);
    }

    /**
     * Does nothing when the context is null; each call registers one filter that holds every
     * action in the list.
     */
    public final void registerActions(List<String> list) {
        if (this.context != null) {
            IntentFilter intentFilter = new IntentFilter();
            for (String addAction : list) {
                intentFilter.addAction(addAction);
            }
            this.context.registerReceiver(this, intentFilter);
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException when this receiver is not
     * registered, so call it once per registration.
     */
    public final void unregister() {
        Context context = this.context;
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    public WifiStateReceiver(Context context, WifiStateCallback wifiStateCallback) {
        this.listener = wifiStateCallback;
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.listener != null) {
            int intExtra;
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                // A missing extra yields 4, which is passed on as the state.
                intExtra = intent.getIntExtra("wifi_state", 4);
                this.listener.onWifiApState(intExtra);
            } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
                intExtra = intent.getIntExtra("wifi_state", 4);
                int intExtra2 = intent.getIntExtra("previous_wifi_state", 4);
                this.listener.onWifiStateChange(intExtra, intExtra2);
            } else if ("android.net.wifi.STATE_CHANGE".equals(action)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra("wifiInfo");
                this.listener.onNetworkStateChange(networkInfo, wifiInfo);
            } else if ("android.net.wifi.SCAN_RESULTS".equals(action)) {
                // Before API 23 the broadcast has no resultsUpdated extra, so results are treated
                // as updated; from API 23 on, a missing extra counts as not updated.
                boolean z = true;
                if (Build.VERSION.SDK_INT >= 23) {
                    z = intent.getBooleanExtra("resultsUpdated", false);
                }
                this.listener.onScanResults(z);
            }
        }
    }
}
