/*
 * Turns the pending selection into send tasks on a worker thread, posted there by startSending. It
 * takes every pending entry, waits until background directory sizing has finished, and builds a
 * FileBean for each eligible entry. It then moves those entries into sendTasks, the database and
 * activeTasks. Depending on TransferManager.canSendBytes(2L), it either dispatches entries one by
 * one or sends them together through ShareManager or a file list message. It finishes by storing
 * the session's byte total and posting PostScanTask to the main thread.
 */
package com.dorrorex.transport;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.manager.ShareManager;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class PendingScanTask implements Runnable {
    final TransferManager3 owner;
    final int afCode;

    PendingScanTask(TransferManager3 owner) {
        this.owner = owner;
        this.afCode = 1;
    }

    @Override
    public final void run() {
        DeviceInfo peer = TransferManager.getInstance().connectedPeer;
        if (peer == null) return;

        // Step 1: resolve pending and take tasks
        Map<Integer, ProgressBean> taskMap = TransferManager3.takeAllTasks(owner, afCode);

        // Step 2: wait for concurrent DirSizeTasks to finish before reading tasks below
        TransferManager3.awaitPendingOps(owner);

        // One millisecond timestamp is the session key. It becomes each moved task's title, the
        // pendingMessages key and the sessionTotals key.
        String key = String.valueOf(System.currentTimeMillis());
        Iterator<ProgressBean> iterator = taskMap.values().iterator();
        ArrayList<FileBean> fileBeans = new ArrayList<>();
        DeviceInfo deviceInfo = peer;
        // Entries of fileType 4 are left out of both loops when the peer's features do not
        // intersect 4L; the second loop repeats this check as allowSubPath.
        boolean canReceive = BitUtil.intersects(deviceInfo.features, 4L);

        while (iterator.hasNext()) {
            ProgressBean task = iterator.next();

            // A fileType 6 entry is first resolved to a local file. On success its path and size
            // are replaced, and a share event is logged under shareKey, or under nameKey when
            // shareKey is null.
            if (task.fileType == 6) {
                File localFile = TransferIntents.resolve(task);
                if (localFile != null) {
                    task.filePath = localFile.getAbsolutePath();
                    task.fileSize = localFile.length();
                    task.fileSizeText = FileUtils.formatSize(task.fileSize);
                    WaLog.Builder logBuilder = new WaLog.Builder();
                    logBuilder.logType = "event";
                    logBuilder.module = "share";
                    logBuilder.action = "sendWOk";
                    logBuilder.addParam("ksWh", task.shareKey == null ? task.nameKey : task.shareKey)
                            .send();
                }
            }

            // Entries without a path, cancelled when taken, or disabled get no FileBean. The
            // second loop skips them too, so they stay in taskMap and are dropped with it.
            if (task.filePath == null || task.cancelled || !task.isEnabled) {
                continue;
            }

            FileBean fileBean = new FileBean();
            fileBean.fileId = task.hashId;
            if (task.fileType == 4) {
                if (!canReceive) continue;

                // These entries also carry sequence, categoryId and isCategory in widthValue,
                // statusCode and isHidden, the same fields that registerTasks reads on the
                // receiving side.
                fileBean.fileName = task.nameKey;
                fileBean.widthValue = task.sequence;
                fileBean.statusCode = task.categoryId;
                fileBean.isHidden = task.isCategory;
            } else {
                fileBean.fileName = FileUtils.appendExtension(task.nameKey, task.filePath);
            }

            fileBean.fileSizeValue = task.fileSize;
            fileBean.fileKind = task.fileType;
            fileBean.filePathValue = task.filePath;
            fileBean.ratio = task.progressRatio;
            fileBean.checksumValue = task.modifyTime;
            if (fileBean.iconPath == null && deviceInfo != null) {
                fileBean.iconPath = deviceInfo.utdid;
            }
            fileBean.subCount = task.subCount;
            fileBean.viewType = task.viewType;
            fileBeans.add(fileBean);
        }

        // Step 3: send or queue
        Iterator<ProgressBean> iterator1 = taskMap.values().iterator();
        // When canSendBytes(2L) is true, the FileBeans move to fileList for one batched send.
        // Otherwise fileBeans stays set for the first dispatchTask call.
        boolean deviceCanRecv = TransferManager.getInstance().canSendBytes(2L);
        List<ProgressBean> sendList = new ArrayList<>();
        ArrayList<FileBean> fileList = null;
        if (deviceCanRecv) {
            fileList = fileBeans;
            fileBeans = null;
        }

        boolean allowSubPath = BitUtil.intersects(peer.features, 4L);
        long sortKey = System.currentTimeMillis();
        boolean isAllInOne = !"AllInOne Share".equals(TransferManager.getInstance().getLocalName());
        if (isAllInOne) {
            sortKey += (long) taskMap.size();
        }
        long totalSize = 0L;

        while ((iterator1.hasNext())) {
            ProgressBean task = iterator1.next();
            if (StringUtils.isBlank(task.filePath)) continue;
            if (task.fileType == 4 && !allowSubPath) continue;
            if (task.cancelled || !task.isEnabled) continue;

            task.title = key;
            // Only the first dispatched task receives the FileBean list. fileBeans is nulled after
            // that call, so later dispatchTask calls get null.
            if (!deviceCanRecv) {
                TransferManager.getInstance().dispatchTask(task, fileBeans);
                fileBeans = null;
            } else {
                sendList.add(task);
            }

            totalSize += task.fileSize;
            if (task.digest == null && peer != null) {
                task.digest = peer.utdid;
            }

            owner.sendTasks.put(task.hashId, task);
            iterator1.remove();

            // A task that already has a sortKey keeps it. Example with three new tasks and now =
            // 1000: under any local name other than the fixed one, keys run 1003, 1002, 1001;
            // under that name they run 1000, 1001, 1002. The descending comparator therefore lists
            // them in HashMap iteration order in the first case and reversed in the second.
            if (task.sortKey == 0) {
                if (isAllInOne) {
                    task.sortKey = sortKey;
                    sortKey -= 1;
                } else {
                    task.sortKey = sortKey;
                    sortKey += 1;
                }
            }
            RecordDbManager.getInstance().addTransfer(task);
            owner.putActiveTask(task);
        }

        owner.totalSize = 0L;
        owner.fileCount = 0;
        // In batched mode a connected ShareManager receives the task list. Otherwise the tasks
        // wait in pendingMessages under the session key, and the FileBeans go out as a file list
        // message carrying the user's avatar key.
        if (deviceCanRecv) {
            if (ShareManager.Holder.INSTANCE.isConnected()) {
                ShareManager.Holder.INSTANCE.sendFiles(sendList);
            } else {
                TransportManager.getInstance().pendingMessages.put(key, sendList);
                TransferManager3.sendFileList(fileList, key, TransferManager.getInstance().getUserInfo().avatarKey);
            }
        }

        // getTotalSize reads this map by sendSessionKey as soon as it holds any entry, instead of
        // summing sendTasks.
        owner.sessionTotals.put(key, totalSize);
        ThreadPools.postToMain(new PostScanTask(this));
    }
}
