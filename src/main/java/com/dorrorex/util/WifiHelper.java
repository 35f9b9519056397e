/*
 * Lazily creates one process-wide instance that holds the connectivity and wifi system services
 * taken from the application context. Turning the hotspot off goes through ConnectivityCompat
 * above API 25 and through WifiApCompat otherwise. Reading and writing the hotspot configuration
 * also copies values to or from a vendor profile object, using reflective field access.
 */
package com.dorrorex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.dorrorex.net.wifi.ConnectivityCompat;
import com.dorrorex.net.wifi.WifiApCompat;

public class WifiHelper {

    private static final String TAG = "s";
    public ConnectivityManager connectivityManager;
    public Context context;
    public WifiManager wifiManager;

    /**
     * Runs once. If AppContext.appContext is still null at that moment, every field stays null for
     * the life of the process.
     */
    private WifiHelper() {
        Context context = AppContext.appContext;
        if (context != null) {
            this.context = context;
            this.connectivityManager = (ConnectivityManager) context
                    .getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            this.wifiManager = (WifiManager) this.context
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
        }
    }

    public static WifiHelper getInstance() {
        // The holder class is initialized on first use, so the instance is created lazily and
        // exactly once under the JVM's class initialization rules.
        return InstanceHolder.INSTANCE;
    }

    public final boolean disableHotspot() {
        int i = Build.VERSION.SDK_INT;
        // API levels above 25 (Android 8.0 and later) stop tethering through ConnectivityManager
        // instead.
        if (i > 25) {
            return ConnectivityCompat.stopTethering(this.connectivityManager);
        } else {
            return WifiApCompat.disableWifiAp(this.wifiManager);
        }
    }



    public final boolean setWifiEnabled(boolean z) {
        try {
            // Any exception, such as a SecurityException or a null manager, is reported as false.
            return this.wifiManager.setWifiEnabled(z);
        } catch (Exception unused) {
            return false;
        }
    }

    public final android.net.wifi.WifiConfiguration getWifiApConfiguration() {
        android.net.wifi.WifiConfiguration wifiApConfiguration =
                WifiApCompat.getWifiApConfiguration(this.wifiManager);
        // Only a configuration with a null or empty SSID goes on to the profile lookup.
        if (wifiApConfiguration == null || !TextUtils.isEmpty(wifiApConfiguration.SSID)) {
            return wifiApConfiguration;
        }
        // Some vendors keep the hotspot SSID in a hidden profile object.
        try {
            Object fieldValue = CommonUtils.getFieldValue(wifiApConfiguration, "mWifiApProfile");
            if (fieldValue != null) {
                // A non-String value throws and is swallowed, which leaves SSID unchanged. A null
                // profile SSID leaves it null.
                wifiApConfiguration.SSID =
                        (String) CommonUtils.getFieldValue(fieldValue, "SSID");
            }
        } catch (Throwable unused) {
        }
        return wifiApConfiguration;
    }

    /**
     * Copies the configuration's SSID, BSSID, a security type and dhcpEnable = 1 onto the hidden
     * profile. It does nothing when that profile is absent or any step throws.
     */
    private static void fillApProfile(WifiConfiguration wifiConfiguration) {
        try {
            StringBuilder sb = new StringBuilder("wifiConfiguration = ");
            sb.append(wifiConfiguration);
            Object fieldValue = CommonUtils.getFieldValue(wifiConfiguration, "mWifiApProfile");
            if (fieldValue == null) return;
            CommonUtils.setFieldValue(fieldValue, "SSID", wifiConfiguration.SSID);
            CommonUtils.setFieldValue(fieldValue, "BSSID", wifiConfiguration.BSSID);
            // Bit 0 of allowedKeyManagement is KeyMgmt.NONE. When it is set the profile is marked
            // "open", otherwise "wpa2-psk".
            CommonUtils.setFieldValue(fieldValue, "secureType", wifiConfiguration.allowedKeyManagement.get(0) ? "open" : "wpa2-psk");
            CommonUtils.setFieldValue(fieldValue, "dhcpEnable", 1);
        } catch (Throwable unused) {
        }
    }



    public final boolean setWifiApConfiguration(android.net.wifi.WifiConfiguration wifiConfiguration) {
        // The profile is filled first, so it already mirrors the configuration when the
        // configuration is handed to the hidden setter.
        fillApProfile(wifiConfiguration);
        return WifiApCompat.setWifiApConfiguration(this.wifiManager, wifiConfiguration);
    }

    static final class InstanceHolder {
        private static final WifiHelper INSTANCE = new WifiHelper();
    }
}
