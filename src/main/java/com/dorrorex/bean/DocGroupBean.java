/*
 * Carries three titles whose ids refresh derives with the MusicCategoryBean scheme. The queue
 * check and removal work on these three ids and ignore taskId.
 */
package com.dorrorex.bean;

import com.dorrorex.transport.TransferManager3;

public final class DocGroupBean extends TransportBean {
    public String titleA;
    public String titleB;
    public String titleC;
    public String subtitle;

    public int idA, idB, idC;
    public int groupCount;

    @Override
    public final void refresh() {
        // idA equals getHashCode of a MusicCategoryBean with musicType 1 and nameKey titleA, and
        // types 2 and 3 pair the same way with idB and idC.
        this.idA = MusicCategoryBean.musicHash(1, titleA);
        this.idB = MusicCategoryBean.musicHash(2, titleB);
        this.idC = MusicCategoryBean.musicHash(3, titleC);
    }

    @Override
    public final boolean isInTransport() {
        if (TransferManager3.getInstance().containsQueued(idA)) {
            return true;
        }
        if (TransferManager3.getInstance().containsQueued(idB)) {
            return true;
        }
        return TransferManager3.getInstance().containsQueued(idC);
    }

    @Override
    public final void removeFromTransport() {
        TransferManager3.getInstance().removeQueuedTask(idA);
        TransferManager3.getInstance().removeQueuedTask(idB);
        TransferManager3.getInstance().removeQueuedTask(idC);
    }
}
