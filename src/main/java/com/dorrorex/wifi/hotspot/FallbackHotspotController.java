/*
 * Holds back the started report of the inherited access point code until some network interface
 * carries an IPv4 address of the form 192.168.x.1. Each setConfig call is queued on one shared
 * background thread, where waitForEnabled polls hasHotspotAddress. On success the configuration
 * goes on to the parent's setConfig; otherwise the hotspot is switched off and the listener gets
 * onTimeout. Any throwable in that work ends in fail().
 */
package com.dorrorex.wifi.hotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.dorrorex.util.WifiHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FallbackHotspotController extends LegacyHotspotController {
    /**
     * Static, so every instance shares this one thread, and queued checks run one after another
     * without overlapping.
     */
    private final static ExecutorService executor = Executors.newFixedThreadPool(1);

    public FallbackHotspotController(Context context, HotspotCallback listener) {
        super(context, listener);
    }

    @Override
    protected final void setConfig(final WifiConfiguration config) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean ready = waitForEnabled();
                    if (ready) {
                        // The qualified super call reaches the parent's setConfig; an unqualified
                        // call would land back in this override and queue the work again.
                        FallbackHotspotController.super.setConfig(config);
                    } else {
                        WifiHelper.getInstance().disableHotspot();
                        if (listener != null) {
                            listener.onTimeout();
                        }
                    }
                } catch (Throwable error) {
                    fail();
                }
            }
        });
    }

    /**
     * Makes at most six checks with a 500 ms sleep after each miss, so a miss returns false after
     * about three seconds; an interrupt only cuts one sleep short.
     */
    private static boolean waitForEnabled() {
        for (int i = 0; i < 6; i++) {
            if (hasHotspotAddress()) return true;
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
        }
        return false;
    }

    private static boolean hasHotspotAddress() {
        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                 interfaces.hasMoreElements(); ) {
                NetworkInterface inf = interfaces.nextElement();
                Enumeration<InetAddress> addresses = inf.getInetAddresses();
                for (InetAddress addr : Collections.list(addresses)) {
                    if (addr instanceof Inet4Address) {
                        // the access point's own address looks like 192.168.x.1
                        if (addr.isSiteLocalAddress()) {
                            String address = addr.getHostAddress();
                            boolean valid = (!TextUtils.isEmpty(address) && address.startsWith("192.168.")
                                    && address.endsWith(".1"));
                            if (valid) return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // no hotspot address
        }
        return false;
    }
}
