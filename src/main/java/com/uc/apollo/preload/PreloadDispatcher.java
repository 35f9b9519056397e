/*
 * Forwards preload calls to a bound IMediaPlayerService, queuing them as Runnables while none is
 * bound and replaying the queue once setService supplies one. Listeners are wrapped in
 * Remote*Bridge objects before crossing the Binder boundary. A RemoteException from the service is
 * caught and dropped, so a failed call has no effect and is not retried. getOption is never
 * queued, since it must answer at once.
 */
package com.uc.apollo.preload;

import android.os.RemoteException;

import com.uc.apollo.media.service.IMediaPlayerService;

import java.util.ArrayList;
import java.util.Map;

public final class PreloadDispatcher {

    private static IMediaPlayerService service;

    /**
     * Holds calls made while service is null, in call order; for example add("a") then
     * setOption("k","v") made before binding are replayed as add, then setOption.
     */
    private static ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

    /**
     * The new service is stored before the queue runs, so any dispatcher call a task makes goes
     * straight to the service instead of being queued again; the queue is emptied afterwards.
     */
    public static void setService(IMediaPlayerService s) {
        service = s;
        for (Runnable r : pendingTasks) {
            r.run();
        }
        pendingTasks.clear();
    }

    /**
     * After this, calls queue again until the next setService.
     */
    public static void clearService() {
        service = null;
    }

    public static void add(String uniqueKey, String url, Map<String, String> optionMap, PreloadListener listener) {
        // Reading the field once means the null check and the call use the same reference even if
        // clearService runs in between.
        IMediaPlayerService s = service;
        if (s != null) {
            try {
                RemotePreloadListenerBridge bridge = new RemotePreloadListenerBridge(listener);
                s.addPreload(uniqueKey, url, optionMap, bridge);
            } catch (RemoteException ignored) {
            }
        } else {
            PendingAddTask task = new PendingAddTask(uniqueKey, url, optionMap, listener);
            pendingTasks.add(task);
        }
    }

    public static void remove(String uniqueKey) {
        IMediaPlayerService s = service;
        if (s != null) {
            try {
                s.removePreload(uniqueKey);
            } catch (RemoteException ignored) {
            }
        } else {
            PendingRemoveTask task = new PendingRemoveTask(uniqueKey);
            pendingTasks.add(task);
        }
    }

    public static void setOption(String key, String value) {
        IMediaPlayerService s = service;
        if (s != null) {
            try {
                s.setPreloadOption(key, value);
            } catch (RemoteException ignored) {
            }
        } else {
            PendingSetOptionTask task = new PendingSetOptionTask(key, value);
            pendingTasks.add(task);
        }
    }

    public static String getOption(String key) {
        IMediaPlayerService s = service;
        // Stays "" when unbound or when the remote call throws.
        String result = "";
        if (s != null) {
            try {
                result = s.getPreloadOption(key);
            } catch (RemoteException ignored) {
            }
        }
        return result;
    }

    public static void setPriority(String uniqueKey, int priority) {
        IMediaPlayerService s = service;
        if (s != null) {
            try {
                s.setPreloadPriority(uniqueKey, priority);
            } catch (RemoteException e) {
            }
        } else {
            PendingSetPriorityTask task = new PendingSetPriorityTask(uniqueKey, priority);
            pendingTasks.add(task);
        }
    }

    public static void setStatisticUploadListener(StatisticUploadListener listener) {
        IMediaPlayerService s = service;
        if (s != null) {
            try {
                RemoteStatisticUploadListenerBridge bridge = new RemoteStatisticUploadListenerBridge(listener);
                s.setPreloadStatisticUploadListener(bridge);
            } catch (RemoteException ignored) {
            }
        } else {
            PendingSetStatisticUploadListenerTask task = new PendingSetStatisticUploadListenerTask(listener);
            pendingTasks.add(task);
        }
    }

}
