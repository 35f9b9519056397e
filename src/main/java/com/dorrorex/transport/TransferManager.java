/*
 * Handles the receiving side of the transfer protocol. It accepts client handshakes after version
 * checks and registers devices in the clients map. It answers heartbeats, resolves and resumes
 * incoming files, streams their bytes into temporary files or memory, and tears down sockets on
 * disconnect. prepareFileTask must run first for each file: it replies with the resume offset and
 * returns the FileBean that receiveFileData then fills. The three maps are keyed by peer IP and
 * shared with HeartbeatTask, which reads the reply times and miss counts that handleHeartbeat
 * writes. Progress, completion and errors are reported through EventBus.
 */
package com.dorrorex.transport;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.WifiInfo2;
import com.dorrorex.cache.BitmapCache;
import com.dorrorex.config.EventBus;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.BitmapUtils;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.IoUtils;
import com.dorrorex.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public final class TransferManager
{

    /**
     * Keyed by IP address. On the server this map also holds this device's own entry, stored under
     * the hotspot address.
     */
    ConcurrentHashMap<String, DeviceInfo> clients = new ConcurrentHashMap<>();
    /**
     * Time of each peer's last action-108 reply. handleHeartbeat writes it and HeartbeatTask reads
     * it.
     */
    ConcurrentHashMap<String, Long> heartbeatTimes = new ConcurrentHashMap<>();
    /**
     * Count of consecutive stale heartbeat checks per peer. HeartbeatTask raises it and
     * handleHeartbeat resets it to 0 on every reply.
     */
    ConcurrentHashMap<String, Integer> heartbeatFailCounts = new ConcurrentHashMap<>();


    private static TransferManager instance;
    /**
     * Every call returns the object created by InstanceHolder; the static field only caches it.
     */
    public static TransferManager getInstance()
    {
        if(instance == null){
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    /**
     * Returns true only when the client is accepted and registered. Every outcome, accepted or
     * rejected, first writes a reply to out. Any exception is reported through notifyResult with
     * code 1 and yields false.
     */
    final boolean handleClientConnect(OutputStream out, TransportMessage request) {
        // This flag decides whether this side adds its own server entry in step 3 and whether the
        // new client is marked as a non-server.
        boolean server = com.dorrorex.config.TransferManager.getInstance().stopRequested;
        try {
            String serverIp = request.json.optString("toip");
            String clientName = request.json.optString("username");
            CommonUtils.cacheUserInfo(request.json.optString("utdid"), clientName);
            String clientIp = request.json.optString("fromip");
            String clientModel = request.json.optString("model");
            String clientBrand = request.json.optString("brand");
            int clientHeadColorIndex = request.json.optInt("headColorIndex");
            String clientVersion = request.getSwofVersion();
            String clientMinSwofVersion = request.getMinSwofVersion();
            String clientHostCode = request.json.optString("hostCode");
            int servicePort = request.json.optInt("serverPort", -1);
            int avatarIndex = request.json.optInt("avatarIndex");
            long clientFeatures = request.json.optLong("features");
            int clientAndroidVer = request.json.optInt("androidVer");
            new StringBuilder("===Ap==a client connected -> username:").append(clientName).append(" fromIp:").append(clientIp).append(" myIp(toIp):").append(serverIp).append(", RemoteHostCode:").append(clientHostCode).append(", SwofVer:").append(clientVersion).append(", remoteServerPort:" + servicePort);

            // Step 1: version guards + protocol init
            TransportMessage msg = new TransportMessage();
            // The size counts every entry, including this device's own entry from step 3. For
            // example, the server entry plus one client makes 2, so the next client gets 112.
            if (clients.size() >= 2) {
                msg.setResponseCode(112);
                TransportMessage.send(out, msg);
                return false;
            } else if (TransportMessage.compareVersions("1.1.4", clientMinSwofVersion) < 0) {
                msg.setResponseCode(113);
                TransportMessage.send(out, msg);
                return false;
            } else if (TransportMessage.compareVersions(clientVersion, "1.0.2") < 0) {
                msg.setResponseCode(114);
                TransportMessage.send(out, msg);
                return false;
            } else {
                msg.setResponseCode(1000001);
                msg.json.put("username", com.dorrorex.config.TransferManager.getInstance().getUserInfo().avatarName);
                msg.json.put("responsefromserver", server);
                msg.json.put("hostCode", CommonUtils.getCurrentKeyValue());
                msg.json.put("SwofVersion", "1.1.4");
                // The same feature value is stored on this device's own entry in step 3.
                msg.json.put("features", 14L);

                String utdid = request.json.optString("utdid");
                // An avatar hash stored earlier for this utdid, under the key "avatarHash" plus
                // utdid, is echoed back when one exists.
                String avatarHash = SettingsPrefs.getString("avatarHash" + utdid);
                if (!StringUtils.isBlank(avatarHash)) {
                    msg.json.put("avatarHash", avatarHash);
                }

                // Step 2: device registration
                final DeviceInfo clientDevice = new DeviceInfo();
                clientDevice.utdid = utdid;
                // Fallback identity is the plain concatenation of model and brand. For example,
                // model "X1" and a null brand give "X1null", because the leading "" makes this
                // string concatenation.
                if (TextUtils.isEmpty(clientDevice.utdid) && (clientModel != null || clientBrand != null)) {
                    clientDevice.utdid = "" + clientModel + clientBrand;
                }
                clientDevice.ip = clientIp;
                clientDevice.name = clientName == null ? clientModel : clientName;
                clientDevice.brand = clientBrand;
                clientDevice.model = clientModel;
                clientDevice.headColorIndex = clientHeadColorIndex;
                clientDevice.isServer = !server;
                clientDevice.serverPort = servicePort;
                clientDevice.avatarIndex = avatarIndex;
                clientDevice.features = clientFeatures;
                clientDevice.androidVer = clientAndroidVer;

                // Step 3: register self as server device if needed
                if (server) {
                    // The own entry is created only once, under the hotspot address. Its name and
                    // avatar index are refreshed on every client connect.
                    DeviceInfo serverDevice = clients.get(ReceiveService.hotspotIp());
                    if (serverDevice == null) {
                        serverDevice = new DeviceInfo();
                        serverDevice.utdid = CommonUtils.getAppIdentifier();
                        serverDevice.ip = serverIp;
                        serverDevice.brand = Build.BRAND;
                        serverDevice.model = android.os.Build.MODEL;
                        serverDevice.androidVer = Build.VERSION.SDK_INT;
                        serverDevice.isServer = true;
                        serverDevice.headColorIndex = com.dorrorex.config.TransferManager.getInstance().deviceFlags;
                        com.dorrorex.config.TransferManager.getInstance();
                        serverDevice.serverPort = ReceiveService.port;
                        serverDevice.features = 14L;
                        clients.put(ReceiveService.hotspotIp(), serverDevice);
                    }
                    serverDevice.name = com.dorrorex.config.TransferManager.getInstance().getUserInfo().avatarName;
                    serverDevice.avatarIndex = com.dorrorex.config.TransferManager.getInstance().getUserInfo().avatarType;
                }
                // An existing entry for the same IP is kept, so a reconnecting device's new
                // details are not stored.
                if (!clients.containsKey(clientIp)) {
                    clients.put(clientIp, clientDevice);
                }
                // Step 5: notify UI
                EventBus.getInstance().notifyComplete(server, clientIp, clients);
                // Step 6: reply success
                msg.putDevices("allclients", clients);
                TransportMessage.send(out, msg);

                // Step 7: send avatar if available
                MessageProtocol.sendAvatar(request.json.optString("avatarHash"), clientFeatures, clientIp, servicePort);
                return true;
            }
        } catch (Throwable ignore) {
            EventBus.getInstance().notifyResult(server, 1, ignore.getMessage());
            return false;
        }
    }

    /**
     * Reads one file header and replies with a result code and the byte offset the sender should
     * resume from. It returns a FileBean only when the result stays 1000001. Codes 203, 204 and
     * 205 do not stop processing: they are still sent in the reply, after which the file is
     * reported finished and null is returned. Any exception yields 200, and in that case the reply
     * may never be written.
     */
    static FileBean prepareFileTask(OutputStream out, TransportMessage request) {
        FileBean fileBean = null;
        boolean isCompleted = false;
        int result = 1000001;

        try {
            String fileName = request.json.optString("filename");
            long fileSize = request.json.optLong("filesize");
            int fileType = request.json.optInt("fileType", -1);
            String packageId = request.json.optString("packageId");
            String fileSuffix = request.json.optString("filesuffix");
            JSONArray fileInfos = request.json.optJSONArray("fileinfos");
            boolean emptyFolder = request.json.optBoolean("emptyF");

            // A missing name sets 203 but processing continues, so the sender still receives a
            // reply with that code.
            if (TextUtils.isEmpty(fileName) && !emptyFolder) {
                result = 203;
            }

            // Step 8: resolve target file path (resume / conflict)
            int fid = request.json.optInt("taskId");
            int fdid = request.json.optInt("fdid");
            // The WifiInfo2 fields hold paths here: ssid is the final file, name is its temp file,
            // password is the folder root, and bssid is the folder name.
            WifiInfo2 fileManager = new WifiInfo2();
            String rPath = request.json.optString("rPath", "");
            int resumeState = request.json.optInt("resumeState", 0);
            int folderT = request.json.optInt("folderT", 0);
            // An fdid of 0 means a standalone file. Any other value is the id of the folder task
            // this file belongs to.
            if (fdid == 0) {
                ProgressBean task = null;
                // When resuming, the path recorded for this task id is reused, so the bytes land
                // in the same temp file as before.
                if (resumeState != 0) {
                    task = RecordDbManager.getInstance().queryTransferById(fid);
                }
                if (task != null) {
                    fileManager.ssid = task.filePath;
                } else {
                    // Only a new path is built from the sender's name. A name holding a separator,
                    // ".", or ".." is refused with an IOException, which becomes result 200.
                    if (!isPlainFileName(fileName)) {
                        throw new IOException("invalid file name: " + fileName);
                    }
                    fileManager.ssid = FileUtils.resolveFilePath(TransferIntents.uniqueFilePath(com.dorrorex.config.TransferManager.getInstance().getFilePath(fileName), fileName, fileSuffix));
                }
                fileManager.name = fileManager.ssid + ".tmp";
            } else {
                // A missing folder task makes the nameKey read throw, which the catch turns into
                // 200.
                ProgressBean task = TransferManager3.getInstance().getReceiveTask(fdid);
                String folderName = task.nameKey;
                boolean is1st = request.json.optBoolean("1st");
                // The first file of a new folder transfer picks the folder name. Trace: if
                // "Photos" exists it tries "Photos_1", then "Photos_2", and so on. The choice is
                // saved into the task, and later files take the else branch to reuse it, so the
                // "1st" file must arrive first.
                if (resumeState == 0 && is1st) {
                    fileManager.password = com.dorrorex.config.TransferManager.getInstance().getSavePath() + File.separator + FileUtils.getCategoryFolderName(folderT);
                    File folderFile = new File(fileManager.password, folderName);
                    int i = 0;
                    while (folderFile.exists()) {
                        folderName = task.nameKey + "_" + (++i);
                        folderFile = new File(fileManager.password, folderName);
                    }
                    fileManager.password = fileManager.password + File.separator + folderName;
                    task.nameKey = folderName;
                    task.filePath = fileManager.password;
                } else {
                    fileManager.password = task.filePath;
                }
                String filePathTmp = fileManager.password;
                if (!StringUtils.isBlank(rPath)) {
                    filePathTmp = filePathTmp + File.separator + rPath;
                }
                String fileNameTmp = fileName;
                // In category tasks, names are made unique only on fresh transfers. A resume keeps
                // the name so that it finds the existing temp file.
                if (task.isCategory && resumeState == 0) {
                    fileNameTmp = TransferIntents.uniqueFilePath(filePathTmp, fileName, fileSuffix);
                }
                fileManager.ssid = filePathTmp + File.separator + fileNameTmp;
                // Canonical paths resolve ".." parts. For example, base /sd/F with rPath "../x"
                // resolves outside /sd/F and is refused with 200.
                if (!isInsideFolder(fileManager.password, fileManager.ssid)) {
                    throw new IOException("path outside of folder: " + fileManager.ssid);
                }
                fileManager.name = fileManager.ssid + ".tmp";
                fileManager.bssid = folderName;
            }

            // Step 9: create file / compute offset
            boolean done = request.json.optBoolean("1st");
            boolean isPaused = request.json.optBoolean("last");
            String filePath = fileManager.ssid;
            File file = new File(fileManager.ssid);
            // The name is taken from the final path, which may differ from the requested name
            // after deduplication.
            fileName = file.getName(); // !!! fileName -> from path
            File tmpFile = new File(fileManager.name);
            long offset = 0;
            if (emptyFolder) {
                file.mkdirs();
            } else {
                // A finished file of the same size sets the offset to the full size, so
                // receiveFileData skips writing and reports progress 1.
                if (file.exists() && file.length() == fileSize) {
                    offset = fileSize;
                } else {
                    if (!tmpFile.getParentFile().exists()) {
                        tmpFile.getParentFile().mkdirs();
                    }
                    try {
                        tmpFile.createNewFile();
                    } catch (IOException ioException) {
                        result = 205;
                    }
                    new StringBuilder("create temp file successful:").append(tmpFile.getAbsolutePath());
                    // The resume point is whatever the temp file already holds. For example,
                    // 307200 bytes on disk tells the sender to continue from byte 307200.
                    offset = tmpFile.length();
                    // Free space is compared against the whole file size, not the remaining bytes.
                    if (fileSize > CommonUtils.getExternalAvailableSize()) {
                        result = 204;
                    }
                }
            }

            // Step 10: build FileBean
            DeviceInfo connectedPeer = com.dorrorex.config.TransferManager.getInstance().connectedPeer;
            String utdid = connectedPeer != null ? connectedPeer.utdid : null;
            fileBean = new FileBean(fileName, filePath, packageId, fileType, utdid, fid);
            fileBean.offset = offset;
            fileBean.fileSizeValue = fileSize;
            fileBean.fileSuffix = fileSuffix;
            fileBean.tempPath = tmpFile.getAbsolutePath();
            fileBean.titleValue = fileManager.password;
            fileBean.descValue = fileManager.bssid;
            fileBean.flags = fdid;
            fileBean.isDone = done;
            fileBean.isPaused = isPaused;
            fileBean.isLocal = emptyFolder;
            // Step 11: W2H ratio

            if (fileType == 5 || fileType == 2) {
                fileBean.ratio = request.json.optDouble("w2HRatio", 0);
            }
            // Step 12: null peer guard

            if (connectedPeer == null) {
                EventBus.getInstance().notifyFileFinished(false, fileBean, 208, null, false);
                return null;
            }

            // Step 14: thumbnail icon
            String icon = request.json.optString("icon");
            if (!StringUtils.isBlank(icon)) {
                // The icon is Base64 text. It is decoded into a 60dp by 60dp bitmap and cached
                // under the final file path.
                byte[] iconBytes = Base64.decode(icon, Base64.DEFAULT);
                BitmapCache.put(filePath, BitmapUtils.decodeBytes(CommonUtils.dpToPx(60.0F), CommonUtils.dpToPx(60.0F), iconBytes));
            }

            // Step 15: folder children
            fileBean.children = MessageProtocol.parseFileInfos(fileBean, fileInfos, packageId, connectedPeer.utdid);

            // Step 16: send response + notify state
            isCompleted = (offset == fileSize) ? true : false;
            EventBus.getInstance().notifyFileStateChanged(false, fileBean, isCompleted);
            TransportMessage response = new TransportMessage();
            response.setResponseCode(result);
            response.json.put("offset", offset);
            TransportMessage.send(out, response);

        } catch (Throwable ignore) {
            result = 200;
        }

        // Only the success code hands the FileBean on. Every other code reports the file finished
        // with that code.
        if (result == 1000001) {
            return fileBean;
        } else {
            EventBus.getInstance().notifyFileFinished(false, fileBean, result, null, isCompleted);
            return null;
        }
    }

    /**
     * Appends incoming bytes to the temp file from fileBean.offset onward. It returns true only
     * when the loop ends with no task or a task in status 0 while the peer is still connected. An
     * already complete file or an empty folder only reports progress 1 and returns true.
     */
    final boolean receiveFileData(InputStream in, FileBean fileBean) {
        new StringBuilder("start write file in ").append(fileBean.tempPath).append(" fileSize:").append(fileBean.fileSizeValue).append("originSize:").append(fileBean.offset);

        if (fileBean.offset != fileBean.fileSizeValue && !fileBean.isLocal) {
            File file = new File(fileBean.tempPath);
            // The temp file is created by prepareFileTask. If it is gone, nothing is written.
            if (!file.exists()) {
                return false;
            }

            ProgressBean task = null;
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "rw");
                raf.seek(fileBean.offset);

                long lastTime = System.currentTimeMillis();
                long curOffset = fileBean.offset;

                final byte[] data = new byte[524288];
                // Files inside a folder are tracked by the folder's task id, stored in flags;
                // standalone files use their own id.
                int fid = fileBean.hasFlags() ? fileBean.flags : fileBean.fileId;
                task = TransferManager3.getInstance().getReceiveTask(fid);

                long beginTime = System.currentTimeMillis();
                ArrayList<Long> times = new ArrayList<>(), offsets = new ArrayList<>();
                // Writes go through an AsyncWriter with a 512 KiB buffer, and the listener below
                // receives each written byte count.
                AsyncWriter writer = new AsyncWriter(new AsyncWriter.DataOutputSink(raf, new AsyncWriter.ProgressListener() {
                    long position = fileBean.offset;
                    long lastUpdate = System.currentTimeMillis();
                    long windowStart = System.currentTimeMillis();
                    int windowBytes = 0;
                    int pendingBytes = 0;

                    @Override
                    public boolean onProgress(int byteCount) {
                        position += byteCount;
                        pendingBytes += byteCount;
                        windowBytes += byteCount;
                        // Reports are throttled to one per 200 ms, except that the last byte
                        // always reports so the UI reaches 100%.
                        if (System.currentTimeMillis() - lastUpdate <= 200L && position != fileBean.fileSizeValue) {
                            return true;
                        }
                        long windowElapsed = System.currentTimeMillis() - windowStart;
                        // Speed is measured over windows longer than 800 ms as bytes times 1000
                        // divided by elapsed milliseconds. For example, 4,000,000 bytes in 1000 ms
                        // gives 4,000,000 bytes per second.
                        if (windowElapsed > 800L) {
                            fileBean.updateOffset((long) (windowBytes * 1000f / windowElapsed));
                            windowStart = System.currentTimeMillis();
                            windowBytes = 0;
                        }
                        float ratio = position * 1.0f / fileBean.fileSizeValue;
                        // heightValue receives the bytes written since the previous report, which
                        // is then reset.
                        fileBean.heightValue = pendingBytes;
                        pendingBytes = 0;
                        lastUpdate = System.currentTimeMillis();
                        EventBus.getInstance().notifyProgressChanged(false, fileBean, ratio);
                        return true;
                    }
                }), 512 * 1024);

                // Reading stops when the task reaches status 2, the peer disappears, the stream
                // ends, or the expected size is reached.
                while ((task == null || task.status != 2) && (com.dorrorex.config.TransferManager.getInstance().connectedPeer != null)) {
                    final int bytesRead = in.read(data);
                    if (bytesRead == -1) {
                        break;
                    }
                    curOffset += bytesRead;
                    writer.write(data, bytesRead);
                    if (curOffset >= fileBean.fileSizeValue) {
                        break;
                    }
                    // The task may be registered after the transfer starts, so it is looked up
                    // again on each pass until found.
                    if (task == null) {
                        task = TransferManager3.getInstance().getReceiveTask(fid);
                    }
                }

                // Only a missing task or status 0 counts as success. The flush happens only there;
                // a lost peer is reported as 208 instead.
                if (task == null || task.status == 0) {
                    if (com.dorrorex.config.TransferManager.getInstance().connectedPeer == null) {
                        EventBus.getInstance().notifyFileFinished(false, fileBean, 208, null, false);
                        return false;
                    }
                    writer.flush();
                    return true;
                } else {
                    return false;
                }
            } catch (Throwable ignore) {
                // A lost connection in the config manager is reported as 208, and any other
                // failure as 207.
                if (!com.dorrorex.config.TransferManager.getInstance().connected) {
                    EventBus.getInstance().notifyFileFinished(false, fileBean, 208, ignore.getMessage(), false);
                } else {
                    EventBus.getInstance().notifyFileFinished(false, fileBean, 207, ignore.getMessage(), false);
                }
                return false;
            } finally {
                // Runs on every exit: it closes the file and deletes partial data whenever the
                // task ended in a status other than 0.
                IoUtils.closeQuietly(raf);
                deleteIncompleteFile(task, fileBean);
            }

        } else {
            EventBus.getInstance().notifyProgressChanged(false, fileBean, 1f);
            return true;
        }
    }

    /**
     * An empty name passes because empty names are handled separately as 203 or as an empty
     * folder. "a/b.txt" fails, and so do "." and "..".
     */
    private static boolean isPlainFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals("..") && !name.equals(".");
    }

    /**
     * Appending the separator before the prefix test keeps a sibling such as /sd/F2 from matching
     * base /sd/F. The path equal to the base itself is accepted.
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Status 0 keeps the data. For any other status, type 4 deletes the whole folder path, and
     * other types delete only the temp file.
     */
    private static void deleteIncompleteFile(ProgressBean task, FileBean fileBean) {
        if (task != null && task.status != 0) {
            if (task.fileType == 4) {
                // 删除不完整的文件夹
                FileUtils.deleteFileQuietlyAsync(task.filePath);
            } else {
                if (fileBean != null) {
                    FileUtils.deleteFileQuietlyAsync(fileBean.tempPath);
                }
            }
        }
    }

    /**
     * Runs until the socket closes or a read throws; either way it ends quietly. A 108 reply
     * records the time and resets the miss count that HeartbeatTask checks. A 107 from the peer is
     * answered with a 108.
     */
    final void handleHeartbeat(Socket socket, OutputStream transportOut, InputStream transportIn, TransportMessage heartbeatRequest) {
        final String clientIp = heartbeatRequest.json.optString("fromip");
        try {
            while (!socket.isClosed()) {
                final TransportMessage message = TransportMessage.receive(transportIn);
                if (message.getAction() == 108) {
                    final long heartBeatStartTime = System.currentTimeMillis();
                    heartbeatTimes.put(clientIp, heartBeatStartTime);
                    heartbeatFailCounts.put(clientIp, 0);
                } else if (message.getAction() == 107) {
                    TransportMessage msg = new TransportMessage();
                    msg.setAction(108);
                    TransportMessage.send(transportOut, msg);
                }
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Acknowledges with 1000001 before handing the socket to the channel for this IP, so the peer
     * gets the acknowledgement before the channel serves it.
     */
    static void dispatchSocket(final Socket socket, final InputStream in, OutputStream out, final String ip) {
        try {
            TransportMessage message = new TransportMessage();
            message.setResponseCode(1000001);
            TransportMessage.send(out, message);
            MessageDispatcher.getInstance().getChannel(ip).serve(socket, in, out);
        } catch (Throwable ignore) {}
    }

    final void removeClient(final String clientIp) {
        if (clients.containsKey(clientIp)) {
            clients.remove(clientIp);
        }
    }

    /**
     * With both entries gone, HeartbeatTask reads a reply time of 0 and a miss count of 0 for this
     * IP.
     */
    final void removeHeartbeat(final String clientIp) {
        heartbeatTimes.remove(clientIp);
        heartbeatFailCounts.remove(clientIp);
    }

    /**
     * Synchronized so that concurrent disconnects cannot both read the socket count. It acts only
     * when stopRequested is set and the IP still has a socket.
     */
    final synchronized void onDisconnect(final String clientIp, boolean fileTransferFlag, String hintStr) {
        if (com.dorrorex.config.TransferManager.getInstance().stopRequested && ReceiveService.clientSockets.containsKey(clientIp)) {
            // The count is taken before removal: a size of 1 means this IP was the last, so the
            // service restarts and the completion is announced.
            boolean allDisconnected = ReceiveService.clientSockets.size() == 1;
            Socket removed = ReceiveService.clientSockets.remove(clientIp);
            if (removed.isConnected()) {
                IoUtils.closeQuietly(removed);
            }
            if (allDisconnected) {
                com.dorrorex.config.TransferManager.getInstance().restart();
                EventBus.getInstance().notifyCompleteDetailed(true, com.dorrorex.config.TransferManager.getInstance().disconnected, fileTransferFlag, hintStr);
            }
            // A disconnect that did not come from a file transfer is logged as an
            // abnormal-disconnect event.
            if (fileTransferFlag == false) {
                // 底层socket异常断开透传到上层
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "event";
                builder.page = "t_error";
                builder.errorMsg = "abnormal disconnect";
                builder.send();
            }
        }
    }

    /**
     * Buffers a whole payload in memory, then replies 1000001 and hands the bytes to listeners. A
     * stream that ends short while the task is still absent or in status 0 throws, which is
     * reported as 207 or 208. A task in any other status ends with no reply and no error
     * notification.
     */
    static void receiveInMemoryFile(InputStream in, OutputStream out, final TransportMessage request) {
        FileBean fileBean = null;
        ByteArrayOutputStream dataOS = null;
        try {
            String fileName = request.json.optString("filename");
            long fileSize = request.json.optLong("filesize");
            int fileType = request.json.optInt("fileType", -1);
            String packageId = request.json.optString("packageId");
            int fid = request.json.optInt("taskId");

            DeviceInfo connectedPeer = com.dorrorex.config.TransferManager.getInstance().connectedPeer;
            String utdid = connectedPeer != null ? connectedPeer.utdid : null;
            fileBean = new FileBean(fileName, "data", packageId, fileType, utdid, fid);
            fileBean.fileSizeValue = fileSize;
            EventBus.getInstance().notifyFileStateChanged(false, fileBean, false);

            dataOS = new ByteArrayOutputStream();

            long lastTime = System.currentTimeMillis();
            long curOffset = 0;
            byte[] data = new byte[524288];
            int bytes;
            int current = 0;
            ProgressBean task = TransferManager3.getInstance().getReceiveTask(fid);
            // The status and peer checks run before each read, so a stopped transfer does not
            // consume further input.
            while ((task == null || task.status != 2)
                    && com.dorrorex.config.TransferManager.getInstance().connectedPeer != null
                    && (bytes = in.read(data)) != -1) {
                dataOS.write(data, 0, bytes);
                curOffset += bytes;
                current += bytes;

                // Progress fires at most every 200 ms, except at the final byte. current holds the
                // bytes received since the last report.
                if ((System.currentTimeMillis() - lastTime) > 200L || curOffset == fileBean.fileSizeValue) {
                    float ratio = curOffset * 1.0f / fileBean.fileSizeValue;
                    fileBean.heightValue = current;
                    EventBus.getInstance().notifyProgressChanged(false, fileBean, ratio);
                    lastTime = System.currentTimeMillis();
                    current = 0;
                }

                if (curOffset == fileBean.fileSizeValue) {
                    break;
                }
                if (task == null) {
                    task = TransferManager3.getInstance().getReceiveTask(fid);
                }
            }

            // For example, a stream that ends after 600 of 1000 bytes throws here instead of
            // delivering a truncated payload.
            if ((task == null || task.status == 0) && curOffset < fileBean.fileSizeValue) {
                throw new IOException("stream ended at " + curOffset + " of " + fileBean.fileSizeValue);
            }
            if (task == null || task.status == 0) {
                fileBean.dataBytes = dataOS.toByteArray();
                TransportMessage reply = new TransportMessage();
                reply.setResponseCode(1000001);
                TransportMessage.send(out, reply);

                EventBus.getInstance().notifyFileSelected(false, fileBean, false);

                ReceiveService.notifyListeners(fileBean.fileId, fileType, fileBean.dataBytes);
            }
        } catch (Throwable ignore) {
            if (!com.dorrorex.config.TransferManager.getInstance().connected) {
                // 发送端断开的通知
                EventBus.getInstance().notifyFileFinished(false, fileBean, 208, ignore.getMessage(), false);
            } else {
                // 本地socket断开的通知
                EventBus.getInstance().notifyFileFinished(false, fileBean, 207, ignore.getMessage(), false);
            }
        } finally {
            IoUtils.closeQuietly(dataOS);
        }

    }


    /**
     * The JVM creates this instance once, on first access to the holder class.
     */
    static final class InstanceHolder {
        public static final TransferManager instance = new TransferManager();
    }

}
