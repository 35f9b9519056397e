/*
 * Lets FileSourceManager.stopWatching be handed to an executor or handler as a Runnable.
 */
package com.dorrorex.filesource;

public final class StopWatchingRunnable implements Runnable {

    final FileSourceManager manager;

    public StopWatchingRunnable(FileSourceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        FileSourceManager.stopWatching(manager);
    }
}
