/*
 * Runnable that asks the wrapper's FileSourceManager to watch the given paths recursively. The
 * request is dropped if watching has not started.
 */
package com.dorrorex.filesource;

import java.util.List;

public final class ScanPathsRunnable implements Runnable {

    final ShareMonitorWrapper shareMonitor;
    final List paths;
    final boolean recursive;

    public ScanPathsRunnable(ShareMonitorWrapper shareMonitor, List paths) {
        this.shareMonitor = shareMonitor;
        this.paths = paths;
        this.recursive = true;
    }

    @Override
    public final void run() {
        shareMonitor.sourceManager.scanPaths(paths, recursive);
    }
}
