/*
 * Tells the owner's visibility listeners false; updateTotals posts it to the main thread after
 * recomputing the pending totals.
 */
package com.dorrorex.transport;

final class NotifyTask implements Runnable {
    final TransferManager3 owner;

    NotifyTask(TransferManager3 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.notifyConnectionChanged(false);
    }
}
