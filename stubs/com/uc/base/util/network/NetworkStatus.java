// Stand-in for UC's base NetworkStatus (not available): whether a network is connected, for the
// application context that the app sets in com.dorrorex.util.AppContext.
package com.uc.base.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrorex.util.AppContext;

public final class NetworkStatus {
    private NetworkStatus() {
    }

    public static boolean isConnected() {
        if (AppContext.appContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager)
                AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
