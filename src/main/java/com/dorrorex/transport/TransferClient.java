/*
 * Implements the sending side of a socket transfer: a handshake that exchanges device details as
 * JSON messages, a loop that answers the peer's heartbeats and caches its avatar, and streaming of
 * file or in-memory data with progress events. The usual order is handshake on a connected stream
 * pair, then notifyOpenFile, which asks the peer to open a file and returns a FileBean holding the
 * peer's resume offset, then sendFile, which seeks to that offset and streams the rest. sendBytes
 * does the announce and the streaming in one call for a byte array. Every step reports its outcome
 * through EventBus and reads the config TransferManager singleton's connectedPeer and
 * stopRequested fields. The device map and heartbeat fields are instance state shared by
 * handshake, heartbeatLoop and resetHeartbeat, so they use a concurrent map, a volatile field and
 * an atomic counter.
 */
package com.dorrorex.transport;

import android.content.Intent;
import android.os.Build;

import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.config.EventBus;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.IoUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.wifi.HotspotStats;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 传输管理器 - 处理握手、文件传输、心跳
 */
public final class TransferClient {

    /**
     * Device list from the last handshake response marked responsefromserver; handshake replaces
     * its whole contents, and heartbeatLoop compares each incoming list against it to decide
     * whether a change event is needed.
     */
    ConcurrentHashMap<String, DeviceInfo> clients = new ConcurrentHashMap<>();
    /**
     * Wall-clock time of the last heartbeat reply (action 108); 0 means no reply since the last
     * resetHeartbeat.
     */
    volatile long lastHeartbeatTime = 0;
    /**
     * Set back to zero by every heartbeat reply and by resetHeartbeat.
     */
    AtomicInteger missedHeartbeats = new AtomicInteger();

    /** 发送内存中的字节数据 */
    static void sendBytes(final TransportManager.TransferTask task, OutputStream out, InputStream in, Intent intent) {
        // The announce message carries these intent extras unchanged; filesize is the array
        // length, so the peer expects exactly that many raw bytes after the header.
        String fileName = intent.getStringExtra("file_name");
        int taskId = intent.getIntExtra("task_id", 0);
        byte[] byteData = intent.getByteArrayExtra("byte_data");
        long fileSize = byteData.length;
        String packageId = intent.getStringExtra("packageId");
        int fileType = intent.getIntExtra("fileType", -1);
        DeviceInfo conn = com.dorrorex.config.TransferManager.getInstance().connectedPeer;
        // The peer's utdid is used when a peer is connected, and an empty string otherwise.
        FileBean fileBeanR = new FileBean(fileName, null, packageId, fileType, conn != null ? conn.utdid : "", taskId);

        TransportMessage msg = new TransportMessage();
        ByteArrayInputStream bais = null;
        // Integer.MIN_VALUE means nothing to report. The finally block sends a finished event only
        // when code differs from it, so a success reply, which is mapped back to it, is reported
        // as notifyFileSelected instead.
        int code = Integer.MIN_VALUE;
        String errorMessage = null;
        try {
            // Only a task in state 0 fires the start event; the same state check guards the
            // finished event below.
            if (task.state == 0) {
                EventBus.getInstance().notifyFileStateChanged(true, fileBeanR, false);
            }

            // With stopRequested set, the hotspot address is sent as fromip, otherwise the Wi-Fi
            // address; handshake and notifyOpenFile make the same choice.
            String localIp = com.dorrorex.config.TransferManager.getInstance().stopRequested ?
                    ReceiveService.hotspotIp() : CommonUtils.getWifiIpAddress(AppContext.appContext);
            msg.json.put("action", 110);
            msg.json.put("fromip", localIp);
            msg.json.put("filename", fileName);
            msg.json.put("filesize", fileSize);
            msg.json.put("packageId", packageId);
            msg.json.put("fileType", fileType);
            msg.json.put("taskId", taskId);
            TransportMessage.send(out, msg);

            bais = new ByteArrayInputStream(byteData);
            // Data goes out in chunks of up to 512 KiB.
            byte[] buffer = new byte[524288];
            long lastPushTime = System.currentTimeMillis();
            long offset = 0;
            int updateSize = 0;
            while (task.state != 2) {
                int read = bais.read(buffer);
                // The loop also ends as soon as connectedPeer becomes null, so a lost peer stops
                // the stream mid-array.
                if (read == -1 || com.dorrorex.config.TransferManager.getInstance().connectedPeer == null) {
                    break;
                }
                offset += read;
                updateSize += read;
                out.write(buffer, 0, read);
                long now = System.currentTimeMillis();
                // Progress is pushed at most about every 200 ms, and always for the final chunk.
                // Example: a 1,500,000-byte array is read as 524,288, 524,288 and 451,424 bytes;
                // the third read makes offset equal fileSize, so a progress of 1.0 is always sent.
                // An empty array ends the loop on the first read, so this division never runs with
                // fileSize 0.
                boolean push = now - lastPushTime > 200 || offset == fileSize;
                if (push) {
                    float progress = offset * 1.0f / fileSize;
                    // heightValue carries only the bytes sent since the previous push, and
                    // updateSize is then cleared.
                    fileBeanR.heightValue = updateSize;
                    EventBus.getInstance().notifyProgressChanged(true, fileBeanR, progress);
                    updateSize = 0;
                    lastPushTime = System.currentTimeMillis();
                }
            }

            // A task in state 2 skips both the flush and the wait for the peer's reply.
            if (task.state != 2) {
                out.flush();
                // Blocks until the peer sends its response to the whole payload.
                TransportMessage receive = TransportMessage.receive(in);
                code = receive.getResponseCode();
                if (code == 1000001) {
                    code = Integer.MIN_VALUE;
                    EventBus.getInstance().notifyFileSelected(true, fileBeanR, false);
                }
            }
        } catch (Throwable e) {
            // Any failure, including a failed write or receive, is reported as code 200 with the
            // exception message.
            code = 200;
            errorMessage = e.getMessage();
        } finally {
            // For example, a reply code other than 1000001 leaves code set, so a state-0 task gets
            // a finished event with that code.
            if (task.state == 0 && code != Integer.MIN_VALUE) {
                EventBus.getInstance().notifyFileFinished(true, fileBeanR, code, errorMessage, false);
            }
            IoUtils.closeQuietly(bais);
        }
    }

    /** 接收对端消息：回应心跳请求并记录心跳回复 */
    final void heartbeatLoop(Socket socket, InputStream inputStream, OutputStream outputStream) {
        // The loop runs until the socket closes or a receive throws. Any Throwable ends it
        // silently, without an event.
        try {
            while (!socket.isClosed()) {
                final TransportMessage message = TransportMessage.receive(inputStream);
                int action = message.getAction();

                // Action 107 is a heartbeat request that may carry the peer's device list and
                // avatar, and is always answered with 108. Action 108 is the reply to our own
                // request.
                if (action == 107) {
                    JSONObject allclients = message.json.optJSONObject("allclients");
                    if (allclients != null) {
                        Map<String, DeviceInfo> deviceInfos = TransportMessage.parseDevices(allclients);

                        // A size change is enough to notify. At equal sizes each stored entry is
                        // compared by its JSON form, and the first missing key or differing entry
                        // fires a single event and stops. Example: stored {A,B} against incoming
                        // {A,C} notifies once, when B is not found.
                        if (deviceInfos.size() != clients.size()) {
                            EventBus.getInstance().notifyFilesChanged(deviceInfos);
                        } else {
                            // 遍历键值
                            for (Map.Entry<String, DeviceInfo> entry1 : clients.entrySet()) {
                                if (deviceInfos.containsKey(entry1.getKey()) && entry1.getValue().toJson()
                                        .equals(deviceInfos.get(entry1.getKey()).toJson())) {
                                    continue;
                                }
                                EventBus.getInstance().notifyFilesChanged(deviceInfos);
                                break;
                            }
                        }
                    }

                    // 缓存用户数据
                    final String base64 = message.json.optString("avatarData");
                    final String utdid = message.json.optString("utdid");
                    // The avatar is written only when data is present and utdid has no ".." path
                    // segment, because utdid is handed to AvatarInfo.avatarFile to build the
                    // target file.
                    if (!StringUtils.isBlank(base64) && !hasParentSegment(utdid)) {
                        final File file = AvatarInfo.avatarFile(utdid);
                        // After the write, the callback refreshes listeners and stores the peer's
                        // hash under "avatarHash" plus utdid, the same key form that handshake
                        // reads back.
                        FileUtils.writeBase64ToFile(base64, file, new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getInstance().notifyObjects();
                                String avatarHash = message.json.optString("avatarHash");
                                if (!StringUtils.isBlank(avatarHash)) {
                                    SettingsPrefs.putString("swof_setting", "avatarHash" + utdid, avatarHash);
                                }
                            }
                        });
                    }

                    // 回复心跳包
                    TransportMessage reply = new TransportMessage();
                    // The reply is sent on every 107, even when neither a device list nor an
                    // avatar was included.
                    reply.setAction(108);
                    TransportMessage.send(outputStream, reply);
                } else if (action == 108) { // 心跳回复
                    // Records the reply time and clears the missed count, the same two fields that
                    // resetHeartbeat zeroes.
                    lastHeartbeatTime = System.currentTimeMillis();
                    missedHeartbeats.set(0);
                }
            }
        } catch (Throwable t) {
            // 连接断开
        }
    }

    /** 名称中是否含有上级目录片段 */
    private static boolean hasParentSegment(String name) {
        // Splits on forward slash or backslash. "a/../b" gives "a", "..", "b" and returns true;
        // "a..b" stays one part and returns false; an empty name gives one empty part and returns
        // false.
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /** 断开连接 */
    final void disconnect(String ip, boolean serverNotify, String message) {
        // The same stopRequested flag that selects the hotspot address here hands teardown to the
        // transport TransferManager; otherwise the client socket is torn down below.
        if (com.dorrorex.config.TransferManager.getInstance().stopRequested) {
            TransferManager.getInstance().onDisconnect(ip, serverNotify, message);
        } else {
            // 客户端
            synchronized (this) {
                if (TransportManager.activeSocket != null) {
                    if (TransportManager.activeSocket.isConnected()) {
                        IoUtils.closeQuietly(TransportManager.activeSocket);
                    }
                    TransportManager.activeSocket = null;

                    EventBus.getInstance().notifyCompleteDetailed(false, com.dorrorex.config.TransferManager.getInstance().disconnected, serverNotify, null);
                    // Reports 0 when the server announced the disconnect and 118 otherwise.
                    HotspotStats.getInstance().reportStateChange(serverNotify ? 0 : 118);
                    // Restart runs only after the completion event and the state report.
                    com.dorrorex.config.TransferManager.getInstance().restart();
                }
            }
        }
    }

    /** 与对端握手，交换设备信息 */
    final boolean handshake(OutputStream out, InputStream in, Intent intent, String hostIp, int code) {
        // Missing streams fail at once with no event, unlike every other failure, which is
        // reported through notifyResult.
        if (out == null || in == null) return false;
        String nickName = intent.getStringExtra("user_name");
        String utdId = intent.getStringExtra("server_user_id");
        // Every result event below carries this flag, so listeners can tell which role produced
        // it.
        final boolean fromServer = com.dorrorex.config.TransferManager.getInstance().stopRequested;
        String filesIp;
        if (fromServer) {
            filesIp = ReceiveService.hotspotIp();
        } else {
            filesIp = CommonUtils.getWifiIpAddress(AppContext.appContext);
        }

        try {
            TransportMessage connectMessage = new TransportMessage();
            connectMessage.setAction(101);
            connectMessage.json.put("utdid", CommonUtils.getAppIdentifier());
            connectMessage.json.put("username", nickName);
            connectMessage.json.put("fromip", filesIp);
            connectMessage.json.put("toip", hostIp);
            connectMessage.json.put("brand", Build.BRAND);
            connectMessage.json.put("model", Build.MODEL);
            connectMessage.json.put("headColorIndex", com.dorrorex.config.TransferManager.getInstance().deviceFlags);
            connectMessage.json.put("SwofVersion", "1.1.4");
            connectMessage.json.put("minSwofVersion", "1.0.2");
            connectMessage.json.put("hostCode", CommonUtils.getCurrentKeyValue());
            connectMessage.json.put("serverPort", ReceiveService.port);
            connectMessage.json.put("avatarIndex", com.dorrorex.config.TransferManager.getInstance().getUserInfo().avatarType);
            // A fixed feature mask is sent. The peer's own mask from the response is later passed
            // to MessageProtocol.sendAvatar.
            connectMessage.json.put("features", 14L);
            connectMessage.json.put("androidVer", Build.VERSION.SDK_INT);

            // 发送头像hash
            String hashKey = "avatarHash" + utdId;
            // Looks up the avatar hash stored by heartbeatLoop's callback for the user id given in
            // the intent. It is sent only when one was cached.
            String avatarHash = SettingsPrefs.getString(hashKey);
            if (!StringUtils.isBlank(avatarHash)) {
                connectMessage.json.put("avatarHash", avatarHash);
            }
            new StringBuilder("===Ap==Connect= userName:")
                    .append(nickName)
                    .append(", LocalHostCode:")
                    .append(CommonUtils.getCurrentKeyValue());
            TransportMessage.send(out, connectMessage);
            final TransportMessage response = TransportMessage.receive(in);

            // A null response is reported as code 111; this path and the two below return false.
            if (response == null) {
                EventBus.getInstance().notifyResult(fromServer, 111, null);
            } else {
                final int rc = response.getResponseCode();
                // 1000001 is the success code in every exchange here.
                if (rc == 1000001) {
                    CommonUtils.cacheUserInfo(utdId,
                            response.json.optString("username"));
                    String hostCode = response.json.optString("hostCode");
                    response.json.optString("SwofVersion");
                    Map<String, DeviceInfo> clients =
                            TransportMessage.parseDevices(response.json.optJSONObject("allclients"));

                    // When the response is not marked as coming from the server, the event names
                    // hostIp and the stored clients map is left untouched. Otherwise the map is
                    // replaced and the event names our own address.
                    if (!response.json.optBoolean("responsefromserver")) {
                        EventBus.getInstance().notifyComplete(fromServer, hostIp, clients);
                    } else {
                        this.clients.clear();
                        this.clients.putAll(clients);
                        EventBus.getInstance().notifyComplete(fromServer, filesIp, clients);
                    }
                    CommonUtils.setHostCode(hostCode);
                    long features = response.json.optLong("features");
                    String peerAvatarHash = response.json.optString("avatarHash");
                    // The avatar step runs after the host code is stored and before true is
                    // returned.
                    MessageProtocol.sendAvatar(peerAvatarHash, features, hostIp, code);
                    return true;
                } else {
                    EventBus.getInstance().notifyResult(fromServer, rc, null);
                }
            }
        } catch (Throwable e) {
            // A thrown failure is reported as code 99 with its message.
            EventBus.getInstance().notifyResult(fromServer, 99, e.getMessage());
        }
        return false;
    }

    /** 通知对端准备接收文件，成功时返回带有续传偏移的文件信息 */
    static FileBean notifyOpenFile(TransportManager.TransferTask task, OutputStream out, InputStream in,
                                  Intent intent) {
        // Integer.MIN_VALUE again means nothing to report. It is restored on success, so only the
        // state event fires for a file that is ready to send.
        int responseCode = Integer.MIN_VALUE;
        String errorMessage = null;

        String fileName = intent.getStringExtra("file_name");
        String filePath = intent.getStringExtra("file_path");
        int fdid = intent.getIntExtra("task_id", 0);
        String packageId = intent.getStringExtra("packageId");
        int fileType = intent.getIntExtra("fileType", -1);
        long fileSize = intent.getLongExtra("file_size", -1);
        int resumeState = intent.getIntExtra("resume_state", 0);
        String suffix = intent.getStringExtra("file_suffix");
        double w2HRatio = intent.getDoubleExtra("w_h_ration", 0.0);
        ArrayList fileInfos = (ArrayList) intent.getSerializableExtra("file_infos");

        // A non-zero folder_id marks the file as part of a folder. It is kept in fileBean.flags
        // and enables the folder fields below.
        int taskId = intent.getIntExtra("folder_id", 0);
        DeviceInfo connectedPeer = com.dorrorex.config.TransferManager.getInstance().connectedPeer;
        FileBean fileBean = new FileBean(fileName, filePath, packageId, fileType, connectedPeer != null ? connectedPeer.utdid : "", fdid);
        fileBean.ratio = w2HRatio;
        fileBean.retryCount = resumeState;
        fileBean.flags = taskId;

        boolean fileTran = false;
        try {
            TransportMessage transportMessage = new TransportMessage();
            new StringBuilder("notify server to open file fileName:").append(fileName).append(" filePath:").append(filePath).append(" fileSize:").append(fileSize);
            String filesIp;
            if (com.dorrorex.config.TransferManager.getInstance().stopRequested) {
                filesIp = ReceiveService.hotspotIp();
            } else {
                filesIp = CommonUtils.getWifiIpAddress(AppContext.appContext);
            }
            transportMessage.json.put("action", 102);
            transportMessage.json.put("fromip", filesIp);
            transportMessage.json.put("filename", fileName);
            transportMessage.json.put("filesize", fileSize);
            transportMessage.json.put("filesuffix", suffix);
            transportMessage.json.put("packageId", packageId);
            transportMessage.json.put("fileType", fileType);
            transportMessage.json.put("taskId", fdid);
            transportMessage.json.put("resumeState", resumeState);
            if (w2HRatio > 0) {
                transportMessage.json.put("w2HRatio", w2HRatio);
            }
            if (taskId != 0) {
                String str = intent.getStringExtra("rPath");
                boolean booleanExtra = intent.getBooleanExtra("1stFile", false);
                boolean booleanExtra2 = intent.getBooleanExtra("lastFile", false);
                boolean booleanExtra3 = intent.getBooleanExtra("empty_folder", false);
                int intExtra = intent.getIntExtra("folder_type", 0);
                // The folder flags land in isDone, isPaused and isLocal in that order. sendFile
                // treats isLocal, the empty_folder flag, as nothing to send.
                fileBean.isDone = booleanExtra;
                fileBean.isPaused = booleanExtra2;
                fileBean.isLocal = booleanExtra3;
                transportMessage.json.put("fdid", taskId);
                // Optional keys are added only when they are set, so the message omits them for
                // the defaults.
                if (!StringUtils.isBlank(str)) {
                    transportMessage.json.put("rPath", str);
                }
                if (booleanExtra) {
                    transportMessage.json.put("1st", true);
                }
                if (booleanExtra2) {
                    transportMessage.json.put("last", true);
                }
                if (booleanExtra3) {
                    transportMessage.json.put("emptyF", true);
                }
                if (intExtra != 0) {
                    transportMessage.json.put("folderT", intExtra);
                }
            }

            // The file_infos list is added to the JSON before the message is sent.
            MessageProtocol.writeFileInfos(fileInfos, transportMessage.json);
            TransportMessage.send(out, transportMessage);
            TransportMessage receive = TransportMessage.receive(in);
            // A null reply is reported as code 210.
            if (receive == null) {
                responseCode = 210;
            } else {
                responseCode = receive.getResponseCode();
                if (responseCode == 1000001) {
                    responseCode = Integer.MIN_VALUE;
                    // The offset is the number of bytes the peer already holds. Example with
                    // fileSize 1000: offset 400 returns the bean, and sendFile resumes at byte
                    // 400; offset 1000 sets fileTran, marking the file complete; offset 1200 is
                    // reported as 209 and null is returned.
                    fileBean.offset = receive.json.optLong("offset");
                    fileTran = fileBean.offset == fileSize;
                    if (fileBean.offset > fileSize) {
                        responseCode = 209;
                        // The finally block still runs on both returns. The 209 return therefore
                        // also fires a finished event, while the success return fires only the
                        // state event.
                        return null;
                    }
                    fileBean.fileSizeValue = fileSize;
                    fileBean.fileSuffix = suffix;
                    return fileBean;
                } else if (responseCode == 204 && fileBean.flags != 0) {
                    // With a 204 reply inside a folder, the whole folder id is marked finished.
                    TransportManager.getInstance().markFinished(new int[]{fileBean.flags});
                }
            }
        } catch (Throwable th) {
            responseCode = 200;
            errorMessage = th.getMessage();
        } finally {
            // Events are sent only for tasks in state 0 or 3.
            if (task.state == 0 || task.state == 3) {
                EventBus.getInstance().notifyFileStateChanged(true, fileBean, fileTran);
                if (responseCode != Integer.MIN_VALUE) {
                    EventBus.getInstance().notifyFileFinished(true, fileBean, responseCode, errorMessage, fileTran);
                }
            }
        }
        return null;
    }


    /** 从续传偏移处开始发送文件内容 */
    final boolean sendFile(final TransportManager.TransferTask task, OutputStream out,
                          final FileBean fileBean) {
        int updateSize;
        // Nothing is streamed when the peer already has every byte or the bean marks an empty
        // folder; progress 1.0 is reported and true is returned.
        if (fileBean.offset == fileBean.fileSizeValue || fileBean.isLocal) {
            EventBus.getInstance().notifyProgressChanged(true, fileBean, 1.0F);
            return true;
        }

        RandomAccessFile raf = null;
        AsyncWriter aw = null;
        File f = new File(fileBean.filePathValue);
        // A 1 MiB read buffer matches the 1 MiB capacity given to the AsyncWriter below.
        byte[] buffer = new byte[1048576];
        long updateTime = System.currentTimeMillis();
        try {
            raf = new RandomAccessFile(f.getAbsoluteFile(), "r");
            // Reading starts at the peer's resume offset, so only the missing tail is sent.
            raf.seek(fileBean.offset);
            updateTime = System.currentTimeMillis();
            new ArrayList<>();
            new ArrayList<>();
            aw = new AsyncWriter(new AsyncWriter.StreamSink(out, new AsyncWriter.ProgressListener() {

                // localOffset is the absolute position, starting at the resume offset. offset
                // counts bytes since the last progress push, and time counts bytes since the last
                // speed sample.
                long localOffset = fileBean.offset;
                long timeSpan = System.currentTimeMillis();
                long lastSpeedTime = System.currentTimeMillis();
                int time = 0;
                int offset = 0;

                @Override
                public final boolean onProgress(int written) {
                    this.localOffset += written;
                    this.offset += written;
                    this.time += written;
                    // Same throttle as sendBytes: about every 200 ms, and always when the end of
                    // the file is reached.
                    boolean time1 = System.currentTimeMillis() - this.timeSpan > 200 || this.localOffset == fileBean.fileSizeValue;
                    if (time1) {
                        long delta = System.currentTimeMillis() - this.lastSpeedTime;
                        // Speed is sampled only after more than 800 ms, in bytes per second.
                        // Example: 3,000,000 bytes over 1000 ms gives 3,000,000 * 1000 / 1000 =
                        // 3,000,000 passed to updateOffset.
                        if (delta > 800) {
                            fileBean.updateOffset((long) (this.time * 1000.0f / delta));
                            this.lastSpeedTime = System.currentTimeMillis();
                            this.time = 0;
                        }
                        float progress = this.localOffset * 1.0f / fileBean.fileSizeValue;
                        fileBean.heightValue = this.offset;
                        this.offset = 0;
                        this.timeSpan = System.currentTimeMillis();
                        EventBus.getInstance().notifyProgressChanged(true, fileBean, progress);
                    }
                    // Returns false once the task is cancelled: state 1 here, 2 by the peer.
                    return task.state != 1 && task.state != 2;
                }
            }), 1048576);
            // Reads continue until end of file, cancellation or loss of the peer.
            while (task.state != 1 && task.state != 2) {
                updateSize = raf.read(buffer);
                if (updateSize == -1 || com.dorrorex.config.TransferManager.getInstance().connectedPeer == null) {
                    break;
                }
                aw.write(buffer, updateSize);
            }
            // A cancelled task returns without any event.
            if (task.state == 1 || task.state == 2) {
                return false;
            }
            // A peer lost during reading is reported as 208 and returns false without flushing.
            if (com.dorrorex.config.TransferManager.getInstance().connectedPeer == null) {
                EventBus.getInstance().notifyFileFinished(true, fileBean, 208, null, false);
                return false;
            } else {
                // The writer is flushed before the stream so any buffered chunks reach out first.
                aw.flush();
                out.flush();
            }
        } catch (Throwable e10) {
            // Failures are reported only for state 0: 208 when the transfer manager is no longer
            // connected, 207 when it still is.
            if (task.state == 0) {
                if (!com.dorrorex.config.TransferManager.getInstance().connected) {
                    EventBus.getInstance().notifyFileFinished(true, fileBean, 208, e10.getMessage(), false);
                } else {
                    EventBus.getInstance().notifyFileFinished(true, fileBean, 207, e10.getMessage(), false);
                }
            }
            return false;
        } finally {
            IoUtils.closeQuietly(raf);
        }

        return true;
    }


    /** 重置心跳 */
    final void resetHeartbeat() {
        // Zeroes both heartbeat fields, so the next connection starts with no recorded reply and
        // no missed beats.
        lastHeartbeatTime = 0;
        missedHeartbeats.set(0);
    }
}
