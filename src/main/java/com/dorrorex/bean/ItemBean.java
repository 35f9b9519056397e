/*
 * Transport bean keyed by both itemId and taskId for the queue check and removal. refresh leaves
 * taskId as assigned rather than rehashing it as the base class does.
 */
package com.dorrorex.bean;

import com.dorrorex.transport.TransferManager3;

public final class ItemBean extends TransportBean {
    public int itemId;

    @Override
    public final void refresh() {
        // Keeps the assigned taskId.
    }

    @Override
    public final boolean isInTransport() {
        return TransferManager3.getInstance().containsQueued(itemId)
                || TransferManager3.getInstance().containsQueued(taskId);
    }

    @Override
    public final void removeFromTransport() {
        TransferManager3.getInstance().removeQueuedTask(itemId);
        TransferManager3.getInstance().removeQueuedTask(taskId);
    }
}
