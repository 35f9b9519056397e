/*
 * Runs download tasks handed over by its scheduler's worker thread and passes every start,
 * progress, finish and failure event on to all registered transfer listeners. Each consumed task
 * gets a new executor, chosen by the class of its share record. The executor reports through an
 * inner listener that relays each event to the listener list. Cancelling finds a task by record id
 * in the per-user lists, marks it cancelled and drops it from the scheduler queue.
 */
package com.dravavel.shareit.api.download;

import com.dravavel.shareit.api.channel.TransferListener;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("unused")
public final class DownloadManager implements TaskConsumer {

    /**
     * Built with this manager as its consumer, so the scheduler's worker thread calls consume for
     * each queued task. The worker starts during field initialization.
     */
    public TaskScheduler scheduler = TaskScheduler.start(this);
    public Map<String, List<DownloadTask>> tasksByUser = new HashMap<>();
    /**
     * Copy-on-write, so listeners can be added or removed while a worker thread is looping over
     * them during a transfer.
     */
    public List<TransferListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public final void consume(Object object) {
        // Only DownloadTask objects are expected; anything else fails this cast, and the worker
        // thread swallows the exception.
        DownloadTask task = (DownloadTask) object;

        // The executor is picked by the record's runtime class; only item records are supported,
        // and other classes throw IllegalArgumentException.
        TaskExecutor executor = TaskExecutor.create(task.record.getClass());
        executor.execute(task, new TransferListener() {
            @Override
            public final void onStart(DownloadTask downloadTask) {
                for (TransferListener listener : listeners) {
                    // Each listener call is wrapped so that one throwing listener neither stops
                    // the others from being notified nor aborts the transfer.
                    try {
                        listener.onStart(downloadTask);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }

            @Override
            public final void onProgress(DownloadTask downloadTask, long progress, long total) {
                // Progress goes through the public notifyProgress, which applies the same
                // per-listener exception handling.
                notifyProgress(downloadTask, progress, total);
            }

            @Override
            public final void onFinished(DownloadTask downloadTask) {
                for (TransferListener listener : listeners) {
                    try {
                        listener.onFinished(downloadTask);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }

            @Override
            public final void onFailed(DownloadTask downloadTask, Exception e) {
                for (TransferListener listener : listeners) {
                    try {
                        listener.onFailed(downloadTask, e);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            }
        });
    }

    /**
     * Searches every user's list for the first task whose recordId matches; TextUtils.equals
     * treats two nulls as equal. The break only leaves the current user's list, so a matching task
     * in another user's list is cancelled too.
     */
    public final void cancelTask(String recordId) {
        Collection<List<DownloadTask>> tasksCollection = tasksByUser.values();
        for (List<DownloadTask> tasks : tasksCollection) {
            Iterator<DownloadTask> iter = tasks.iterator();
            while (iter.hasNext()) {
                DownloadTask task = iter.next();
                if (TextUtils.equals(recordId, task.recordId)) {
                    // Removing through the iterator avoids ConcurrentModificationException on the
                    // list being walked. cancel sets the flag that the worker and the executor's
                    // read loop check, and the scheduler drops the task if it is still queued.
                    iter.remove();
                    task.cancel();
                    scheduler.remove(task);
                    break;
                }
            }
        }
    }

    public final void notifyProgress(DownloadTask task, long progress, long total) {
        for (TransferListener listener : listeners) {
            try {
                listener.onProgress(task, progress, total);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }


}
