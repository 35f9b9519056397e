/*
 * Holds one static, process-wide list of permission listeners and passes calls to them.
 * dispatchRequest hands an Activity to every registered listener, and dispatchResult hands every
 * listener each result, so each listener must check the request code itself. The list is a
 * CopyOnWriteArrayList, so a listener can unregister itself during a dispatch while the loop goes
 * on over the snapshot it started with.
 */
package com.dorrorex.permission;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered PermissionListeners and dispatches to them.
 */

public final class PermissionDispatcher {
    private static CopyOnWriteArrayList<PermissionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * register a listener
     */
    public static void register(PermissionListener listener) {
        // A listener already in the list, compared with equals, is not added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(PermissionListener listener) {
        listeners.remove(listener);
    }

    public static void dispatchRequest(Activity activity) {
        if (listeners.size() > 0) {
            for (PermissionListener listener : listeners) {
                listener.requestPendingPermissions(activity);
            }
        }
    }

    public static void purgeListeners() {
        if (listeners != null && listeners.size() > 0) {
            // walks the listeners without changing them
            for (PermissionListener listener : listeners) {
            }
        }
    }

    public static void dispatchResult(int requestCode, int[] grantResults) {
        if (listeners.size() > 0) {
            for (PermissionListener listener : listeners) {
                listener.onRequestPermissionsResult(requestCode, grantResults);
            }
        }
    }
}
