/*
 * Throttles progress notices: forced dispatches notify at once, and others join a shared set that
 * is flushed to DownloadTaskNotifier at most once per second.
 */
package com.dorrorex.network.download.task;

import com.dorrorex.network.download.callback.DownloadTaskNotifier;
import com.dorrorex.network.download.database.entity.DownloadTask;

import java.util.concurrent.CopyOnWriteArraySet;

final class ProgressDispatcher {

    private static CopyOnWriteArraySet<DownloadTask> pendingRecords = new CopyOnWriteArraySet<>();
    private static volatile long lastFlushTime = 0;

    public static void dispatch(DownloadTask task, boolean force) {
        if (force) {
            DownloadTaskNotifier.notifyProgress(task);
            return;
        }

        // collect pending updates, flushed at most once per second
        pendingRecords.add(task);

        long interval = 1000;
        // The first call always flushes because lastFlushTime starts at 0.
        boolean shouldFlush = lastFlushTime == 0
                || System.currentTimeMillis() - lastFlushTime >= interval;
        if (shouldFlush) {
            for (DownloadTask record : pendingRecords) {
                // A successful remove means this caller owns the record, so two threads flushing
                // at once do not notify it twice.
                if (pendingRecords.remove(record)) {
                    DownloadTaskNotifier.notifyProgress(record);
                }
            }
            lastFlushTime = System.currentTimeMillis();
        }
    }
}
