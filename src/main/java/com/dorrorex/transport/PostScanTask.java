/*
 * On the main thread, reports state types 0 and 5 with key 0 and no task, then tells visibility
 * listeners true.
 */
package com.dorrorex.transport;

final class PostScanTask implements Runnable {
    final PendingScanTask pending;

    PostScanTask(PendingScanTask pending) {
        this.pending = pending;
    }

    @Override
    public final void run() {
        pending.owner.notifyStateChanged(0, 0, null, false);
        pending.owner.notifyStateChanged(5, 0, null, false);
        pending.owner.notifyConnectionChanged(true);
    }
}
