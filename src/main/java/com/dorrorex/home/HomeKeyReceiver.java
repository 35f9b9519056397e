/*
 * Turns system close-dialog broadcasts into home-key and recent-apps callbacks for registered
 * listeners. A reason of "homekey" or "fs_gesture" calls onHomeKey, and "recentapps" calls
 * onRecentApps. register creates one shared receiver on first use, records the listener in a
 * global set and a per-Context set, then registers the receiver with that Context. unregister
 * reverses these steps and drops the shared instance once no listeners remain. Both methods are
 * static synchronized, so they take turns on the class lock.
 */
package com.dorrorex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 监听系统home键事件的广播接收器
 */

public final class HomeKeyReceiver extends BroadcastReceiver {

    private static HomeKeyReceiver instance;
    private static HashSet<HomeKeyListener> listeners = new HashSet<>();
    /**
     * Lets unregister tell when a Context has no listeners left, which is when the receiver is
     * unregistered from it.
     */
    private static HashMap<Context, HashSet<HomeKeyListener>> contextListeners = new HashMap<>();

    public interface HomeKeyListener {
        void onHomeKey();
        void onRecentApps();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra("reason");

            // A missing extra (null) or any other reason value dispatches nothing.
            if ("homekey".equals(reason) || "fs_gesture".equals(reason)) {
                // Iterates the global set, so every listener hears the event whichever Context
                // delivered it.
                for (HomeKeyListener l : listeners) {
                    l.onHomeKey();
                }
            } else if ("recentapps".equals(reason)) {
                for (HomeKeyListener l : listeners) {
                    l.onRecentApps();
                }
            }
        }
    }

    public static synchronized void register(Context context, HomeKeyListener listener) {
        if (instance == null) {
            instance = new HomeKeyReceiver();
        }
        listeners.add(listener);
        HashSet<HomeKeyListener> set = contextListeners.get(context);
        if (set == null) {
            set = new HashSet<>();
            contextListeners.put(context, set);
        }
        set.add(listener);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(instance, filter);
    }

    public static synchronized void unregister(Context context, HomeKeyListener listener) {
        HashSet<HomeKeyListener> set = contextListeners.get(context);
        if (set != null) {
            set.remove(listener);
        }
        // An unknown Context is treated the same as one whose last listener was just removed.
        if (set == null || set.isEmpty()) {
            contextListeners.remove(context);
        }
        if (instance != null && (set == null || set.isEmpty())) {
            try {
                context.unregisterReceiver(instance);
            } catch (Exception ignored) {}
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            instance = null;
        }
    }
}
