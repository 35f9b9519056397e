/*
 * Picture bean whose category rows hash by name and type, while other rows hash their path. Queue
 * state is looked up by picTaskId and taskId.
 */
package com.dorrorex.bean;

import com.dorrorex.transport.TransferManager3;

public final class PicCategoryBean extends TransportBean {
    /**
     * These are not final, so the hash methods read whatever values they hold at call time.
     */
    public static int PIC_TYPE = 25;
    public static int DEFAULT_TYPE = 24;

    public int picFlag;
    public int picCount;

    public String picCategoryId;
    public int picTaskId;

    public String picName;
    public String picKey;

    @Override
    public final int getHashCode() {
        if (this.fileType == 4 && this.isCategory) {
            if (this.categoryType == PicCategoryBean.DEFAULT_TYPE) {
                return picHash(this.nameKey, PicCategoryBean.DEFAULT_TYPE);
            }

            // Other categories append rawId to the name; for example, nameKey "Camera" with rawId
            // 7 hashes "Pic CategoryId Camera7:25".
            return picHash(this.nameKey + this.rawId, PicCategoryBean.PIC_TYPE);
        }

        return super.getHashCode();
    }

    public final void computeTaskId() {
        // Uses picKey, not nameKey, together with PIC_TYPE.
        this.taskId = picHash(this.picKey, PicCategoryBean.PIC_TYPE);
    }

    public static int picHash(String name, int categoryType) {
        return ("Pic CategoryId " + name + ":" + categoryType).hashCode();
    }

    @Override
    public final boolean isInTransport() {
        if (this.fileType == 4 && this.isCategory) {
            return false;
        }

        // A picTaskId of 0 means unset and is not looked up.
        if (this.picTaskId != 0) {
            if (TransferManager3.getInstance().containsQueued(this.picTaskId)) {
                return true;
            }
        }

        return TransferManager3.getInstance().containsQueued(this.taskId);
    }

    @Override
    public final void removeFromTransport() {
        TransferManager3.getInstance().removeQueuedTask(this.picTaskId);
        TransferManager3.getInstance().removeQueuedTask(this.taskId);
    }
}
