/*
 * Builds an archive category group whose identity is a name-based hash. The hash is computed once
 * in the constructor and cached in rawId, and the queue check uses only taskId.
 */
package com.dorrorex.bean;

import com.dorrorex.transport.TransferManager3;

import java.util.ArrayList;

public final class ArchiveCategoryBean extends BeanGroup {

    /**
     * The name doubles as the file path.
     */
    public ArchiveCategoryBean(final int categoryType, final String name) {
        this(categoryType, name, name);
    }

    private ArchiveCategoryBean(final int categoryType, final String name, final String filePath) {
        this.nameKey = name;
        this.fileType = 4;
        this.isCategory = true;
        this.categoryId = 14;

        this.filePath = filePath;
        this.categoryType = categoryType;

        this.children = new ArrayList<>();
        this.isVisible = true;
        this.sequence = 0;

        // Called for its side effect: it fills the rawId cache so later calls skip rehashing.
        getHashCode();
    }

    @Override
    public final int getHashCode() {
        // -1 is the unset mark set by TransportBean's constructor.
        if (this.rawId == -1) {
            this.rawId = archiveHash(this.categoryType, this.nameKey);
        }
        return this.rawId;
    }

    private static int archiveHash(int categoryType, String name) {
        // Example: categoryType 3 with name "zip" hashes "archiveCategoryBean143zip".
        return ("archiveCategoryBean14" + categoryType + name).hashCode();
    }

    @Override
    public final boolean isInTransport() {
        return TransferManager3.getInstance().containsQueued(taskId);
    }
}
