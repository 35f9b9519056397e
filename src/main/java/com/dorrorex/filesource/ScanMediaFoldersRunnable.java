/*
 * Queries every media folder on the thread running this task. It then queues startWatching on the
 * manager's single-thread executor, passing the wrapper as the listener. Finally it asks for those
 * folders to be watched non-recursively.
 */
package com.dorrorex.filesource;

import android.content.Context;

import java.util.List;

public final class ScanMediaFoldersRunnable implements Runnable {
    final ShareMonitorWrapper shareMonitor;
    final Context context;

    public ScanMediaFoldersRunnable(ShareMonitorWrapper shareMonitor, Context context) {
        this.shareMonitor = shareMonitor;
        this.context = context;
    }

    @Override
    public final void run() {
        final FileSourceManager sourceManager = shareMonitor.sourceManager;
        final Context context = this.context;
        // Queried before anything is queued, so the executor is not held up by these provider
        // queries.
        List allMediaFolders = ShareMonitorWrapper.getAllMediaFolders();
        final ShareMonitorWrapper shareMonitor = this.shareMonitor;
        sourceManager.executor.execute(new Runnable() {
            @Override
            public final void run() {
                FileSourceManager.startWatching(sourceManager, context, shareMonitor);
            }
        });
        // The folders that hold indexed files are watched too, after the start above.
        sourceManager.scanPaths(allMediaFolders, false);
    }
}
