// Stand-in for UC's common NetworkUtil (not available): the active network of the application
// context that the app sets in com.dorrorex.util.AppContext.
package com.uc.common.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dorrorex.util.AppContext;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    private static NetworkInfo activeNetwork() {
        if (AppContext.appContext == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager)
                AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The type name of the active network ("WIFI", "MOBILE", ...), or "none".
     */
    public static String getAccessPoint() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() ? info.getTypeName() : "none";
    }

    /**
     * "WIFI", the generation of a mobile network ("2G", "3G", "4G", "5G"), "unknown" for another
     * network, or "none".
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            default:
                return "3G";
        }
    }
}
