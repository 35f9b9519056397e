/*
 * Computes the size of one directory entry on a pool thread and writes it into a pending
 * ProgressBean. insertEntry increments owner.pendingOps before submitting this task, and run
 * decrements it in finally on every path, including the early return and any Throwable. That lets
 * PendingScanTask's awaitPendingOps wait until every directory size has been filled in.
 */
package com.dorrorex.transport;

import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;

final class DirSizeTask implements Runnable {
    final TransferManager3 owner;
    final ProgressBean bean;

    DirSizeTask(TransferManager3 owner, ProgressBean bean) {
        this.owner = owner;
        this.bean = bean;
    }

    @Override
    public final void run() {
        try {
            String path = bean.filePath;

            TransportBean computed = null;
            // A blank path, a missing path or a path that is not a directory leaves computed null,
            // so the bean keeps the zero size that insertEntry gave it.
            if (!StringUtils.isBlank(path)) {
                File dir = new File(path);
                if (dir.exists() && dir.isDirectory()) {
                    computed = new TransportBean();
                    computed.nameKey = dir.getName();
                    TransferIntents.accumulateFolderInfo(dir, computed);
                }
            }

            if (computed == null) {
                return;
            }

            bean.fileSize = computed.fileSize;
            // sequence takes the count gathered by accumulateFolderInfo, and fileSizeText is
            // formatted from the new size so that lists show it at once.
            bean.sequence = computed.sequence;
            bean.fileSizeText = FileUtils.formatSize(bean.fileSize);

            // Trigger refresh (throttled to 500ms)
            TransferManager3.refreshIfDue(owner);
        } catch (Throwable t) {
            // pendingOps is released in finally
        } finally {
            TransferManager3.releasePendingOp(owner);
        }
    }
}
