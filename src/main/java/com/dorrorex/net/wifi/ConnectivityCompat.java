package com.dorrorex.net.wifi;

import android.net.ConnectivityManager;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reflection wrappers around the ConnectivityManager Wi-Fi tethering methods that are not in the
 * public SDK (used from API 26 on). Every call swallows failures and returns false instead of
 * throwing.
 */
public class ConnectivityCompat {

    private static final int TETHERING_WIFI = 0;

    /**
     * Starts Wi-Fi tethering and waits up to 3 s for the system's answer. Returns true once the
     * system reports tethering started.
     */
    public static boolean startTethering(ConnectivityManager connectivityManager) {
        final CountDownLatch answered = new CountDownLatch(1);
        final boolean[] started = {false};
        try {
            Method method = connectivityManager.getClass().getMethod("startTethering", int.class,
                    boolean.class, ConnectivityManager.OnStartTetheringCallback.class, Handler.class);
            method.setAccessible(true);
            method.invoke(connectivityManager, TETHERING_WIFI, false,
                    new ConnectivityManager.OnStartTetheringCallback() {
                        @Override
                        public void onTetheringStarted() {
                            started[0] = true;
                            answered.countDown();
                        }

                        @Override
                        public void onTetheringFailed() {
                            answered.countDown();
                        }
                    }, null);
            answered.await(3, TimeUnit.SECONDS);
        } catch (Throwable unused) {
            return false;
        }
        return started[0];
    }

    /**
     * Stops Wi-Fi tethering. Returns false when the method is missing or the call throws.
     */
    public static boolean stopTethering(ConnectivityManager connectivityManager) {
        try {
            Method method = connectivityManager.getClass().getMethod("stopTethering", int.class);
            method.setAccessible(true);
            method.invoke(connectivityManager, TETHERING_WIFI);
            return true;
        } catch (Throwable unused) {
            return false;
        }
    }
}
