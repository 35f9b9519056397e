/*
 * Caches the system ConnectivityManager in a static field on the first construction; later
 * instances keep that one and ignore their Context.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.request;

import android.content.Context;
import android.net.ConnectivityManager;

public final class NetworkMonitor {

    public static ConnectivityManager connectivityManager;

    public NetworkMonitor(Context context) {
        if (connectivityManager == null)
            connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
