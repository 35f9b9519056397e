/*
 * Keeps all transfer tasks in one shared instance. Entries picked for sending wait in
 * pendingTasks, while running send and receive tasks live in sendTasks and receiveTasks keyed by
 * hashId. The FileTransferListener callbacks update a task's state and progress, persist it
 * through RecordDbManager, post notifications to the main thread and log start, success or failure
 * statistics. totalProgress and activeCount count only tasks whose title matches the current send
 * or receive session key. Adding and removing entries runs on the work pool, and the pendingOps
 * counter lets PendingScanTask wait for directory sizing started by insertEntry.
 */
package com.dorrorex.transport;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.ConnectionListener;
import com.dorrorex.callback.FileListListener;
import com.dorrorex.callback.FileTransferListener;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.stat.StatCodes;
import com.dorrorex.stat.StatEvents;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.manager.ShareManager;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 传输管理核心类，单例模式
 */
public final class TransferManager3 implements FileTransferListener {

    /**
     * Caches SingletonHolder.INSTANCE after the first getInstance call; the holder class is what
     * creates the single instance.
     */
    private static TransferManager3 instance;

    /**
     * Entries chosen for sending but not yet handed over, keyed by the getHashCode of the source
     * TransportBean. insertEntry adds to it, removeEntry removes from it, and takeAllTasks empties
     * it when PendingScanTask runs.
     */
    public ConcurrentHashMap<Integer, ProgressBean> pendingTasks = new ConcurrentHashMap<>();

    /**
     * Send tasks keyed by hashId. PendingScanTask fills it, and onFileStateChanged adds tasks for
     * unknown plain-file ids; the send-side callbacks look tasks up here.
     */
    public ConcurrentHashMap<Integer, ProgressBean> sendTasks = new ConcurrentHashMap<>();

    /**
     * Receive tasks keyed by hashId, created through addReceiveTask from incoming FileBeans.
     */
    public ConcurrentHashMap<Integer, ProgressBean> receiveTasks = new ConcurrentHashMap<>();

    /**
     * Total bytes announced per receive session key. onFileStateChanged writes it when a file list
     * with children arrives, and getTotalSize reads it.
     */
    HashMap<String, Long> sizeBySession = new HashMap<>();

    /**
     * Total bytes per send session key, written at the end of PendingScanTask. Once it holds any
     * entry, getTotalSize uses only the value for sendSessionKey.
     */
    HashMap<String, Long> sessionTotals = new HashMap<>();

    /**
     * Called on the main thread by notifyStateChanged; the set keeps registration order and holds
     * each listener once.
     */
    public LinkedHashSet<ConnectionListener> stateListeners = new LinkedHashSet<>();

    /**
     * Told of visibility changes by notifyConnectionChanged, on whatever thread calls it.
     */
    public LinkedHashSet<VisibilityListener> connectionListeners = new LinkedHashSet<>();

    public LinkedHashSet<FileListListener> listListeners = new LinkedHashSet<>();

    /**
     * Tasks in flight keyed by hashId. Tasks are added when they start or are registered, and
     * removed on completion, failure or state 5.
     */
    public SparseArray<ProgressBean> activeTasks = new SparseArray<>();

    /**
     * Percent from calcProgressPercent over current-session tasks, recomputed after the progress,
     * completion, failure and count callbacks.
     */
    public int totalProgress = 0;

    /**
     * Number of current-session tasks in state 2 or 3, recomputed by refreshActiveCount.
     */
    public int activeCount = 0;

    /**
     * Set from FileBean.mimeType on send callbacks; getMatchingTasks keeps the send tasks whose
     * title equals it.
     */
    private String sendSessionKey = "";

    /**
     * Set from FileBean.mimeType on receive callbacks; getMatchingTasks keeps the receive tasks
     * whose title equals it.
     */
    private String receiveSessionKey = "";

    /**
     * Defaults to 5,120,000 bytes. calcTotalProgress replaces it with the latest positive
     * writePosition, and onProgressChanged passes it to updatePosition.
     */
    public long sendChunkSize = 5 * 1000 * 1024;

    public long receiveChunkSize = 5 * 1000 * 1024;

    /**
     * Set by addFileEntry and addFileEntries. Cleared by startSending and resetState, and by
     * removeEntry once pendingTasks is empty.
     */
    public volatile boolean scanning = false;

    /**
     * Byte sum and count of pending entries whose cancelState is not cancelled, written by
     * updateTotals on worker threads.
     */
    public volatile long totalSize = 0;

    public volatile int fileCount = 0;

    /**
     * 同步锁，保证文件添加，扫描完成后再执行发送动作，防止发生，添加了若干文件，
     * 但是只发送了其中一部分的情况
     * <p>
     * 提交扫描任务，和提交文英添加任务，进行同步
     */
    final AtomicInteger pendingOps = new AtomicInteger(0);

    /**
     * Counts completions reported by onFileSelected; resetUpdateCount sets it back to zero.
     */
    private final AtomicInteger updateCount = new AtomicInteger(0);

    /**
     * 刷新节流控制
     */
    RefreshThrottle throttle = new RefreshThrottle();

    /**
     * Holder idiom: the JVM creates INSTANCE when this class is first initialized, and class
     * initialization runs once even with concurrent callers.
     */
    final static class SingletonHolder {
        public static final TransferManager3 INSTANCE = new TransferManager3();
    }

    private TransferManager3() {
    }

    /**
     * Both branches return SingletonHolder.INSTANCE, so an unsynchronized race here only stores
     * the same reference twice.
     */
    public static TransferManager3 getInstance() {
        if (instance == null) {
            instance = SingletonHolder.INSTANCE;
        }
        return instance;
    }

    // ------------------------------------------------------------------
    //  FileTransferListener callbacks
    // ------------------------------------------------------------------

    @Override
    public final void onFileStateChanged(boolean isSend, FileBean file, boolean moveToReceive) {
        // Folder entries (hasFlags) are keyed by file.flags and plain files by fileId.
        // onProgressChanged, onFileSelected and onFileFinished use the same rule.
        int taskKey = file.hasFlags() ? file.flags : file.fileId;
        ProgressBean task;
        if (isSend) {
            task = sendTasks.get(taskKey);
            // A folder whose task is unknown or already in state 5 is ignored. An unknown plain
            // file gets a new task built from the FileBean with hasHash 1.
            if (file.hasFlags()) {
                if (task == null || task.state == 5) return;
            } else if (task == null) {
                task = new ProgressBean();
                task.nameKey = file.fileName;
                task.digest = file.iconPath;
                task.filePath = file.filePathValue;
                task.hasHash = 1;
                task.retryIndex = file.retryCount;
                task.modifyTime = file.checksumValue;
                task.hashId = file.fileId;
                task.fileSize = file.fileSizeValue;
                task.fileType = file.fileKind;
                if (file.isMarked) {
                    task.viewType = 2;
                }
                sendTasks.put(task.hashId, task);
            }
            // digest always takes the sender's icon path, and sendSessionKey follows file.mimeType
            // so that getMatchingTasks counts this session.
            task.digest = file.iconPath;
            if (!StringUtils.contentEquals(this.sendSessionKey, file.mimeType)) {
                this.sendSessionKey = file.mimeType;
            }
        } else {
            task = receiveTasks.get(taskKey);
            if (file.hasFlags()) {
                if (task == null || task.state == 5) return;
                // A finished folder takes its final name and path from descValue and titleValue.
                if (file.isDone) {
                    task.nameKey = file.descValue;
                    task.filePath = file.titleValue;
                }
            } else {
                if (task == null) {
                    task = addReceiveTask(file);
                }
                // A plain file whose name changed gets the extension-stripped name and the new
                // path.
                if (!StringUtils.contentEquals(task.nameKey, file.fileName)) {
                    task.nameKey = FileUtils.stripExtension(file.fileName);
                    task.filePath = file.filePathValue;
                }
            }
            // Children are registered as receive tasks by registerTasks. List listeners hear of
            // them only when the total is positive and the session key is new. Example: children
            // of 100 and 300 bytes under key A while receiveSessionKey is B notify listeners,
            // switch the key to A and store 400 for A. A repeat under A registers again without
            // notifying.
            if (file.children != null && file.children.size() > 0) {
                long totalSize = registerTasks(file.children);
                task.title = file.mimeType;
                String sessionKey = file.mimeType;
                List<FileBean> children = file.children;
                if (totalSize > 0L && !StringUtils.contentEquals(sessionKey, this.receiveSessionKey)) {
                    for (FileListListener listener : listListeners) {
                        listener.onFileListLoaded(children);
                    }
                    this.receiveSessionKey = sessionKey;
                    sizeBySession.put(this.receiveSessionKey, totalSize);
                }
            }
            if (!StringUtils.contentEquals(this.receiveSessionKey, file.mimeType)) {
                this.receiveSessionKey = file.mimeType;
            }
        }
        // Both directions mark the task as state 2 and copy retryIndex and ratio.
        // file.durationValue is stamped with the current time, and onFileSelected's folder stat
        // measures from that field.
        task.state = 2;
        task.retryIndex = file.retryCount;
        task.progressRatio = file.ratio;
        file.durationValue = System.currentTimeMillis();
        if (file.hasFlags() && file.isDone) {
            task.stepCount = 0;
            task.errorCount = 0;
        }
        // Timing restarts for plain files and for finished folders. Folders start from bytesDone
        // and plain files from file.offset, and onFileSelected subtracts this offset when
        // computing speed.
        if ((file.hasFlags() && file.isDone) || !file.hasFlags()) {
            task.startTime = System.currentTimeMillis();
            if (file.hasFlags()) {
                task.startOffset = task.bytesDone;
            } else {
                task.startOffset = file.offset;
            }
        }
        // The task is registered and persisted before the notifications are posted.
        putActiveTask(task);
        RecordDbManager.getInstance().addTransfer(task);
        // A retried start (retryIndex above 0) also posts type 4 before the usual type 0.
        // isReceiver is always the inverse of isSend.
        if (task.retryIndex > 0 && ((file.hasFlags() && file.isDone) || !file.hasFlags())) {
            notifyStateChanged(4, taskKey, task, !isSend);
        }
        notifyStateChanged(0, taskKey, task, !isSend);
        // The start stat is sent for plain files not moved to receive, and for finished folders.
        // Only plain files report a path suffix.
        if ((!moveToReceive && !file.hasFlags()) || (file.hasFlags() && file.isDone)) {
            String categoryId = file.hasFlags() ? String.valueOf(task.categoryId) : "";
            String sequence = file.hasFlags() ? String.valueOf(task.sequence) : "";
            String safePath = getPathIfNeeded(task.filePath, !file.hasFlags());
            sendStartStat(isSend, categoryId, sequence, task.fileType, safePath,
                    task.fileSize, false, task.viewType);
        }
        // Folder entries not moved to receive also get a folder-level stat built from the
        // FileBean's own kind, path and size.
        if (!moveToReceive && file.hasFlags()) {
            String safePath = getPathIfNeeded(file.filePathValue, true);
            sendStartStat(isSend, "", "", file.fileKind, safePath,
                    file.fileSizeValue, true, task.viewType);
        }
    }

    /**
     * Reports one start event on two channels: a WaLog event with action s_start or r_start, then
     * StatLogger's send or receive start call. The folder flag goes to WaLog as "1" or an empty
     * string and to StatLogger as "1" or "0". deviceId is null when no peer is connected.
     */
    private static void sendStartStat(boolean isSend, String categoryId, String sequence,
                                       int fileType, String position, long fileSize, boolean isFolder, int source) {
        String folderStr = isFolder ? "1" : "";
        WaLog.Builder logBuilder = new WaLog.Builder();
        logBuilder.logType = "event";
        logBuilder.module = "linked";
        logBuilder.action = isSend ? "s_start" : "r_start";
        logBuilder.fileType = String.valueOf(fileType);
        logBuilder.folderType = categoryId;
        logBuilder.fileCount = sequence;
        WaLog.Builder paramBuilder = logBuilder
                .addParam("con_num", TransferManager.getInstance().sessionId)
                .setResourceType(position)
                .addParam("infolder", folderStr)
                .addParam("source", String.valueOf(source));
        paramBuilder.size = String.valueOf(fileSize);
        paramBuilder.send();

        DeviceInfo device = TransferManager.getInstance().connectedPeer;
        String deviceId = device == null ? null : device.utdid;
        String folderStatus = isFolder ? "1" : "0";
        if (isSend) {
            StatLogger.logSendStart(String.valueOf(source), deviceId, String.valueOf(fileType),
                    String.valueOf(fileSize), position, sequence, folderStatus,
                    TransferManager.getInstance().sessionId,
                    StatCodes.versionCode(CommonUtils.getHostCode()));
        } else {
            StatLogger.logReceiveStart(String.valueOf(source), deviceId, String.valueOf(fileType),
                    String.valueOf(fileSize), position, sequence, folderStatus,
                    TransferManager.getInstance().sessionId,
                    StatCodes.versionCode(CommonUtils.getHostCode()));
        }
    }

    /**
     * 批量注册接收任务
     */
    final long registerTasks(List<FileBean> fileList) {
        // A null or empty list returns 0 before any task is touched.
        if (fileList == null || fileList.size() <= 0) return 0L;

        long maxSortKey = System.currentTimeMillis();
        // Sort keys follow the same rule as in PendingScanTask: they count down from now plus the
        // list size under any local name other than the fixed one, and count up from now under it.
        boolean isAllInOne = !"AllInOne Share".equals(TransferManager.getInstance().getLocalName());
        if (isAllInOne) {
            maxSortKey += (long) fileList.size();
        }

        long totalSize = 0L;
        boolean typeChanged = false;

        // Every file's size is summed, including files that already have a task. New tasks start
        // in state 3.
        for (FileBean file : fileList) {
            totalSize += file.fileSizeValue;
            ProgressBean task = receiveTasks.get(file.fileId);
            if (task == null) {
                task = addReceiveTask(file);
                task.state = 3;
            }
            task.modifyTime = file.checksumValue;
            task.progressRatio = file.ratio;
            task.retryIndex = file.retryCount;
            // retryIndex 2 moves even an existing task back to state 3.
            if (task.retryIndex == 2) {
                task.state = 3;
            }
            task.fileSize = file.fileSizeValue;
            task.sequence = file.widthValue;
            task.categoryId = file.statusCode;
            task.isCategory = file.isHidden;
            task.isSelected = file.isHidden;
            // Only tasks without a sortKey get one, so a file announced again keeps its place in
            // the sorted lists.
            if (task.sortKey == 0) {
                if (isAllInOne) {
                    task.sortKey = maxSortKey;
                    maxSortKey -= 1;
                } else {
                    task.sortKey = maxSortKey;
                    maxSortKey += 1;
                }
            }
            task.viewType = file.viewType;
            RecordDbManager.getInstance().addTransfer(task);
            putActiveTask(task);
            // Any file of types 9 to 13 sets the flag, and EventBus is notified once after the
            // loop however many of these files matched.
            if (task.fileType == 9 || task.fileType == 10 || task.fileType == 11
                    || task.fileType == 12 || task.fileType == 13) {
                typeChanged = true;
            }
        }

        if (typeChanged) {
            EventBus.getInstance().notifyObjects();
        }
        return totalSize;
    }

    @Override
    public final void onProgressChanged(boolean isSend, FileBean file, float ratio) {
        // Tasks in state 5 return before anything is refreshed. An unknown key still refreshes
        // totals and posts type 0 with a null task.
        int taskKey = file.hasFlags() ? file.flags : file.fileId;
        ProgressBean task;

        if (isSend) {
            task = sendTasks.get(taskKey);
            if (task != null) {
                if (task.state == 5) return;
                task.state = 2;
                updateProgress(task, file, ratio);
                // updatePosition receives the chunk size that was current before refreshProgress
                // below updates it from this FileBean's writePosition.
                task.updatePosition(sendChunkSize);
            }
        } else {
            task = receiveTasks.get(taskKey);
            if (task != null) {
                if (task.state == 5) return;
                task.state = 2;
                updateProgress(task, file, ratio);
                task.updatePosition(receiveChunkSize);
            }
        }

        refreshProgress(isSend, file);
        refreshActiveCount();
        notifyStateChanged(0, taskKey, task, !isSend);
    }

    /**
     * Folders add the bytes reported in heightValue and clamp at fileSize, so progress holds the
     * completed fraction. For example, 3,000,000 of 4,000,000 bytes gives 0.75. Plain files take
     * the ratio passed in. With fileSize 0 the float division gives NaN instead of throwing.
     */
    private static void updateProgress(ProgressBean task, FileBean file, float rawRatio) {
        if (file.hasFlags()) {
            task.bytesDone += (long) file.heightValue;
            if (task.bytesDone > task.fileSize) {
                task.bytesDone = task.fileSize;
            }
            task.progress = (task.bytesDone * 1.0f) / task.fileSize;
        } else {
            task.progress = rawRatio;
        }
    }

    /**
     * A null task is ignored. Plain files and paused folders count as finished: progress 1.0, state
     * 0, and elapsed measured from startTime, or 0 if timing never started.
     */
    private static void markDone(ProgressBean task, FileBean file, boolean moveToReceive) {
        if (task != null) {
            boolean hasFlags = file.hasFlags();
            if ((hasFlags && file.isPaused) || !hasFlags) {
                task.progress = 1.0f;
                task.state = 0;
                task.elapsed = task.startTime > 0
                        ? System.currentTimeMillis() - task.startTime : 0L;
            }

            // A paused folder is filled to its totals. Otherwise, each child completion that is
            // neither moved to receive nor local adds one to stepCount and doneCount, and
            // doneCount is capped at sequence. Example: with sequence 3 and doneCount 3, doneCount
            // stays 3 while stepCount still grows.
            if (hasFlags) {
                if (file.isPaused) {
                    task.bytesDone = task.fileSize;
                    task.doneCount = task.sequence;
                } else {
                    if (!moveToReceive && !file.isLocal) {
                        task.stepCount += 1;
                        task.doneCount += 1;
                        if (task.doneCount > task.sequence) {
                            task.doneCount = task.sequence;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onFileSelected(boolean isSend, FileBean file, boolean moveToReceive) {
        // Uses the same key rule as onFileStateChanged, so folder children resolve to the folder's
        // task.
        int taskKey = file.hasFlags() ? file.flags : file.fileId;
        ProgressBean task;

        if (isSend) {
            task = sendTasks.get(taskKey);
            markDone(task, file, moveToReceive);
        } else {
            task = receiveTasks.get(taskKey);
            markDone(task, file, moveToReceive);
            // A new receive file gets the extension-stripped name and the final path.
            if (file.isNew && task != null) {
                task.nameKey = FileUtils.stripExtension(file.fileName);
                task.filePath = file.filePathValue;
            }
        }

        // Totals are refreshed after markDone, so a finished task already counts with progress 1.0
        // and state 0.
        refreshProgress(isSend, file);
        refreshActiveCount();

        // Only plain files and paused folders leave activeTasks and reset retryIndex. A folder
        // whose children are still running stays active.
        if (task != null) {
            if (file.isPaused || !file.hasFlags()) {
                removeActiveTask(task);
                task.retryIndex = 0;
            }

            // Both database calls run on every completion with a known task, including folder
            // children that do not end the folder.
            RecordDbManager.getInstance().insertRecord(task);
            RecordDbManager.getInstance().addTransfer(task);

            // For a category task, a record for this child is stored with folderId set to the
            // parent's hashId.
            if (task.isCategory) {
                ProgressBean child = buildTask(file);
                child.folderId = task.hashId;
                RecordDbManager.getInstance().addFolderFile(child);
            }

            // Speed is in KB per second. Example: fileSize 2,048,000, startOffset 0 and elapsed
            // 2,000 ms give 2,000 KB over 2 s, that is 1,000 KB/s. An elapsed of 0 makes the float
            // division give Infinity or NaN instead of throwing.
            if ((!moveToReceive && !file.hasFlags()) || (file.hasFlags() && file.isPaused)) {
                String categoryId = file.hasFlags() ? String.valueOf(task.categoryId) : "";
                String sequence = file.hasFlags() ? String.valueOf(task.sequence) : "";
                String safePath = getPathIfNeeded(task.filePath, !file.hasFlags());
                float speed = (task.fileSize - task.startOffset) / 1024.0f / (task.elapsed / 1000.0f);
                sendCompleteStat(isSend, categoryId, sequence, task.fileType, safePath,
                        task.fileSize, task.elapsed / 1000.0f,
                        task.maxPosition / 1024L, task.minPosition / 1024L, speed,
                        false, task.viewType);
            }

            // The folder-level stat measures elapsed time from file.durationValue and speed from
            // the FileBean's size minus its offset.
            if (!moveToReceive && file.hasFlags()) {
                String safePath = getPathIfNeeded(file.filePathValue, true);
                float elapsed = (System.currentTimeMillis() - file.durationValue) / 1000.0f;
                float speed = (file.fileSizeValue - file.offset) / 1024.0f / elapsed;
                sendCompleteStat(isSend, "", "", file.fileKind, safePath,
                        file.fileSizeValue, elapsed,
                        file.maxOffset / 1024L, file.minOffset / 1024L, speed,
                        true, task.viewType);
            }

            // Only plain files and paused folders count toward updateCount and post type 1.
            if (!file.hasFlags() || (file.hasFlags() && file.isPaused)) {
                updateCount.getAndIncrement();
                notifyStateChanged(1, taskKey, task, !isSend);
            }
        }
    }

    /**
     * Same two-channel reporting as sendStartStat, with action s_ok or r_ok. It adds duration in
     * seconds, the two position values in KB passed to setMeanRate and setServerRate, and speed.
     */
    private static void sendCompleteStat(boolean isSend, String categoryId, String sequence,
                                          int fileType, String position, long fileSize,
                                          float elapsed, long maxPosition, long minPosition,
                                          float speed, boolean isFolder, int source) {
        // Folder flag strings follow sendStartStat: "1" or an empty string for WaLog, and "1" or
        // "0" for StatLogger.
        String folderStr = isFolder ? "1" : "";
        WaLog.Builder logBuilder = new WaLog.Builder();
        logBuilder.logType = "event";
        logBuilder.module = "linked";
        logBuilder.action = isSend ? "s_ok" : "r_ok";
        logBuilder.fileType = String.valueOf(fileType);
        logBuilder.folderType = categoryId;
        logBuilder.fileCount = sequence;
        WaLog.Builder positionBuilder = logBuilder.setResourceType(position);
        positionBuilder.time = String.valueOf(elapsed);
        WaLog.Builder timeBuilder = positionBuilder.setMeanRate(maxPosition)
                .setServerRate(minPosition)
                .addParam("con_num", TransferManager.getInstance().sessionId);
        timeBuilder.speed = String.valueOf(speed);
        WaLog.Builder paramBuilder = timeBuilder.addParam("infolder", folderStr)
                .addParam("source", String.valueOf(source));
        paramBuilder.size = String.valueOf(fileSize);
        paramBuilder.send();

        DeviceInfo device = TransferManager.getInstance().connectedPeer;
        String deviceId = device == null ? null : device.utdid;
        String folderStatus = isFolder ? "1" : "0";
        if (isSend) {
            StatLogger.logSendOk(String.valueOf(source), deviceId, String.valueOf(fileType),
                    String.valueOf(fileSize), position, sequence, folderStatus,
                    TransferManager.getInstance().sessionId,
                    String.valueOf(maxPosition), String.valueOf(minPosition),
                    String.valueOf(speed),
                    StatCodes.versionCode(CommonUtils.getHostCode()));
        } else {
            StatLogger.logReceiveOk(String.valueOf(source), deviceId, String.valueOf(fileType),
                    String.valueOf(fileSize), position, sequence, folderStatus,
                    TransferManager.getInstance().sessionId,
                    String.valueOf(maxPosition), String.valueOf(minPosition),
                    String.valueOf(speed),
                    StatCodes.versionCode(CommonUtils.getHostCode()));
        }
    }

    /**
     * A folder child failure other than error 204 counts toward errorCount unless the child is
     * local. The folder fails (state 1) only once errorCount reaches sequence, on error 208, or
     * when TransferManager reports no connection. Any other failure applies at once and stores the
     * message and the error code.
     */
    private static void updateFailState(ProgressBean task, FileBean file, int error, String msg) {
        if (file.hasFlags() && error != 204) {
            if (!file.isLocal) {
                task.errorCount += 1;
            }
            // Example with sequence 3: the first two non-local child failures leave the state
            // unchanged, and the third sets state 1. Local child failures never count toward
            // errorCount.
            if (task.errorCount == task.sequence
                    || 208 == error
                    || !TransferManager.getInstance().connected) {
                task.state = 1;
            }
        } else {
            task.state = 1;
            task.extra = msg;
            task.sizeKind = error;
        }
    }

    @Override
    public final void onCountChanged(boolean isSend, int count, int total) {
        // The count argument itself is the task key, and total is stored on the task as
        // countValue.
        int taskKey = count;
        ProgressBean task;
        if (isSend) {
            task = sendTasks.get(taskKey);
        } else {
            task = receiveTasks.get(taskKey);
        }
        if (task != null) {
            // State 5 makes later progress and state callbacks return early, and
            // calcProgressPercent drops the task's size from the total.
            task.state = 5;
        }
        // removeActiveTask and notifyStateChanged both accept a null task, so an unknown key still
        // posts type 3.
        removeActiveTask(task);
        notifyStateChanged(3, taskKey, task, !isSend);
        if (task != null) {
            RecordDbManager.getInstance().addTransfer(task);
            task.countValue = total;
        }
        // Recomputed with skipCheck false and without touching the chunk sizes, unlike
        // refreshProgress.
        this.totalProgress = calcProgressPercent(false, getMatchingTasks());
        refreshActiveCount();
    }

    @Override
    public final void onFileFinished(boolean isSend, FileBean file, int error, String msg,
                                     boolean moveToReceive) {
        // A null file is ignored. Callers here pass an empty string to updateFailState, so
        // task.extra (the error text) is set to "" and msg reaches only the stats.
        if (file == null) return;

        int taskKey = file.hasFlags() ? file.flags : file.fileId;
        ProgressBean task = null;
        long fileSize = 0;
        int fileKind = 0;

        // fileSize and fileKind stay 0 when no task matches, but no stat is sent in that case.
        if (isSend) {
            task = sendTasks.get(taskKey);
            if (task != null) {
                updateFailState(task, file, error, "");
                task.elapsed = task.startTime > 0
                        ? System.currentTimeMillis() - task.startTime : 0L;
                fileSize = file.fileSizeValue;
                fileKind = file.fileKind;
            }
        } else {
            task = receiveTasks.get(taskKey);
            if (task != null) {
                updateFailState(task, file, error, "");
                task.elapsed = task.startTime > 0
                        ? System.currentTimeMillis() - task.startTime : 0L;
                fileSize = file.fileSizeValue;
                fileKind = file.fileKind;
            }
        }

        refreshProgress(isSend, file);
        refreshActiveCount();

        // The task leaves activeTasks even when a folder keeps running with child failures below
        // its threshold.
        if (task != null) {
            RecordDbManager.getInstance().addTransfer(task);
            RecordDbManager.getInstance().insertRecord(task);
            removeActiveTask(task);

            String safePath = getPathIfNeeded(task.filePath, !file.hasFlags());
            String categoryStr = "";
            String sequenceStr = "";
            if (file.hasFlags()) {
                categoryStr = String.valueOf(task.categoryId);
                sequenceStr = String.valueOf(task.sequence);
            }

            // A folder reports failure only once updateFailState has set state 1. A paused folder
            // with at least one completed child posts type 1 instead, and any other folder case
            // posts nothing.
            if (file.hasFlags()) {
                if (task.state == 1) {
                    notifyStateChanged(2, taskKey, task, !isSend);
                    sendFailStat(isSend, categoryStr, sequenceStr, fileKind, safePath,
                            fileSize, error, msg, false, task.viewType);
                } else if (task.stepCount > 0 && file.isPaused) {
                    notifyStateChanged(1, taskKey, task, !isSend);
                }
            } else {
                notifyStateChanged(2, taskKey, task, !isSend);
                sendFailStat(isSend, categoryStr, sequenceStr, fileKind, safePath,
                        fileSize, error, msg, false, task.viewType);
            }

            // As in the other callbacks, folder entries not moved to receive also get a
            // folder-level stat from the FileBean's own values.
            if (!moveToReceive && file.hasFlags()) {
                String safePath2 = getPathIfNeeded(file.filePathValue, true);
                sendFailStat(isSend, "", "", file.fileKind, safePath2,
                        file.fileSizeValue, error, msg, true, task.viewType);
            }
        }
    }

    /**
     * Same shape as sendStartStat with action s_fail or r_fail. WaLog gets the message after
     * CommonUtils.truncateText, while StatLogger gets it unchanged.
     */
    private static void sendFailStat(boolean isSend, String categoryId, String sequence,
                                      int fileType, String position, long fileSize,
                                      int error, String msg, boolean isFolder, int source) {
        String folderStr = isFolder ? "1" : "";
        WaLog.Builder logBuilder = new WaLog.Builder();
        logBuilder.logType = "event";
        logBuilder.module = "linked";
        logBuilder.action = isSend ? "s_fail" : "r_fail";
        logBuilder.error = String.valueOf(error);
        logBuilder.errorMsg = CommonUtils.truncateText(msg);
        WaLog.Builder positionBuilder = logBuilder.setResourceType(position);
        positionBuilder.fileType = String.valueOf(fileType);
        positionBuilder.folderType = categoryId;
        positionBuilder.fileCount = sequence;
        WaLog.Builder paramBuilder = positionBuilder
                .addParam("con_num", TransferManager.getInstance().sessionId)
                .addParam("infolder", folderStr)
                .addParam("source", String.valueOf(source));
        paramBuilder.size = String.valueOf(fileSize);
        paramBuilder.send();

        DeviceInfo device = TransferManager.getInstance().connectedPeer;
        String deviceId = device == null ? null : device.utdid;
        String folderStatus = isFolder ? "1" : "0";
        if (isSend) {
            StatLogger.logSendFail(String.valueOf(source), deviceId, String.valueOf(fileType),
                    String.valueOf(fileSize), position, sequence, folderStatus,
                    TransferManager.getInstance().sessionId, msg,
                    StatCodes.versionCode(CommonUtils.getHostCode()));
        } else {
            StatLogger.logReceiveFail(String.valueOf(source), deviceId, String.valueOf(fileType),
                    String.valueOf(fileSize), position, sequence, folderStatus,
                    TransferManager.getInstance().sessionId, msg,
                    StatCodes.versionCode(CommonUtils.getHostCode()));
        }
    }

    /**
     * Plain files report the suffix from FileUtils.getFileSuffix; folder-level calls pass needPath
     * false and report nothing.
     */
    private static String getPathIfNeeded(String path, boolean needPath) {
        return needPath ? FileUtils.getFileSuffix(path, false) : "";
    }

    /**
     * Receive tasks start with hasHash 0, whereas send tasks created in onFileStateChanged start
     * with 1. A negative fileKind is replaced by the category derived from the path. title takes
     * the mimeType, which places the task in that receive session for getMatchingTasks.
     */
    private static ProgressBean buildTask(FileBean file) {
        ProgressBean task = new ProgressBean();
        task.hashId = file.fileId;
        task.nameKey = FileUtils.stripExtension(file.fileName);
        task.digest = file.iconPath;
        task.filePath = file.filePathValue;
        task.fileSize = file.fileSizeValue;
        task.fileSizeText = FileUtils.formatSize(task.fileSize);
        task.hasHash = 0;
        task.retryIndex = file.retryCount;
        if (file.fileKind >= 0) {
            task.fileType = file.fileKind;
        } else {
            task.fileType = FileUtils.getCategoryType(task.filePath);
        }
        task.title = file.mimeType;
        if (file.isMarked) {
            task.viewType = 2;
        }
        return task;
    }

    /**
     * Callers overwrite state and other fields on the returned task after it is already in
     * receiveTasks.
     */
    private ProgressBean addReceiveTask(FileBean file) {
        ProgressBean task = buildTask(file);
        receiveTasks.put(task.hashId, task);
        return task;
    }

    /**
     * Maps categoryId, sequence and isCategory to statusCode, widthValue and isHidden, the same
     * fields registerTasks reads back on the peer.
     */
    public static FileBean toRequest(ProgressBean task) {
        FileBean file = new FileBean();
        file.fileName = task.nameKey;
        file.fileSizeValue = task.fileSize;
        file.fileKind = task.fileType;
        file.filePathValue = task.filePath;
        file.fileId = task.hashId;
        file.checksumValue = task.modifyTime;
        file.retryCount = task.retryIndex;
        file.statusCode = task.categoryId;
        file.widthValue = task.sequence;
        file.isHidden = task.isCategory;
        return file;
    }

    /**
     * Returns a new list sorted by sortKey, largest first; changing the list does not change
     * sendTasks.
     */
    public final ArrayList<ProgressBean> getSendTaskList() {
        ArrayList<ProgressBean> result = new ArrayList<>();
        for (ProgressBean task : sendTasks.values()) {
            result.add(task);
        }
        sortTasks(result);
        return result;
    }

    public final ProgressBean getSendTask(int key) {
        return sendTasks.get(key);
    }

    public final ProgressBean getReceiveTask(int key) {
        return receiveTasks.get(key);
    }

    /**
     * Returns pending entries whose cancelState does not report cancelled, in map order and
     * without sorting.
     */
    public final List<ProgressBean> getUnfinishedTasks() {
        ArrayList<ProgressBean> result = new ArrayList<>();
        for (ProgressBean task : pendingTasks.values()) {
            if (!task.cancelState.isCancelled()) {
                result.add(task);
            }
        }
        return result;
    }

    public final ArrayList<ProgressBean> getReceiveTaskList() {
        ArrayList<ProgressBean> result = new ArrayList<>();
        for (ProgressBean task : receiveTasks.values()) {
            result.add(task);
        }
        sortTasks(result);
        return result;
    }

    /**
     * A failure while sorting is logged as sort_ep instead of reaching the caller.
     */
    private static void sortTasks(ArrayList<ProgressBean> tasks) {
        try {
            Collections.sort(tasks, taskComparator);
        } catch (Exception e) {
            StatEvents.logError("sort_ep", e.toString());
        }
    }

    /**
     * Orders tasks by sortKey, largest first, using comparisons so that long keys cannot overflow.
     * Example: keys 5 and 9 put 9 first.
     */
    private static Comparator<ProgressBean> taskComparator = new Comparator<ProgressBean>() {
        @Override
        public int compare(ProgressBean lhs, ProgressBean rhs) {
            if (rhs.sortKey > lhs.sortKey) {
                return 1;
            }
            return lhs.sortKey == rhs.sortKey ? 0 : -1;
        }
    };

    /**
     * Posts one main-thread runnable that calls every state listener with the same type, key, task
     * and direction.
     */
    public final void notifyStateChanged(final int type, final int key,
                                          final TransportBean task, final boolean isReceiver) {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public final void run() {
                for (ConnectionListener listener : stateListeners) {
                    listener.onConnect(type, key, task, isReceiver);
                }
            }
        });
    }

    public final void addStateListener(ConnectionListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public final void removeStateListener(ConnectionListener listener) {
        stateListeners.remove(listener);
    }

    public final void addListListener(FileListListener listener) {
        listListeners.add(listener);
    }

    public final void removeListListener(FileListListener listener) {
        listListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread. NotifyTask and PostScanTask call it on the main thread, while
     * resetState calls it directly.
     */
    void notifyConnectionChanged(boolean visible) {
        for (VisibilityListener listener : connectionListeners) {
            listener.onVisibilityChanged(visible);
        }
    }

    public final void addConnectionListener(VisibilityListener listener) {
        connectionListeners.add(listener);
    }

    public final void removeConnectionListener(VisibilityListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Emptying both size maps makes getTotalSize fall back to summing the task maps. pendingTasks,
     * activeTasks and the session keys are left unchanged.
     */
    public final void clearTasks() {
        receiveTasks.clear();
        sendTasks.clear();
        sessionTotals.clear();
        sizeBySession.clear();
    }

    /**
     * Drops the pending selection and its totals, then tells visibility listeners false on the
     * calling thread.
     */
    public final void resetState() {
        scanning = false;
        pendingTasks.clear();
        totalSize = 0;
        fileCount = 0;
        notifyConnectionChanged(false);
    }

    /**
     * PendingScanTask waits on pendingOps itself, so this can be called while directory sizing is
     * still running.
     */
    public final void startSending() {
        scanning = false;
        ThreadPools.postToWork(new PendingScanTask(this));
    }

    void putActiveTask(ProgressBean task) {
        if (task != null) {
            activeTasks.put(task.hashId, task);
        }
    }

    private void removeActiveTask(ProgressBean task) {
        if (task != null) {
            activeTasks.remove(task.hashId);
        }
    }

    public final void resetCounters() {
        totalProgress = 0;
        activeCount = 0;
    }

    private int calcTotalProgress(boolean flag, FileBean file,
                                   ArrayList<ProgressBean> tasks) {
        if (flag) {
            // writePosition comes from the latest FileBean; a value of 0 or less restores the
            // 5,120,000-byte default.
            sendChunkSize = file.writePosition > 0 ? file.writePosition : 5 * 1000 * 1024L;
        } else {
            receiveChunkSize = file.writePosition > 0 ? file.writePosition : 5 * 1000 * 1024L;
        }
        // file.isMarked is passed as skipCheck, which lets a zero total reach the loop.
        return calcProgressPercent(file.isMarked, tasks);
    }

    /**
     * Percent of bytes done across the current-session tasks. State 5 tasks leave the total, and
     * state 1 tasks add fileSize minus their done share. Example: a total of 100 with one task of
     * 40 at progress 0.5 and one state-5 task of 20 gives 20 / 80 = 25. A total of 0 or less yields 0
     * whatever skipCheck is.
     */
    private int calcProgressPercent(boolean skipCheck, ArrayList<ProgressBean> tasks) {
        Iterator<ProgressBean> iterator = tasks.iterator();
        long totalSize = getTotalSize();

        if (totalSize == 0 && !skipCheck) return 0;

        long sent = 0;
        while (iterator.hasNext()) {
            ProgressBean task = iterator.next();
            if (task.state == 5) {
                totalSize -= task.fileSize;
                continue;
            }
            if (task.state == 1) {
                sent = (long) (sent + task.fileSize - task.progress * task.fileSize);
            } else {
                sent += task.progress * task.fileSize;
            }
        }

        int percent = 0;
        if (totalSize > 0) {
            float ratio = sent / (totalSize * 1.0f);
            percent = (int) (ratio * 100);
            StringBuilder sb = new StringBuilder();
            sb.append("total mSendProgress  ").append(percent);
            sb.append(", sent ").append(sent).append(", totalSize ").append(totalSize);
        }
        return percent;
    }

    private void refreshProgress(boolean flag, FileBean file) {
        this.totalProgress = calcTotalProgress(flag, file, getMatchingTasks());
    }

    /**
     * Counts only current-session tasks in state 2 or 3.
     */
    private void refreshActiveCount() {
        Iterator<ProgressBean> iterator = getMatchingTasks().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            ProgressBean task = iterator.next();
            if (task.state == 3 || task.state == 2) {
                count++;
            }
        }
        this.activeCount = count;
    }

    /**
     * Send tasks are matched against sendSessionKey and receive tasks against receiveSessionKey,
     * both by task.title through StringUtils.contentEquals.
     */
    private ArrayList<ProgressBean> getMatchingTasks() {
        Iterator<ProgressBean> sendIterator = sendTasks.values().iterator();
        ArrayList<ProgressBean> matching = new ArrayList<>();

        while (sendIterator.hasNext()) {
            ProgressBean task = sendIterator.next();
            if (StringUtils.contentEquals(sendSessionKey, task.title)) {
                matching.add(task);
            }
        }

        for (ProgressBean task : receiveTasks.values()) {
            if (StringUtils.contentEquals(receiveSessionKey, task.title)) {
                matching.add(task);
            }
        }

        return matching;
    }

    /**
     * Each direction sums its task map while its size map is empty; otherwise it reads only the
     * current key, and a missing key counts as 0. Example: sessionTotals holding 500 under k1
     * while sendSessionKey is k2 gives a send total of 0, even when sendTasks hold bytes.
     */
    private long getTotalSize() {
        Long sendSize;
        if (sessionTotals.size() == 0) {
            sendSize = sumSendSizes();
        } else {
            sendSize = sessionTotals.get(sendSessionKey);
        }

        Long receiveSize;
        if (sizeBySession.size() == 0) {
            receiveSize = sumReceiveSizes();
        } else {
            receiveSize = sizeBySession.get(receiveSessionKey);
        }

        long send = sendSize != null ? sendSize : 0L;
        long receive = receiveSize != null ? receiveSize : 0L;
        return send + receive;
    }

    private long sumSendSizes() {
        long total = 0L;
        for (ProgressBean task : sendTasks.values()) {
            total += task.fileSize;
        }
        return total;
    }

    private long sumReceiveSizes() {
        long total = 0L;
        for (ProgressBean task : receiveTasks.values()) {
            total += task.fileSize;
        }
        return total;
    }

    /**
     * Collects state 1 tasks from both maps whose digest equals key. key must be non-null because
     * key.equals is called on it.
     */
    public final ArrayList<ProgressBean> getTasksByKey(String key) {
        ArrayList<ProgressBean> result = new ArrayList<>();

        for (Map.Entry<Integer, ProgressBean> entry : sendTasks.entrySet()) {
            ProgressBean task = entry.getValue();
            if (task.state == 1 && key.equals(task.digest)) {
                result.add(task);
            }
        }

        for (Map.Entry<Integer, ProgressBean> entry : receiveTasks.entrySet()) {
            ProgressBean task = entry.getValue();
            if (task.state == 1 && key.equals(task.digest)) {
                result.add(task);
            }
        }

        return result;
    }

    /**
     * Resends the given send tasks on a worker thread. Each request is built before the stored
     * task is set to retryIndex 2 and state 3, so the FileBean carries mode.
     */
    final void dispatchRecords(final int[] recordIds, final String destUtdid, final int mode) {
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                ArrayList<ProgressBean> tasks = new ArrayList<>();
                // Ids with no send task are skipped, and nothing is sent when none remain.
                for (int recordId : recordIds) {
                    ProgressBean task = sendTasks.get(recordId);
                    if (task != null) {
                        tasks.add(task);
                    }
                }

                int count = tasks.size();
                if (count > 0) {
                    String senderKey = "" + System.currentTimeMillis();
                    ArrayList<FileBean> fileBeans = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        ProgressBean task = tasks.get(i);
                        task.retryIndex = mode;
                        getInstance();
                        FileBean request = toRequest(task);
                        fileBeans.add(request);
                        ProgressBean existing = getInstance().getSendTask(task.hashId);
                        if (existing != null) {
                            existing.retryIndex = 2;
                            existing.state = 3;
                        }
                        // Each resent task posts type 4 as a send-side notification.
                        notifyStateChanged(4, task.hashId, task, false);
                    }

                    // Without ShareManager, the file list goes to destUtdid under a fresh
                    // millisecond key, and each task is dispatched through TransferManager with a
                    // null list.
                    if (ShareManager.Holder.INSTANCE.isConnected()) {
                        ShareManager.Holder.INSTANCE.sendFiles(tasks);
                    } else {
                        getInstance();
                        sendFileList(fileBeans, senderKey, destUtdid);
                        for (int i = 0; i < count; i++) {
                            ProgressBean task = tasks.get(i);
                            TransferManager.getInstance().dispatchTask(task, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true if any send or receive task for dest is in state 2; a null dest returns false.
     */
    public final boolean hasSendingTask(String dest) {
        if (dest == null) return false;

        ArrayList<ProgressBean> allTasks = new ArrayList<>();
        allTasks.addAll(getSendTaskList());
        allTasks.addAll(getReceiveTaskList());

        for (ProgressBean task : allTasks) {
            if (dest.equals(task.digest) && task.state == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes each child of a category task from pendingTasks and reports whether any child was
     * removed.
     */
    private boolean removeChildTasks(TransportBean task) {
        boolean removed = false;
        if (task.isCategory && task.children != null) {
            for (TransportBean child : task.children) {
                ProgressBean t = pendingTasks.remove(child.getHashCode());
                if (t != null) {
                    if (t.cancelState.isCancelled()) {
                        t.cancelState.cancel();
                    }
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Prefers the stored receive task under rawId. A task that is not finished gets finishFlag 1
     * and is persisted.
     */
    public final void markPending(ProgressBean task) {
        ProgressBean existing = receiveTasks.get(task.rawId);
        if (existing != null) {
            task = existing;
        }
        if (!task.isFinished()) {
            task.finishFlag = 1;
            RecordDbManager.getInstance().addTransfer(task);
        }
    }

    public final void resetUpdateCount() {
        updateCount.getAndSet(0);
    }

    /**
     * Returns the live map rather than a copy, so callers see later changes and can change it.
     */
    public final Map<Integer, ProgressBean> getTaskMap(boolean isSend) {
        if (isSend) return sendTasks;
        return receiveTasks;
    }

    /**
     * An empty path, a missing path or a path that is not a regular file adds nothing.
     */
    public final void addFile(String path) {
        if (TextUtils.isEmpty(path)) return;

        File file = new File(path);
        if (!file.exists() || !file.isFile()) return;

        TransportBean task = new TransportBean();
        task.filePath = path;
        task.nameKey = FileUtils.stripExtension(FileUtils.getFileName(path));
        task.fileSize = file.length();
        task.fileSizeText = FileUtils.formatSize(task.fileSize);
        task.fileType = FileUtils.getCategoryType(path);
        addFileEntry(task);
    }

    /**
     * scanning is set on the calling thread before the worker runs. updateTotals is skipped when
     * insertEntry stored nothing new.
     */
    public final void addFileEntry(final TransportBean task) {
        scanning = true;
        ThreadPools.postToWork(new Runnable() {
            @Override
            public final void run() {
                if (insertEntry(TransferManager3.this, task)) return;
                updateTotals(TransferManager3.this);
            }
        });
    }

    /**
     * The list is copied when the worker runs, not when this is called, so changes made before
     * then are seen. folderOnly skips entries of fileType 4, and updateTotals runs once after all
     * inserts.
     */
    public final <T extends TransportBean> void addFileEntries(final List<T> tasks,
                                                                final boolean folderOnly) {
        scanning = true;
        ThreadPools.postToWork(new Runnable() {
            @Override
            public final void run() {
                if (tasks == null || tasks.size() == 0) return;

                ArrayList<T> snapshot = new ArrayList<>(tasks);
                for (T task : snapshot) {
                    if (folderOnly && task.fileType == 4) continue;
                    insertEntry(TransferManager3.this, task);
                }
                updateTotals(TransferManager3.this);
            }
        });
    }

    public final ProgressBean removeQueuedTask(int key) {
        return pendingTasks.remove(key);
    }

    public final void removeFileEntry(final TransportBean task) {
        ThreadPools.postToWork(new Runnable() {
            @Override
            public final void run() {
                removeEntry(TransferManager3.this, task);
                updateTotals(TransferManager3.this);
            }
        });
    }

    /**
     * Iterates the caller's list directly on the worker, then recomputes totals once.
     */
    public final <T extends TransportBean> void removeFileEntries(final List<T> tasks) {
        ThreadPools.postToWork(new Runnable() {
            @Override
            public final void run() {
                for (T task : tasks) {
                    removeEntry(TransferManager3.this, task);
                }
                updateTotals(TransferManager3.this);
            }
        });
    }

    /**
     * ProgressBeans are looked up by hashId and other beans by getHashCode.
     */
    public final void removeFromReceiveMap(TransportBean task) {
        int key = task instanceof ProgressBean ? ((ProgressBean) task).hashId : task.getHashCode();
        if (receiveTasks.containsKey(key)) {
            receiveTasks.remove(key);
        }
    }

    public final void removeFromSendMap(TransportBean task) {
        int key = task instanceof ProgressBean ? ((ProgressBean) task).hashId : task.getHashCode();
        if (sendTasks.containsKey(key)) {
            sendTasks.remove(key);
        }
    }

    public final boolean containsQueued(int key) {
        return pendingTasks.containsKey(key);
    }

    /**
     * Null or empty lists return at once. Otherwise connectedPeer must be set, because its ip and
     * serverPort are read without a check.
     */
    public static void sendFileList(List<FileBean> files,
                                     String utdid, String destId) {
        if (files == null || files.size() <= 0) return;

        DeviceInfo device = TransferManager.getInstance().connectedPeer;
        Packet2 builder = MessageProtocol.buildFileListMessage(files, utdid, destId);
        MessageChannel.send(device.ip, device.serverPort, builder);
    }

    // ------------------------------------------------------------------
    //  Static task operations
    // ------------------------------------------------------------------

    static boolean insertEntry(TransferManager3 manager, TransportBean task) {
        // Returns true when nothing new was stored, either because the key is already pending or
        // because a category has no children.
        if (manager.pendingTasks.containsKey(task.getHashCode())) return true;

        ProgressBean t = new ProgressBean(task);
        t.isEnabled = task.isEnabled;
        TransferIntents.fillTaskFromInfo(t, task);

        // A category of fileType 4 queues each child not already pending, and takes its size and
        // sequence from the children. Example: children of 100 and 250 bytes give fileSize 350 and
        // sequence 2.
        if (t.fileType == 4) {
            t.isCategory = task.isCategory;
            if (t.isCategory) {
                if (t.children == null || t.children.size() == 0) return true;

                for (TransportBean child : t.children) {
                    if (!manager.pendingTasks.containsKey(child.getHashCode())) {
                        ProgressBean childTask = new ProgressBean(child);
                        TransferIntents.fillTaskFromInfo(childTask, child);
                        manager.pendingTasks.put(child.getHashCode(), childTask);
                    }
                }

                t.fileSize = 0;
                t.sequence = t.children.size();
                for (TransportBean child : t.children) {
                    t.fileSize += child.fileSize;
                }
                t.fileSizeText = FileUtils.formatSize(t.fileSize);
            } else {
                // A non-category fileType 4 entry starts at size 0. pendingOps is incremented
                // before DirSizeTask is submitted, so awaitPendingOps cannot run ahead of the
                // sizing.
                t.fileSize = 0;
                t.sequence = 0;
                t.fileSizeText = null;
                manager.pendingOps.incrementAndGet();
                ThreadPools.execute(new DirSizeTask(manager, t));
            }
        }

        // The parent is stored after its children, under the source bean's hash.
        manager.pendingTasks.put(task.getHashCode(), t);
        return false;
    }

    /**
     * Children and their category parent are both counted, and entries whose cancelState reports
     * cancelled are skipped.
     */
    static void updateTotals(TransferManager3 manager) {
        int count = 0;
        long total = 0L;
        for (ProgressBean task : manager.pendingTasks.values()) {
            if (!task.cancelState.isCancelled()) {
                count++;
                total += task.fileSize;
            }
        }
        manager.fileCount = count;
        manager.totalSize = total;
        ThreadPools.postToMain(new NotifyTask(manager));
    }

    /**
     * Removes the entry and, unless its cancelState reports cancelled, its children. When the
     * entry is not pending, the children of the given bean are removed instead.
     */
    static void removeEntry(TransferManager3 manager, TransportBean task) {
        ProgressBean t = manager.pendingTasks.remove(task.getHashCode());
        if (t != null) {
            if (t.cancelState.isCancelled()) {
                t.cancelState.cancel();
            } else {
                manager.removeChildTasks(t);
            }
        } else {
            manager.removeChildTasks(task);
        }

        // scanning is only ever cleared here, once pendingTasks is empty.
        if (manager.scanning) {
            manager.scanning = manager.pendingTasks.size() > 0;
        }
    }

    /**
     * Copies every entry into a new map, records each entry's cancel status in cancelled, stamps
     * viewType, and then clears pendingTasks.
     */
    static Map<Integer, ProgressBean> takeAllTasks(TransferManager3 manager, int viewType) {
        Map<Integer, ProgressBean> result = new HashMap<>();
        for (Map.Entry<Integer, ProgressBean> entry : manager.pendingTasks.entrySet()) {
            Integer key = entry.getKey();
            ProgressBean val = entry.getValue();
            val.cancelled = val.cancelState.isCancelled();
            val.viewType = viewType;
            result.put(key, val);
        }
        manager.pendingTasks.clear();
        return result;
    }

    /**
     * Loops until the counter drops to 0 or below. Each wait lasts at most 2 s before the count is
     * checked again, and releasePendingOp's notifyAll ends a wait early. Interruptions are
     * ignored.
     */
    static void awaitPendingOps(TransferManager3 manager) {
        while (manager.pendingOps.get() > 0) {
            synchronized (manager.pendingOps) {
                try {
                    manager.pendingOps.wait(2000L);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * The first call only records the time. Example: calls at 1000, 1400 and 1600 ms post a
     * refresh only at 1600, because 600 exceeds the 500 ms interval, and 1600 becomes the new
     * reference.
     */
    static void refreshIfDue(TransferManager3 manager) {
        RefreshThrottle r = manager.throttle;
        long now = System.currentTimeMillis();
        if (r.lastRefreshTime == 0L) {
            r.lastRefreshTime = now;
        }
        if (now - r.lastRefreshTime > r.refreshInterval) {
            r.lastRefreshTime = now;
            r.postRefresh();
        }
    }

    /**
     * The last release posts a refresh regardless of the throttle and wakes any thread in
     * awaitPendingOps.
     */
    static void releasePendingOp(TransferManager3 manager) {
        if (manager.pendingOps.decrementAndGet() <= 0) {
            synchronized (manager.pendingOps) {
                manager.throttle.postRefresh();
                manager.pendingOps.notifyAll();
            }
        }
    }

    /**
     * An inner class, so that postRefresh can reach the enclosing manager. lastRefreshTime is
     * volatile because DirSizeTasks on pool threads read and write it.
     */
    final class RefreshThrottle {
        volatile long lastRefreshTime = 0L;
        long refreshInterval = 500L;

        /**
         * Recomputes pending totals on the work pool, which in turn posts NotifyTask to the main
         * thread.
         */
        final void postRefresh() {
            ThreadPools.postToWork(new Runnable() {
                @Override
                public final void run() {
                    updateTotals(TransferManager3.this);
                }
            });
        }
    }
}
