/*
 * Runs a TCP receiver inside an IntentService: onHandleIntent binds a ServerSocket, trying up to
 * 20 ports from 7878, then accepts connections until the service is destroyed. Each accepted
 * socket goes to a pooled thread that builds a ClientHandler, which reads the first framed
 * TransportMessage and, by its action code, either queues on a single serial thread or runs at
 * once. The handler calls into TransferManager and closes the connection when it ends. The static
 * running flag and port are shared with ensureStarted, and onDestroy resets both; bind failures
 * are reported through WaLog.
 */
package com.dorrorex.transport;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.config.EventBus;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.IoUtils;
import com.dorrorex.util.MediaStoreHelper;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ReceiveService extends IntentService implements MessageListener {
    /**
     * Clients whose first action passes TransferIntents.isValidState run here one at a time, in
     * arrival order.
     */
    private static final ExecutorService serialExecutor = Executors.newFixedThreadPool(1);
    /**
     * Reads each client's first message, and runs the handler itself when the action is not routed
     * to serialExecutor.
     */
    private static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();

    /**
     * Keyed by the connecting client's "fromip" value; filled on a successful action-101 connect.
     */
    public static ConcurrentHashMap<String, Socket> clientSockets = new ConcurrentHashMap<>();

    /**
     * Double-checked by ensureStarted; set true once startService succeeds and false on destroy or
     * when onHandleIntent stops serving.
     */
    private static volatile boolean running = false;
    public static int port = -1;

    private boolean destroyed = false;
    private ServerSocket serverSocket = null;
    private boolean portBound;
    private static CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<Object>();

    /**
     * The receiver's address on its hotspot: the gateway that clients connect to and the address
     * the receiver advertises. A setting (key "hotspot_ip"), so that runs can point it at this
     * machine; 192.168.43.1 when unset.
     */
    public static String hotspotIp() {
        String ip = SettingsPrefs.getString("hotspot_ip");
        return StringUtils.isBlank(ip) ? "192.168.43.1" : ip;
    }

    /**
     * Registers each new instance with MessageDispatcher, so packets it sends or receives reach
     * onSend and onReceive.
     */
    public ReceiveService() {
        super("ReceiveService");
        MessageDispatcher.getInstance().addListener(this);
    }

    /**
     * Closing the server socket makes the blocked accept() throw; the loop then sees destroyed or
     * the nulled socket and ends without reporting an error.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        port = -1;
        running = false;
        closeServerSocket();
    }

    private void closeServerSocket() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (IOException e) {
            String error = e.getMessage();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Port search: each failure waits 50 ms and steps +10 for the first three attempts and +1
        // after, so the attempts are 7878, 7888, 7898, 7908, 7909, …, 7924.
        int tryPort = 7878;
        String errorMessage = null;
        if (serverSocket == null) {
            for (int retryCount = 1; retryCount <= 20; retryCount++) {
                try {
                    serverSocket = new ServerSocket(tryPort);
                    String baseFormat = "===Ap===create receiver service success port:%s retryCount:%s";
                    String msg = String.format(baseFormat, tryPort, retryCount);
                    port = tryPort;
                    portBound = true;
                    break;
                } catch (Exception e) {
                    portBound = false;
                    if (retryCount <= 3) {
                        tryPort += 10;
                    } else {
                        tryPort += 1;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (Exception e1) {
                        // ignore
                    }
                    errorMessage = e.getMessage();
                }
            }
        }

        if (portBound) {
            Socket socket = null;
            while (!destroyed) {
                if (serverSocket == null || serverSocket.isClosed()) {
                    return;
                }
                errorMessage = null;
                socket = null;
                try {
                    // Accept client connect
                    socket = serverSocket.accept();
                    // Reads on the client socket, including the first-message read in
                    // ClientHandler, time out after 15 s with SocketTimeoutException.
                    socket.setSoTimeout(15000);
                    final Socket accepted = socket;
                    // The first message is read off the accept thread, so that an idle client
                    // does not hold up the next ones.
                    cachedExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A handler whose first read failed has no message; getAction() then
                            // gives -1 and run() ends in its catch block, closing the socket.
                            ClientHandler client = new ClientHandler(accepted);
                            // Read client socket action to decide which thread to use
                            if (TransferIntents.isValidState(client.getAction())) {
                                serialExecutor.execute(client);
                            } else {
                                client.run();
                            }
                        }
                    });
                } catch (SocketTimeoutException e) {
                    //ignore
                } catch (Exception e) {
                    // Closes the socket, if one was accepted, and the loop retries unless the
                    // service is destroyed.
                    errorMessage = e.getMessage();
                    IoUtils.closeQuietly(socket);
                    String msg = "receive service 2 error happened:" + e.getMessage() + ", " + e.toString();
                }
            }
            if (!destroyed) {
                reportError("401", errorMessage);
            }
            running = false;
            return;
        }

        // Reached when no port was bound; the "400" report carries the last bind error message.
        closeServerSocket();

        running = false;
        String msg = "===Ap===port " + tryPort + " has used";
        reportError("400", errorMessage);
    }

    @Override
    final public void onSend(Packet2 packet) {
        MessageProtocol.handleMessage(packet, true);
    }

    @Override
    final public void onReceive(Packet2 packet) {
        MessageProtocol.handleMessage(packet, false);
    }

    static void notifyListeners(final int action, final int responseCode, final byte[] bodyData) {
        ThreadPools.postToMain(new Runnable() {
            @Override
            final public void run() {
                for (Object listener : listeners) {
                }
            }
        });
    }

    /**
     * Double-checked on the volatile flag so concurrent callers start the service once.
     * startService can throw IllegalStateException when Android refuses a background start;
     * running then stays false and a later call tries again.
     */
    public static void ensureStarted() {
        if (!running) {
            synchronized (ReceiveService.class) {
                if (!running) {
                    try {
                        Intent intent = new Intent(AppContext.appContext, ReceiveService.class);
                        AppContext.appContext.startService(intent);
                        running = true;
                    } catch (IllegalStateException e) {
                    }
                }
            }
        }
    }

    private static void reportError(String msg, String errorMsg) {
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "sev_err";
        builder.error = msg;
        if (StringUtils.isNotBlank(errorMsg)) {
            builder.errorMsg = errorMsg;
        }
        builder.send();
    }

    /**
     * Owns one accepted connection: the constructor reads the first message, run() acts on it, and
     * run()'s finally closes the streams and socket for every action.
     */
    final class ClientHandler implements Runnable {
        Socket socket;
        InputStream input = null;
        OutputStream output = null;
        TransportMessage message;
        ScheduledExecutorService heartbeatExecutor;

        private String remoteIp;

        public ClientHandler(Socket socket) {
            this.socket = socket;
            // Init I/O stream
            try {
                this.output = socket.getOutputStream();
                this.input = socket.getInputStream();
                // Read init message
                TransportMessage msg = TransportMessage.receive(input);
                message = msg;
                remoteIp = socket.getInetAddress().getHostAddress();
            } catch (Exception e) {
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(output);
                IoUtils.closeQuietly(socket);
            }
        }

        private int getAction() {
            try {
                if (message != null) {
                    return message.getAction();
                }
            } catch (Exception e) {
                // Ignore
            }
            return -1;
        }

        final public void run() {
            int action = 0;
            String index = null;
            String errorMsg = null;
            try {
                // Throws NullPointerException when the constructor's read failed; the catch below
                // records it and finally closes the connection.
                action = message.getAction();
                // optString gives an empty string for a missing key, so index is null only when
                // the action read above threw.
                index = message.json.optString("fromip");
                int responseCode = 1000001;
                String debugLog = "receive " + message.json.toString();
                switch (action) {
                    // Connect: the shared disconnected flag is cleared first and read again in
                    // finally, where a later action 105 may have set it.
                    case 101:
                        com.dorrorex.config.TransferManager.getInstance().disconnected = false;
                        boolean success = TransferManager.getInstance().handleClientConnect(output, message);
                        // Only when handleClientConnect succeeds and the config TransferManager's
                        // stopRequested is set is the socket stored and a heartbeat scheduled
                        // every 5 s, starting at once, before handleHeartbeat is called with the
                        // same socket and streams.
                        if (success && com.dorrorex.config.TransferManager.getInstance().stopRequested) {
                            clientSockets.put(index, socket);

                            heartbeatExecutor = Executors.newScheduledThreadPool(1);
                            heartbeatExecutor.scheduleAtFixedRate(new HeartbeatTask(TransferManager.getInstance(),
                                    message, heartbeatExecutor, input, output, socket), 0L, 5000L, TimeUnit.MILLISECONDS);
                            TransferManager.getInstance().handleHeartbeat(socket, output, input, message);
                        }
                        break;
                    // File receive: prepareFileTask and receiveFileData must both succeed before
                    // any reply is sent.
                    case 102: {
                        TransferManager.getInstance();
                        FileBean fileBean = TransferManager.prepareFileTask(output, message);
                        if (fileBean != null && TransferManager.getInstance().receiveFileData(input, fileBean)) {
                            // Check the received file and reply with the result code
                            if (fileBean.offset != fileBean.fileSizeValue && !fileBean.isLocal) {
                                // A transfer that stopped short of its size and is not local gets
                                // checked: its task is looked up by flags when the bean has flags,
                                // else by fileId, and counts as active only if found with a
                                // non-zero status.
                                int progressId = fileBean.hasFlags() ? fileBean.flags : fileBean.fileId;
                                ProgressBean progress = TransferManager3.getInstance().getReceiveTask(progressId);
                                boolean progressActive = true;
                                if (progress == null || progress.status == 0) {
                                    progressActive = false;
                                }
                                try {
                                    int resultCode;
                                    // A temp file at full size is renamed to the final path (202
                                    // if the rename fails, else 1000001); a short file gives 201
                                    // when inactive and 1000001 when still active. E.g. 600 of
                                    // 1,000 bytes with the task gone answers 201.
                                    if (new File(fileBean.tempPath).length() == fileBean.fileSizeValue) {
                                        if (!FileUtils.renameFile(fileBean.tempPath, fileBean.filePathValue)) {
                                            resultCode = 202;
                                        } else {
                                            String msg = "rename file success:" + fileBean.filePathValue;
                                            resultCode = 1000001;
                                        }
                                    } else if (!progressActive) {
                                        resultCode = 201;
                                    } else {
                                        resultCode = 1000001;
                                    }
                                    TransportMessage response = new TransportMessage();
                                    response.setResponseCode(resultCode);
                                    // 1000001 reports the file as selected and starts a media scan
                                    // of the final path; any other code reports the file finished
                                    // with that code.
                                    if (resultCode == 1000001) {
                                        EventBus.getInstance().notifyFileSelected(false, fileBean, false);
                                        MediaStoreHelper.scanFileAsync(new File(fileBean.filePathValue));
                                    } else {
                                        EventBus.getInstance().notifyFileFinished(false, fileBean, resultCode, null, false);
                                    }
                                    TransportMessage.send(output, response);
                                } catch (Throwable e) {
                                    // A failure while checking or replying is reported, with code
                                    // 200, only when the task was not active.
                                    if (!progressActive) {
                                        EventBus.getInstance().notifyFileFinished(false, fileBean, 200, e.getMessage(), false);
                                    }
                                }
                                break;
                            }
                            // Reached when the offset equals the size or the file is local; no
                            // reply is written on this path.
                            EventBus.getInstance().notifyFileSelected(false, fileBean, true);
                        }
                        break;
                    }
                    // Disconnect: sets the shared flag first, so an action-101 handler ending
                    // afterwards passes true to onDisconnect.
                    case 105: {
                        com.dorrorex.config.TransferManager.getInstance().disconnected = true;
                        TransferManager manager = TransferManager.getInstance();
                        String clientIp = null;
                        try {
                            if (com.dorrorex.config.TransferManager.getInstance().stopRequested) {
                                InetAddress inetAddress = socket.getInetAddress();
                                if (inetAddress != null) {
                                    clientIp = inetAddress.getHostAddress();
                                } else {
                                    clientIp = null;
                                }
                                // Removes the device under the socket's remote address and replies
                                // with the remaining client map; the code is 1000002 when nothing
                                // was removed, else 1000001.
                                DeviceInfo removed = manager.clients.remove(clientIp);
                                TransportMessage response = new TransportMessage();
                                response.putDevices("allclients", manager.clients);
                                response.setResponseCode(removed == null ? 1000002 : responseCode);
                                String msg = "Server disconnect device ip:" + clientIp + " success:" + (removed != null);
                                TransportMessage.send(output, response);
                            } else {
                                // With stopRequested unset the reply is 1000001 and clientIp stays
                                // null, so onDisconnect is skipped.
                                TransportMessage response = new TransportMessage();
                                response.setResponseCode(1000001);
                                TransportMessage.send(output, response);
                                clientIp = null;
                            }
                        } catch (Throwable e) {
                        }
                        // Runs even when replying failed, as long as clientIp was set before the
                        // failure.
                        if (!TextUtils.isEmpty(clientIp)) {
                            manager.onDisconnect(clientIp, true, null);
                        }
                        break;
                    }
                    case 109:
                        TransferManager.getInstance();
                        // The finally block closes the socket and streams as soon as
                        // dispatchSocket returns, so all use of them must finish inside that call.
                        TransferManager.dispatchSocket(socket, input, output, remoteIp);
                        break;
                    case 110:
                        TransferManager.getInstance();
                        TransferManager.receiveInMemoryFile(input, output, message);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                errorMsg = e.getMessage();
                String msg = "receive service error happened 3:" + e.getMessage() + ", excp " + e.toString();
            } finally {
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(output);
                IoUtils.closeQuietly(socket);
                // For a connect, the heartbeat entry, client record and MessageDispatcher channel
                // are dropped and onDisconnect gets the shared flag and any error captured above;
                // this runs whether or not the handshake succeeded.
                if (action == 101) {
                    if (index != null) {
                        TransferManager.getInstance().removeHeartbeat(index);
                        boolean disconnected = com.dorrorex.config.TransferManager.getInstance().disconnected;
                        TransferManager.getInstance().onDisconnect(index, disconnected, errorMsg);
                        TransferManager.getInstance().removeClient(index);
                    }
                    // shutdownNow stops the repeating HeartbeatTask; without it the scheduler
                    // thread would keep running it after the socket is closed.
                    if (null != heartbeatExecutor) {
                        heartbeatExecutor.shutdownNow();
                    }
                    MessageDispatcher.getInstance().closeChannel(remoteIp);
                }
            }

        }
    }
}
