/*
 * Document category group identified by categoryType2 and nameKey instead of the file path.
 * ApkBean derives its ids with the same docHash scheme.
 */
package com.dorrorex.bean;

import com.dorrorex.transport.TransferManager3;

public final class DocCategoryBean extends BeanGroup {

    public int categoryType2;

    public static int docHash(final int categoryType, final String path) {
        return ("DocCategoryBean" + categoryType + path).hashCode();
    }

    @Override
    public final boolean isInTransport() {
        return TransferManager3.getInstance().containsQueued(taskId);
    }

    @Override
    public final int getHashCode() {
        return docHash(categoryType2, nameKey);
    }
}
