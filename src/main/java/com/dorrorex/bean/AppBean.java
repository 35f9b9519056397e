/*
 * Extends the transport bean for apps. Category rows of types 25 to 28 get a name-based hash and
 * other rows fall back to the path hash. Queue membership is tested against the task id and up to
 * three app ids, where zero means unset.
 */
package com.dorrorex.bean;

import com.dorrorex.transport.TransferManager3;

public final class AppBean extends TransportBean {
    public boolean isSystem;
    public boolean isInstalled;

    public long fileSize2;
    public long modifyTime2;
    public String versionName;
    public String packageName;

    public int appIdA, appIdB, appIdC;

    public int iconIndex;

    /** Linux uid of the installed app, for its storage stats. */
    public int uid;

    @Override
    public final int getHashCode() {
        // Only category rows (fileType 4 with isCategory) of types 25 to 28 hash by name. Any
        // other categoryType drops through to the filePath hash, which throws when filePath is
        // null.
        if (fileType == 4 && isCategory) {
            switch (this.categoryType) {
                case 25:
                    return categoryHash(this.nameKey, 25);
                case 26:
                    return categoryHash(this.nameKey, 26);
                case 27:
                    return categoryHash(this.nameKey, 27);
                case 28:
                    return categoryHash(this.nameKey, 28);
            }
        }

        return super.getHashCode();
    }

    private static int categoryHash(String splitName, int categoryType) {
        // Example: nameKey "Games" with type 26 hashes the string "App CategoryId Games:26".
        return ("App CategoryId " + splitName + ":" + categoryType).hashCode();
    }

    @Override
    public final boolean isInTransport() {
        // Category rows are never reported as queued.
        if (fileType == 4 && isCategory) {
            return false;
        }

        // A taskId of -1 means none was derived and an app id of 0 means unset, so neither is
        // looked up.
        if (taskId != -1
                && TransferManager3.getInstance().containsQueued(taskId)) {
            return true;
        }

        if (appIdA != 0 && TransferManager3.getInstance().containsQueued(appIdA)) {
            return true;
        }

        if (appIdB != 0 && TransferManager3.getInstance().containsQueued(appIdB)) {
            return true;
        }

        return appIdC != 0 && TransferManager3.getInstance().containsQueued(appIdC);
    }

    @Override
    public final void removeFromTransport() {
        TransferManager3.getInstance().removeQueuedTask(appIdA);
        TransferManager3.getInstance().removeQueuedTask(taskId);
        TransferManager3.getInstance().removeQueuedTask(appIdB);
        TransferManager3.getInstance().removeQueuedTask(appIdC);
    }
}
