/*
 * Video category group whose identity is computed once in the constructor and cached in rawId. The
 * hash combines the fixed type 2 with categoryType and name, and FileTransportBean reuses
 * videoHash for its taskId.
 */
package com.dorrorex.bean;

import com.dorrorex.transport.TransferManager3;

import java.util.ArrayList;

public final class VideoCategoryBean extends BeanGroup {

    public VideoCategoryBean(final int categoryType, final String name) {
        this(categoryType, name, name);
    }

    public VideoCategoryBean(final int categoryType, final String name, final String path) {
        this.nameKey = name;
        this.fileType = 4;
        this.isCategory = true;
        this.categoryId = 2;

        this.filePath = path;
        this.categoryType = categoryType;

        this.children = new ArrayList<>();
        this.isVisible = true;
        this.sequence = 0;

        // Fills the rawId cache; -1 is the unset mark.
        getHashCode();
    }

    @Override
    public final int getHashCode() {
        if (this.rawId == -1) {
            this.rawId = videoHash(2, this.categoryType, this.nameKey);
        }
        return this.rawId;
    }

    public static int videoHash(final int type, final int categoryType, final String name) {
        // Example: type 2, categoryType 1 and name "Movies" hash "VideoCategoryBean21Movies".
        return ("VideoCategoryBean" + type + categoryType + name).hashCode();
    }

    @Override
    public final boolean isInTransport() {
        return TransferManager3.getInstance().containsQueued(taskId);
    }
}
