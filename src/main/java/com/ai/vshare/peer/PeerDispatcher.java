/*
 * Keeps process-wide registries for two kinds of listener, device events and refresh signals, and
 * fans each call out synchronously on the caller's thread. Both registries are static
 * copy-on-write lists, so a dispatch loop walks a snapshot: listeners added or removed while it
 * runs take effect only on the next dispatch.
 */
package com.ai.vshare.peer;

import com.ai.vshare.d.model.DeviceEvent;
import com.ai.vshare.peer.callback.PeerInfoListener;
import com.ai.vshare.peer.callback.RefreshListener;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PeerDispatcher {

    private static final CopyOnWriteArrayList<PeerInfoListener> infoListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<RefreshListener> refreshListeners = new CopyOnWriteArrayList<>();

    /**
     * A listener that is already registered is not added again, so it is called at most once per
     * dispatch.
     */
    public static void addInfoListener(PeerInfoListener listener) {
        if (!infoListeners.contains(listener)) {
            infoListeners.add(listener);
        }
    }

    public static void removeInfoListener(PeerInfoListener listener) {
        infoListeners.remove(listener);
    }

    public static void dispatchDeviceEvent(DeviceEvent event) {
        if (infoListeners.size() > 0) {
            for (PeerInfoListener listener : infoListeners) {
                listener.onDeviceEvent(event);
            }
        }
    }

    public static void addRefreshListener(RefreshListener listener) {
        if (!refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    public static void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    public static void notifyRefresh() {
        if (refreshListeners.size() > 0) {
            for (RefreshListener listener : refreshListeners) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Empties both registries together, so later dispatches reach no one until listeners register
     * again.
     */
    public static void clearListeners() {
        infoListeners.clear();
        refreshListeners.clear();
    }
}
