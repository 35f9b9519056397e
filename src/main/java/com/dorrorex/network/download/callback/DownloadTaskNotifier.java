/*
 * Routes download task state and progress events to one listener per task id, kept in a static
 * concurrent map. register replaces any earlier listener for the same id. notifyStateChanged
 * passes each state to the listener, then drops it for states 2, 3 and 4, so later events for that
 * id reach no one until it is registered again; notifyProgress only forwards the two sizes.
 */
package com.dorrorex.network.download.callback;

import com.dorrorex.network.download.database.entity.DownloadTask;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于任务进度通知
 */
public final class DownloadTaskNotifier {
    // 任务监听表，以任务id为键
    private static ConcurrentHashMap<Long, TaskListener> listeners = new ConcurrentHashMap<>();

    public static void register(long id, TaskListener listener) {
        listeners.put(id, listener);
    }

    public static void notifyStateChanged(DownloadTask downloadTask, int state) {
        TaskListener listener = listeners.get(downloadTask.id);
        if (listener != null) {
            listener.onStateChanged(state, downloadTask);
            if (state == 4 || state == 3 || state == 2) {
                listeners.remove(downloadTask.id);
            }
        }
    }

    public static void notifyProgress(DownloadTask downloadTask) {
        final TaskListener listener = listeners.get(downloadTask.id);
        if (listener != null) {
            listener.onProgress2(downloadTask.downloadSize, downloadTask.totalSize);
        }
    }
}
