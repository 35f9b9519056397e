/*
 * Connects the ShareSender channel to the app's EventBus and to MobclickAgent analytics. Two
 * ChannelListeners handle connection success, failure and disconnect for the sending and the
 * receiving side: when a peer's presence arrives they register the item and transfer callbacks,
 * and on disconnect they remove them. The item callback follows outgoing files and the transfer
 * callback follows incoming downloads, turning queue, progress, failure and completion into
 * EventBus notifications. sendFiles registers FileBean tasks before starting the sender, and
 * cancelRecords reads the records those callbacks stored. Holder keeps a shared instance, and
 * isConnected combines the connected flag with the hotspot check.
 */
package com.dorrorex.transport.manager;

import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.dravavel.shareit.UserSession;
import com.dravavel.shareit.api.channel.ChannelListener;
import com.dravavel.shareit.api.channel.ShareItemListener;
import com.dravavel.shareit.api.channel.ShareSender;
import com.dravavel.shareit.api.channel.TransferListener;
import com.dravavel.shareit.api.download.DownloadTask;
import com.dravavel.shareit.api.entity.Message;
import com.dravavel.shareit.api.entity.ShareRecord;
import com.dravavel.shareit.api.error.ApiException;
import com.dravavel.shareit.api.presence.ConnectStarter;
import com.dravavel.shareit.api.util.SsidHelper;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.transport.ReceiveService;
import com.dorrorex.transport.TransferIntents;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.MediaStoreHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class bridges ShareSender channel and item callbacks to EventBus. Send tasks are
 * keyed by file path, because item callbacks identify a send by record.filepath. Records are keyed
 * by FileBean id so that cancelRecords can find them from int ids.
 */
public final class ShareManager {
    /**
     * Outgoing FileBeans keyed by their filePathValue. addSendTasks adds them, and they are
     * removed when an item fails or completes. The whole map is cleared when the send channel
     * fails or disconnects. Callbacks look entries up by record.filepath, so both strings must
     * match exactly.
     */
    public Map<String, FileBean> sendTasks = new ConcurrentHashMap();
    /**
     * Links a send FileBean's fileId to the record the item callback received. onItemQueued fills
     * it only when a matching task exists, and cancelRecords reads it.
     */
    public Map<Integer, ShareRecord> sendRecords = new ConcurrentHashMap();
    /**
     * Incoming FileBeans keyed by the DownloadTask's recordId string. Unlike sends, they are
     * created inside onStart rather than ahead of time.
     */
    public Map<String, FileBean> receiveTasks = new ConcurrentHashMap();
    /**
     * Keyed by the receive FileBean's fileId, which onStart derives from the record id's hash
     * code.
     */
    public Map<Integer, ShareRecord> receiveRecords = new ConcurrentHashMap();
    /**
     * Per-item callbacks for outgoing files. startTime and lastBytes are single fields shared by
     * every item. They are reset when any item is queued and after each progress report, so a
     * speed is measured from the last reset by any item.
     */
    public ShareItemListener sendCallback = new ShareItemListener() {
        long startTime;
        long lastBytes;

        // Starts the rate window at offset so a resumed send does not count bytes already sent as
        // speed. finished is true when offset equals filesize; for example, a 4096-byte file
        // queued at offset 4096 is reported as already complete.
        @Override
        public final void onItemQueued(ShareRecord.ItemShareRecord record, long offset) {
            new StringBuilder("ShareItManager send task start: ").append(record.rawfilename);
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "start");
            map.put("file_path", record.filepath + "");
            map.put("file_type", record.type + "");
            map.put("file_format", record.format + "");
            map.put("file_size", record.filesize + "");
            MobclickAgent.onEvent(UserSession.appContext, "si_send_file_status", map);
            this.startTime = System.currentTimeMillis();
            this.lastBytes = offset;
            FileBean sendTask = sendTasks.get(record.filepath);
            if (sendTask != null) {
                sendRecords.put(sendTask.fileId, record);
                sendTask.offset = offset;
                boolean finished = offset == record.filesize;
                EventBus.getInstance().notifyFileStateChanged(true, sendTask, finished);
            }
        }

        // Example: lastBytes 1,000,000 and progress 1,500,000 after 250 ms give deltaLength
        // 500,000 and frameSpeed 500,000 × 1000 / 250 = 2,000,000 bytes per second. totalPercent
        // is a fraction from 0 to 1, so 1,500,000 of 3,000,000 gives 0.5, not 50.
        @Override
        public final void onItemProgress(ShareRecord.ItemShareRecord record, long progress, long total) {
            float progressValue;
            long deltaTime = System.currentTimeMillis() - this.startTime;
            // Report at most every 200 ms, but always report the last chunk
            if (deltaTime > 200L || progress >= total) {
                int deltaLength = (int) (progress - this.lastBytes);
                long frameSpeed = (long) ((((float) deltaLength) * 1000.0f) / ((float) deltaTime));
                progressValue = ((float) progress) * 1.0f;
                float totalPercent = progressValue / ((float) total);
                new StringBuilder("ShareItManager send task progress:").append(record.rawfilename).append(", progress:").append(progress).append(", frameBytes:").append(Formatter.formatFileSize(TransferManager.getInstance().context, (long) deltaLength)).append(", frameSpeed:").append(Formatter.formatFileSize(TransferManager.getInstance().context, frameSpeed)).append(", totalPercent:").append(totalPercent);
                // The task's speed comes from updateOffset, and heightValue holds the byte count
                // of this window only, not the running total.
                FileBean task = sendTasks.get(record.filepath);
                if (task != null) {
                    task.updateOffset(frameSpeed);
                    task.heightValue = deltaLength;
                    EventBus.getInstance().notifyProgressChanged(true, task, totalPercent);
                }
                // Reset only after a report, so calls skipped by the throttle leave the window
                // growing until the next report.
                this.startTime = System.currentTimeMillis();
                this.lastBytes = progress;
            }
        }

        // Removes the task and its record so later callbacks and cancelRecords no longer see it.
        // An ApiException goes to notifyCountChanged with 2; any other exception goes to
        // notifyFileFinished with code 207 and its message.
        @Override
        public final void onItemFailed(ShareRecord.ItemShareRecord record, Exception error) {
            new StringBuilder("ShareItManager send task error: ").append(record.rawfilename).append(", exception:").append(error.getMessage());
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "error");
            map.put("file_path", record.filepath + "");
            map.put("file_type", record.type + "");
            map.put("file_format", record.format + "");
            map.put("file_size", record.filesize + "");
            MobclickAgent.onEvent(UserSession.appContext, "si_send_file_status", map);
            FileBean sendTask = sendTasks.remove(record.filepath);
            if (sendTask != null) {
                sendRecords.remove(sendTask.fileId);
                if (error instanceof ApiException) {
                    EventBus.getInstance().notifyCountChanged(true, sendTask.fileId, 2);
                } else {
                    EventBus.getInstance().notifyFileFinished(true, sendTask, 207, error.getMessage(), false);
                }
            }
        }

        // Handles a completed send, as its "complete" analytics status shows. It drops the task
        // and its record, then reports the bean through notifyFileSelected with true.
        @Override
        public final void onItemStart(ShareRecord.ItemShareRecord record) {
            new StringBuilder("ShareItManager send task completed: ").append(record.rawfilename);
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "complete");
            map.put("file_path", record.filepath + "");
            map.put("file_type", record.type + "");
            map.put("file_format", record.format + "");
            map.put("file_size", record.filesize + "");
            MobclickAgent.onEvent(UserSession.appContext, "si_send_file_status", map);
            FileBean sendTask = sendTasks.remove(record.filepath);
            if (sendTask != null) {
                sendRecords.remove(sendTask.fileId);
                EventBus.getInstance().notifyFileSelected(true, sendTask, true);
            }
        }
    };
    /**
     * Callbacks for incoming downloads. As on the send side, startTime and lastBytes are shared by
     * all downloads.
     */
    public TransferListener recvCallback = new TransferListener() {
        long startTime;
        long lastBytes;

        // Builds the local target for a download. It cleans the remote name, splits off its
        // extension, picks a directory, makes the name unique, then rewrites task.directory and
        // task.fileName so the download writes to that unique path. The FileBean is registered
        // before the first progress call.
        @Override
        public final void onStart(DownloadTask task) {
            String extension;
            int position;
            new StringBuilder("ShareItManager recv task start: ").append(task.fileName);
            ShareRecord.ItemShareRecord record = (ShareRecord.ItemShareRecord) task.record;
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "start");
            map.put("file_path", record.filepath + "");
            map.put("file_type", record.type + "");
            map.put("file_format", record.format + "");
            map.put("file_size", record.filesize + "");
            MobclickAgent.onEvent(UserSession.appContext, "si_recv_file_status", map);
            this.startTime = System.currentTimeMillis();
            this.lastBytes = 0;
            ShareRecord.ItemShareRecord itemRecord = (ShareRecord.ItemShareRecord) task.record;
            // The receive task id is the hash of record_id, so the same record always maps to the
            // same id. receiveRecords is keyed by this id, while receiveTasks is keyed by the
            // DownloadTask's recordId string.
            int hashCode = itemRecord.record_id.hashCode();
            int type = FileUtils.getCategoryType(itemRecord.rawfilename);
            long filesize = itemRecord.filesize;
            String rawfilename = toLocalName(itemRecord.rawfilename);
            // Extension rules: "photo.jpg" has its last dot at 5 and gives ".jpg". "README", a
            // trailing dot as in "name.", and a null name all give "".
            if (rawfilename == null || rawfilename.length() <= 0 || (position = rawfilename.lastIndexOf('.')) < 0 || position >= rawfilename.length() - 1) {
                extension = "";
            } else {
                extension = rawfilename.substring(position);
            }
            // The directory is chosen from the raw remote name, not the cleaned one.
            String dir = TransferManager.getInstance().getFilePath(itemRecord.rawfilename);
            // Apps are saved under their app name
            String fileName = type == 6 ? toLocalName(itemRecord.appname + ".apk") : rawfilename;
            // For apps the extension still comes from the sender's rawfilename, not from the
            // ".apk" name built above.
            String uniqueName = TransferIntents.uniqueFilePath(dir, fileName, extension);
            String filePath = FileUtils.resolveFilePath(uniqueName);
            FileBean recvTask = new FileBean(uniqueName, filePath, String.valueOf(System.currentTimeMillis()), type, itemRecord.from, hashCode);
            recvTask.offset = 0;
            recvTask.fileSizeValue = filesize;
            recvTask.fileSuffix = extension;
            // The temporary path is the final path plus ".tmp".
            recvTask.tempPath = filePath + ".tmp";
            recvTask.children = new ArrayList<>();
            // Overwriting these two task fields redirects where the download is written. filePath
            // was derived from the same uniqueName, so the FileBean and the download agree.
            task.directory = new File(dir);
            task.fileName = uniqueName;
            receiveTasks.put(task.recordId, recvTask);
            receiveRecords.put(recvTask.fileId, task.record);
            EventBus.getInstance().notifyFileStateChanged(false, recvTask, false);
        }

        // Same throttling and rate math as the send side. lastBytes starts at 0 from onStart, so
        // the first window counts from the start of the file.
        @Override
        public final void onProgress(DownloadTask task, long progress, long total) {
            long deltaTime = System.currentTimeMillis() - this.startTime;
            // Report at most every 200 ms, but always report the last chunk
            if (deltaTime > 200 || progress >= total) {
                int deltaLength = (int) (progress - this.lastBytes);
                long frameSpeed = (long) ((((float) deltaLength) * 1000.0f) / ((float) deltaTime));
                float progressValue = ((float) progress) * 1.0f;
                float totalPercent = progressValue / ((float) total);
                new StringBuilder("ShareItManager recv task progress:").append(task.fileName).append(", progress:").append(progress).append(", frameBytes:").append(Formatter.formatFileSize(TransferManager.getInstance().context, (long) deltaLength)).append(", frameSpeed:").append(Formatter.formatFileSize(TransferManager.getInstance().context, frameSpeed)).append(", totalPercent:").append(totalPercent);
                FileBean recvTask = receiveTasks.get(task.recordId);
                if (recvTask != null) {
                    recvTask.updateOffset(frameSpeed);
                    recvTask.heightValue = deltaLength;
                    EventBus.getInstance().notifyProgressChanged(false, recvTask, totalPercent);
                }
                this.startTime = System.currentTimeMillis();
                this.lastBytes = progress;
            }
        }

        // Same cleanup as a failed send. The code passed for exceptions other than ApiException
        // here is 200, not 207.
        @Override
        public final void onFailed(DownloadTask task, Exception error) {
            new StringBuilder("ShareItManager recv task error: ").append(task.fileName).append(", exception:").append(error.getMessage());
            ShareRecord.ItemShareRecord record = (ShareRecord.ItemShareRecord) task.record;
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "error");
            map.put("file_path", record.filepath + "");
            map.put("file_type", record.type + "");
            map.put("file_format", record.format + "");
            map.put("file_size", record.filesize + "");
            MobclickAgent.onEvent(UserSession.appContext, "si_recv_file_status", map);
            FileBean recvTask = receiveTasks.remove(task.recordId);
            if (recvTask != null) {
                receiveRecords.remove(recvTask.fileId);
                if (error instanceof ApiException) {
                    EventBus.getInstance().notifyCountChanged(false, recvTask.fileId, 2);
                } else {
                    EventBus.getInstance().notifyFileFinished(false, recvTask, 200, error.getMessage(), false);
                }
            }
        }

        // After clearing the task, the saved file at the filePathValue built in onStart is handed
        // to MediaStoreHelper for an asynchronous scan.
        @Override
        public final void onFinished(DownloadTask task) {
            new StringBuilder("ShareItManager recv task completed: ").append(task.fileName);
            ShareRecord.ItemShareRecord record = (ShareRecord.ItemShareRecord) task.record;
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "complete");
            map.put("file_path", record.filepath + "");
            map.put("file_type", record.type + "");
            map.put("file_format", record.format + "");
            map.put("file_size", record.filesize + "");
            MobclickAgent.onEvent(UserSession.appContext, "si_recv_file_status", map);
            FileBean recvTask = receiveTasks.remove(task.recordId);
            if (recvTask != null) {
                receiveRecords.remove(recvTask.fileId);
                EventBus.getInstance().notifyFileSelected(false, recvTask, false);
                MediaStoreHelper.scanFileAsync(new File(recvTask.filePathValue));
            }
        }
    };
    /**
     * Set true when either listener sees the peer's presence, and false on failure or disconnect.
     * isConnected ORs it with the hotspot check.
     */
    AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Channel events for the sending side. Here onConnected takes the failure path: it logs
     * "fail", drops pending sends, detaches the handler with setHandler(null) and posts
     * notifyResult(false, 99, "").
     */
    public ChannelListener sendConnectListener = new ChannelListener() {
        @Override
        public final void onStarted(boolean b) {
        }

        @Override
        public final void onConnected() {
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "fail");
            MobclickAgent.onEvent(UserSession.appContext, "si_send_connect_status", map);
            ShareManager.this.connected.set(false);
            ShareManager.this.sendTasks.clear();
            ShareSender.SingletonHolder.instance.setHandler((ChannelListener) null);
            EventBus.getInstance().notifyResult(false, 99, "");
        }

        // Clears pending sends, removes both callbacks, posts a detailed completion with
        // TransferManager's disconnected value, then calls restart.
        @Override
        public final void onDisconnected() {
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "disconnect");
            MobclickAgent.onEvent(UserSession.appContext, "si_send_connect_status", map);
            ShareManager.this.connected.set(false);
            ShareManager.this.sendTasks.clear();
            ShareSender.SingletonHolder.instance.removePresenceListener(ShareManager.this.recvCallback);
            ShareSender.SingletonHolder.instance.removeMessageListener(ShareManager.this.sendCallback);
            EventBus.getInstance().notifyCompleteDetailed(false, TransferManager.getInstance().disconnected, true, (String) null);
            TransferManager.getInstance().restart();
        }

        // Successful connection. The flag is set and the callbacks are added before peers are
        // posted. The remote is marked as server and this device as client. Both entries are keyed
        // by IP, so if the two IPs were equal, the local entry, put second, would replace the
        // remote one.
        @Override
        public final void onPresenceChanged(Message.UserPresenceEntity presence) {
            new StringBuilder("ShareItManager send connected, ip: ").append(presence.ip).append(", name: ").append(presence.user_name);
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "success");
            MobclickAgent.onEvent(UserSession.appContext, "si_send_connect_status", map);
            ShareManager.this.connected.set(true);
            ShareSender.SingletonHolder.instance.addPresenceListener(ShareManager.this.recvCallback);
            ShareSender.SingletonHolder.instance.addMessageListener(ShareManager.this.sendCallback);
            DeviceInfo remote = new DeviceInfo();
            remote.ip = presence.ip;
            remote.appVersion = presence.app_ver;
            remote.isServer = true;
            remote.model = presence.device_model;
            remote.name = presence.user_name;
            remote.utdid = presence.identity;
            remote.features = 14;
            Message.UserPresenceEntity localEntity = ConnectStarter.getLocalPresence();
            DeviceInfo local = new DeviceInfo();
            local.ip = localEntity.ip;
            local.appVersion = localEntity.app_ver;
            local.isServer = false;
            local.model = localEntity.device_model;
            local.name = localEntity.user_name;
            local.utdid = localEntity.identity;
            local.features = 14;
            Map<String, DeviceInfo> peers = new HashMap<>();
            peers.put(remote.ip, remote);
            peers.put(local.ip, local);
            EventBus.getInstance().notifyComplete(false, localEntity.ip, peers);
        }
    };
    public AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Receiving-side counterpart of sendConnectListener. The boolean passed to EventBus is true
     * instead of false, and receiveTasks is cleared instead of sendTasks.
     */
    public ChannelListener recvConnectListener = new ChannelListener() {
        @Override
        public final void onStarted(boolean wifi) {
        }

        @Override
        public final void onConnected() {
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "fail");
            MobclickAgent.onEvent(UserSession.appContext, "si_recv_connect_status", map);
            ShareManager.this.connected.set(false);
            ShareManager.this.receiveTasks.clear();
            ShareSender.SingletonHolder.instance.setHandler((ChannelListener) null);
            EventBus.getInstance().notifyResult(true, 99, "");
        }

        // Unlike the send side, this path also calls setHandler(null) before removing the
        // callbacks and restarting.
        @Override
        public final void onDisconnected() {
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "disconnect");
            MobclickAgent.onEvent(UserSession.appContext, "si_recv_connect_status", map);
            ShareManager.this.connected.set(false);
            ShareManager.this.receiveTasks.clear();
            ShareSender.SingletonHolder.instance.setHandler((ChannelListener) null);
            ShareSender.SingletonHolder.instance.removePresenceListener(ShareManager.this.recvCallback);
            ShareSender.SingletonHolder.instance.removeMessageListener(ShareManager.this.sendCallback);
            EventBus.getInstance().notifyCompleteDetailed(true, TransferManager.getInstance().disconnected, true, (String) null);
            TransferManager.getInstance().restart();
        }

        // Here this device is the server: it uses ReceiveService's hotspot address and
        // Build.BRAND. The remote is the client and carries the port from getStpPort.
        // notifyComplete gets the remote's IP, while the send side passes the local IP.
        @Override
        public final void onPresenceChanged(Message.UserPresenceEntity presence) {
            new StringBuilder("ShareItManager recv connected, ip: ").append(presence.ip).append(", name: ").append(presence.user_name);
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "success");
            MobclickAgent.onEvent(UserSession.appContext, "si_recv_connect_status", map);
            ShareManager.this.connected.set(true);
            ShareSender.SingletonHolder.instance.addPresenceListener(ShareManager.this.recvCallback);
            ShareSender.SingletonHolder.instance.addMessageListener(ShareManager.this.sendCallback);
            Message.UserPresenceEntity localEntity = ConnectStarter.getLocalPresence();
            DeviceInfo local = new DeviceInfo();
            // This device hosts the hotspot, so it has the default hotspot gateway address
            local.ip = ReceiveService.hotspotIp();
            local.appVersion = localEntity.app_ver;
            local.isServer = true;
            local.brand = Build.BRAND;
            local.model = localEntity.device_model;
            local.name = localEntity.user_name;
            local.utdid = localEntity.identity;
            local.features = 14;
            DeviceInfo remote = new DeviceInfo();
            remote.ip = presence.ip;
            remote.appVersion = presence.app_ver;
            remote.isServer = false;
            remote.model = presence.device_model;
            remote.name = presence.user_name;
            remote.utdid = presence.identity;
            remote.serverPort = presence.getStpPort();
            remote.features = 14;
            Map<String, DeviceInfo> peers = new HashMap<>();
            peers.put(local.ip, local);
            peers.put(remote.ip, remote);
            EventBus.getInstance().notifyComplete(true, presence.ip, peers);
        }
    };

    /**
     * INSTANCE is created when Holder is first used.
     */
    public static final class Holder {
        public static final ShareManager INSTANCE = new ShareManager();
    }

    /**
     * Turns a remote file name into a single path element. Both separators become '_', so
     * "a/../b.txt" becomes "a_.._b.txt". A name that is exactly "." or ".." becomes "_". Null is
     * returned unchanged, and onStart's extension check treats it as having no extension.
     */
    private static String toLocalName(String name) {
        if (name == null) {
            return null;
        }
        String result = name.replace('/', '_').replace('\\', '_');
        if (result.equals(".") || result.equals("..")) {
            return "_";
        }
        return result;
    }

    /**
     * True only when connectInfo exists and either its SSID passes SsidHelper.isValidSsid or its
     * kind is 1. With no connectInfo it returns false.
     */
    public static boolean isHotspotOpen() {
        WifiApConfig info = TransferManager.getInstance().connectInfo;
        if (info != null) {
            return SsidHelper.isValidSsid(info.ssidValue) || info.kind == 1;
        }
        return false;
    }

    public final boolean isConnected() {
        return isHotspotOpen() || this.connected.get();
    }

    /**
     * For each id, looks in both record maps and passes each found record_id to ShareSender's
     * sendFile, so one id can reach both a send and a receive. A null or empty array does nothing
     * and logs no analytics. Otherwise cancel_num counts every id given, including ids with no
     * record.
     */
    public final void cancelRecords(int[] ids) {
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                ShareRecord sendRecord = this.sendRecords.get(id);
                if (sendRecord != null) {
                    ShareSender.SingletonHolder.instance.sendFile(sendRecord.record_id);
                }
                ShareRecord recvRecord = this.receiveRecords.get(id);
                if (recvRecord != null) {
                    ShareSender.SingletonHolder.instance.sendFile(recvRecord.record_id);
                }
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("cancel_num", String.valueOf(ids.length));
            MobclickAgent.onEvent(UserSession.appContext, "si_cancel_files", map);
        }
    }

    /**
     * Does nothing when no bean has a non-empty path. file_num counts only those paths, while
     * addSendTasks registers every bean in the list.
     */
    public final void sendFiles(List<ProgressBean> beans) {
        List<String> fileFiles = getFilePaths(beans);
        if (fileFiles != null && !fileFiles.isEmpty()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("file_num", String.valueOf(fileFiles.size()));
            MobclickAgent.onEvent(UserSession.appContext, "si_send_files", map);
            // Tasks are registered before the sender starts, because onItemStart looks each item
            // up by its file path and silently skips any path not yet in sendTasks.
            addSendTasks(beans);
            ShareSender.SingletonHolder.instance.sendFiles(fileFiles);
        }
    }

    /**
     * Each FileBean is keyed by its filePathValue. If two beans share a path, the later one
     * replaces the earlier. The owner id is the connected peer's utdid, or "" when there is no
     * peer. ratio is copied only for file types 5 and 2.
     */
    private void addSendTasks(List<ProgressBean> beans) {
        if (beans != null) {
            for (ProgressBean bean : beans) {
                FileBean t = null;
                if (bean != null) {
                    String rawFilePath = FileUtils.appendExtension(bean.nameKey, bean.filePath);
                    DeviceInfo connectedPeer = TransferManager.getInstance().connectedPeer;
                    t = new FileBean(rawFilePath, bean.filePath, bean.title, bean.fileType, connectedPeer != null ? connectedPeer.utdid : "", bean.hashId);
                    if (bean.fileType == 5 || bean.fileType == 2) {
                        t.ratio = bean.progressRatio;
                    }
                    t.retryCount = bean.retryIndex;
                    t.fileSizeValue = bean.fileSize;
                    t.fileSuffix = FileUtils.getFileSuffix(bean.filePath, true);
                }
                this.sendTasks.put(t.filePathValue, t);
            }
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns the non-empty paths, which may
     * be an empty list; sendFiles treats that the same as null.
     */
    private static List<String> getFilePaths(List<ProgressBean> beans) {
        List<String> list;
        if (beans == null || beans.isEmpty()) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (ProgressBean bean : beans) {
                if (!TextUtils.isEmpty(bean.filePath)) {
                    list.add(bean.filePath);
                }
            }
        }
        return list;
    }
}
