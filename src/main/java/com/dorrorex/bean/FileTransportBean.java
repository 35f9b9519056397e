/*
 * Transport bean for media entries that tracks audio and video ids besides taskId. For category
 * rows, the hash is one of these ids, chosen by categoryType.
 */
package com.dorrorex.bean;

import com.dorrorex.transport.TransferManager3;

public final class FileTransportBean extends TransportBean {

    public int audioId, videoId;

    @Override
    public final boolean isInTransport() {
        // Category rows are never reported as queued, and a taskId of -1 skips the first lookup.
        if (this.fileType == 4 && this.isCategory) {
            return false;
        }
        if (this.taskId != -1
                && TransferManager3.getInstance().containsQueued(this.taskId)) {
            return true;
        }

        return TransferManager3.getInstance().containsQueued(audioId)
                || TransferManager3.getInstance().containsQueued(videoId)
                || TransferManager3.getInstance().containsQueued(taskId);
    }

    @Override
    public final void removeFromTransport() {
        TransferManager3.getInstance().removeQueuedTask(this.audioId);
        TransferManager3.getInstance().removeQueuedTask(this.videoId);
        TransferManager3.getInstance().removeQueuedTask(this.taskId);
    }

    @Override
    public final void refresh() {
        // Example: fileType 2 with salt "s" hashes "VideoCategoryBean23s" through videoHash.
        this.taskId = VideoCategoryBean.videoHash(fileType, 3, this.salt);
    }

    public String photoId, docId;

    @Override
    public final int getHashCode() {
        // categoryType 1 maps to videoId, 2 to audioId and 3 to taskId; other rows fall back to
        // the filePath hash.
        if (fileType == 4 && this.isCategory) {
            switch (categoryType) {
                case 1:
                    return this.videoId;
                case 2:
                    return this.audioId;
                case 3:
                    return this.taskId;
            }
        }

        return super.getHashCode();
    }
}
