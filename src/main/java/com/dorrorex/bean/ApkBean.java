/*
 * Links an APK entry to the transfer queue through two ids. refresh derives apkId from the path
 * and taskId from the name, and both the queue check and removal use that pair.
 */
package com.dorrorex.bean;

import com.dorrorex.transport.TransferManager3;

public final class ApkBean extends TransportBean {

    public int apkId;
    public String apkName;
    public String apkPath;

    @Override
    public final void refresh() {
        // This uses the same string scheme as DocCategoryBean.docHash, so apkId equals the hash of
        // a DocCategoryBean whose categoryType2 is 0 and whose nameKey is this path.
        apkId = DocCategoryBean.docHash(0, apkPath);
        taskId = DocCategoryBean.docHash(1, apkName);
    }

    @Override
    public final boolean isInTransport() {
        if (TransferManager3.getInstance().containsQueued(apkId)) {
            return true;
        }

        return TransferManager3.getInstance().containsQueued(taskId);
    }

    @Override
    public final void removeFromTransport() {
        TransferManager3.getInstance().removeQueuedTask(apkId);
        TransferManager3.getInstance().removeQueuedTask(taskId);
    }
}
