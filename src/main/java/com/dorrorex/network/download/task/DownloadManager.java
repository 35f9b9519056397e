/*
 * Keeps one lazily created instance, built with double-checked locking on a volatile field, which
 * owns the DownloadScheduler; the static lookups go straight to DownloadDatabase and need no
 * instance.
 */
package com.dorrorex.network.download.task;

import com.dorrorex.network.download.database.DownloadDatabase;
import com.dorrorex.network.download.database.entity.DownloadTask;

import java.util.List;

public class DownloadManager {

    public DownloadScheduler scheduler;
    private static volatile DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                // Rechecked inside the lock so that two threads which both saw null create only
                // one instance.
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        scheduler = new DownloadScheduler();
    }

    public static List<DownloadTask> getAllTasks() {
        return DownloadDatabase.getCompletedTasks();
    }

    public static List<DownloadTask> getTasks(String url) {
        return DownloadDatabase.getTasksByUrl(url);
    }

}
