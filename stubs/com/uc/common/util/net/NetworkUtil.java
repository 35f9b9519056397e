// Stand-in for UC's common NetworkUtil (not available): the active network of the application
// context that the app sets in com.dorrorex.util.AppContext.
package com.uc.common.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
}
