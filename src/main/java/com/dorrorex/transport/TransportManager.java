/*
 * Turns transfer intents into socket work on background threads. handleIntent reads the action
 * code and target ip, admits at most one connect (action 101) per ip at a time, and hands a
 * TransferTask to either a single-thread serial executor or a shared cached pool. Each task opens
 * a TCP socket with retries and error logging, runs the exchange for its action (handshake plus
 * heartbeat, file send, disconnect, message channel or byte send), then closes its streams and,
 * for connects and disconnects that never got a socket, tears down the session. As a
 * MessageDispatcher listener the manager also uses sent and received packets to change the state
 * of queued tasks by id, and forwards msgType 4 packets as resume records.
 */
package com.dorrorex.transport;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.config.EventBus;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.IoUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Singleton; the constructor registers it with MessageDispatcher, so packet callbacks start as
 * soon as the instance first exists.
 */
public final class TransportManager implements MessageListener {

    /**
     * Set only after a connect task's handshake succeeds; static and volatile so other threads see
     * the latest connected socket.
     */
    public static volatile Socket activeSocket;
    private static TransportManager instance;
    private static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    /**
     * Runs actions accepted by TransferIntents.isValidState one at a time in submit order;
     * shutdownExecutor stops it on teardown, and handleIntent builds a fresh one on the next
     * intent.
     */
    private static ExecutorService serialExecutor = Executors.newFixedThreadPool(1);

    private TransferClient session = new TransferClient();
    private List<TransferTask> tasks = new CopyOnWriteArrayList<>();
    Map<String, List<ProgressBean>> pendingMessages = new ConcurrentHashMap<>();
    /**
     * Copied from the config manager on each connect intent and set true by a disconnect task;
     * passed to session.disconnect during teardown.
     */
    public boolean disconnecting = false;
    /**
     * Used as a set of ips with a connect in progress (values are always empty); an entry is
     * removed only in the teardown branch of run's finally block.
     */
    private final Map<String, String> connectingIps = new ConcurrentHashMap<>();

    static final class InstanceHolder {
        public static final TransportManager instance = new TransportManager();
    }

    private TransportManager() {
        MessageDispatcher.getInstance().addListener(this);
    }

    /**
     * The holder class creates the single instance when first touched; the static field then
     * caches it.
     */
    public static TransportManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    /**
     * Every intent becomes one TransferTask; only connect intents (101) are filtered before
     * submission.
     */
    public final void handleIntent(Intent intent) {
        int actionName = intent.getIntExtra("action_name", -1);
        String transferToIp = intent.getStringExtra("transfer_to_ip");
        // A missing or empty target ip falls back to the hotspot address.
        if (TextUtils.isEmpty(transferToIp)) {
            transferToIp = ReceiveService.hotspotIp();
        }
        if (actionName == 101) {
            this.disconnecting = com.dorrorex.config.TransferManager.getInstance().disconnected;
            // A connectState of 4 drops the connect request without queuing anything.
            if (com.dorrorex.config.TransferManager.getInstance().connectState == 4) {
                return;
            }
            // Check and insert happen under one lock, so when two connect intents for the same ip
            // race, only the first is queued and the second returns here.
            synchronized (this.connectingIps) {
                if (this.connectingIps.containsKey(transferToIp)) {
                    return;
                }
                this.connectingIps.put(transferToIp, "");
            }
            if (com.dorrorex.config.TransferManager.getInstance().connectState == 1) {
                com.dorrorex.config.TransferManager.getInstance().connectState = 2;
            }
        }
        // The serial executor may have been shut down by a previous teardown; a new one is created
        // so later serial tasks are not rejected.
        if (serialExecutor.isShutdown()) {
            serialExecutor = null;
            serialExecutor = Executors.newFixedThreadPool(1);
        }
        // Actions accepted by isValidState are serialized in arrival order; all other actions run
        // in parallel on the cached pool.
        if (TransferIntents.isValidState(actionName)) {
            serialExecutor.submit(new TransferTask(actionName, intent, transferToIp));
        } else {
            cachedExecutor.submit(new TransferTask(actionName, intent, transferToIp));
        }
    }

    /**
     * shutdownNow also interrupts the running serial task, whose retry sleep then returns early.
     */
    static void shutdownExecutor() {
        if (!serialExecutor.isShutdown()) {
            serialExecutor.shutdownNow();
        }
    }

    @Override
    public final void onSend(Packet2 packet) {
        this.handleMessage(packet, true);
    }

    @Override
    public final void onReceive(Packet2 packet) {
        this.handleMessage(packet, false);
    }

    /**
     * A task matches when either its task id or its folder id is listed, e.g. ids {7} matches a
     * task with taskId 3 and folderId 7, so one folder id reaches every file task in that folder.
     */
    private static boolean matchesTask(TransferTask task, int[] ids) {
        for (int id : ids) {
            if (task.taskId == id || task.folderId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sent packets set state 1 and received packets state 2; any nonzero state makes a queued task
     * return at the start of run without connecting.
     */
    private void updateTasks(int[] ids, boolean running) {
        for (TransferTask t : this.tasks) {
            if (matchesTask(t, ids)) {
                t.state = running ? 1 : 2;
            }
        }
    }

    /**
     * State 3 stops a queued task from starting and, for a running file send, suppresses the
     * finished callback that checks for state 0.
     */
    final void markFinished(int[] ids) {
        for (TransferTask t : this.tasks) {
            if (matchesTask(t, ids)) {
                t.state = 3;
            }
        }
    }

    /**
     * msgType 1 updates task states; msgType 4 passes ids, fUId and resumeState to
     * TransferManager3; other types are ignored.
     */
    private void handleMessage(Packet2 message, boolean isSend) {
        int msgType = message.getInt("msgType");
        if (msgType == 1) {
            int cType = message.getInt("cType");
            // Only a sent packet with cType 1 or a received packet with cType 0 gets through; e.g.
            // a sent packet with cType 0 returns here.
            if ((!isSend || cType != 1) && (isSend || cType != 0)) {
                return;
            }
            this.updateTasks(message.getIntArray("fIds"), isSend);
        } else if (msgType == 4) {
            int[] ids = message.getIntArray("fIds");
            String fUId = message.getString("fUId");
            int resumeState = message.getInt("resumeState");
            TransferManager3.getInstance().dispatchRecords(ids, fUId, resumeState);
        }
    }

    final class TransferTask implements Runnable {

        private volatile int taskId;
        private volatile int folderId;
        private String ip;
        private Intent intent;
        private int action;
        /**
         * 0 means the task may still run; updateTasks and markFinished change it from other
         * threads, hence volatile.
         */
        volatile int state = 0;
        ScheduledExecutorService scheduler;

        public TransferTask(int action, Intent intent, String ip) {
            this.action = action;
            this.intent = intent;
            this.ip = ip;
            // Only serial-executor actions with a nonzero task_id are added to tasks, so only they
            // can be stopped or marked by packet ids.
            if (TransferIntents.isValidState(action)) {
                this.taskId = intent.getIntExtra("task_id", 0);
                this.folderId = intent.getIntExtra("folder_id", 0);
                if (this.taskId != 0) {
                    TransportManager.this.tasks.add(this);
                }
            }
        }

        @Override
        public final void run() {
            Socket socket = null;
            InputStream input = null;
            OutputStream output = null;
            // Message of an unexpected failure, handed to the disconnect callback
            String failureMessage = null;
            try {
                // Skips a task whose state was changed by a packet while it waited in the queue.
                if (this.state != 0) {
                    return;
                }
                int maxRetries;
                int retryDelay;
                // A connect waits 400 ms before its first attempt.
                if (this.action == 101) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(400);
                    } catch (InterruptedException ignored) {
                    }
                }
                // Connects retry up to 6 times with 1400 ms gaps (7 attempts); other actions retry
                // twice with 800 ms gaps (3 attempts).
                if (this.action == 101) {
                    maxRetries = 6;
                } else {
                    maxRetries = 2;
                }
                if (this.action == 101) {
                    retryDelay = 1400;
                } else {
                    retryDelay = 800;
                }
                int portExtra = this.intent.getIntExtra("port", -1);
                // Without a port extra the default 7878 is used, and only this default is shifted
                // on refusals.
                int port = portExtra == -1 ? 7878 : portExtra;
                EventBus.getInstance().notifyCode(this.action);
                long startTime = SystemClock.elapsedRealtime();
                int attempt = 0;
                // The loop is left by break once a socket connects, or by return from the catch
                // block.
                while (true) {
                    if (attempt > maxRetries) {
                        break;
                    }
                    try {
                        // Action 109 gets its socket from MessageChannel.connect; the rest use a
                        // plain socket with a 5 s connect timeout and 15 s read timeout, with
                        // Nagle disabled for connects.
                        if (this.action == 109) {
                            socket = MessageChannel.connect(this.ip, port);
                        } else {
                            Socket newSocket = new Socket();
                            socket = newSocket;
                            newSocket.setSoTimeout(15000);
                            if (this.action == 101) {
                                newSocket.setTcpNoDelay(true);
                            }
                            newSocket.connect(new InetSocketAddress(this.ip, port), 5000);
                        }
                        // Non-connect actions report progress as soon as the socket is open; a
                        // connect reports only after its handshake and heartbeat loop.
                        if (this.action != 101) {
                            EventBus.getInstance().notifyProgress(this.action, attempt);
                        }
                        break;
                    } catch (Throwable e) {
                        // Elapsed time counts from before the first attempt, sleeps included, so
                        // all attempts together share one 15 s budget.
                        boolean isTimeout = SystemClock.elapsedRealtime() - startTime >= 15000;
                        boolean outOfRetries;
                        // outOfRetries only picks the logged status, "0" for the final attempt and
                        // "1" otherwise.
                        if (attempt < maxRetries || isTimeout) {
                            outOfRetries = false;
                        } else {
                            outOfRetries = true;
                        }
                        boolean notifyResult = this.action == 101;
                        StackTraceElement[] trace = e.getStackTrace();
                        WaLog.Builder wa = new WaLog.Builder();
                        wa.module = "socket_err";
                        wa.status = outOfRetries ? "0" : "1";
                        String tag = null;
                        // Actions outside these five leave the log action null.
                        switch (this.action) {
                            case 101: tag = "con"; break;
                            case 102: tag = "tran_f"; break;
                            case 105: tag = "discon"; break;
                            case 109: tag = "create_m_ch"; break;
                            case 110: tag = "send_b_data"; break;
                        }
                        wa.action = tag;
                        wa.logType = "event";
                        wa = wa.setErrorName(e.getClass().getSimpleName());

                        // Subclasses are tested before SocketException, which several of them
                        // extend; 10200 stays for any other throwable.
                        int code = 10200;
                        if (e instanceof BindException) {
                            code = 10201;
                        } else if (e instanceof ConnectException) {
                            code = 10202;
                        } else if (e instanceof HttpRetryException) {
                            code = 10203;
                        } else if (e instanceof MalformedURLException) {
                            code = 10204;
                        } else if (e instanceof NoRouteToHostException) {
                            code = 10205;
                        } else if (e instanceof PortUnreachableException) {
                            code = 10206;
                        } else if (e instanceof ProtocolException) {
                            code = 10207;
                        } else if (e instanceof SocketException) {
                            code = 10208;
                        } else if (e instanceof SocketTimeoutException) {
                            code = 10209;
                        } else if (e instanceof UnknownHostException) {
                            code = 10210;
                        } else if (e instanceof UnknownServiceException) {
                            code = 10211;
                        } else if (e instanceof URISyntaxException) {
                            code = 10212;
                        }
                        wa.error = String.valueOf(code);
                        wa.errorMsg = e.getMessage();
                        // stackInfo joins the innermost and outermost frames with "--".
                        if (trace.length > 0) {
                            wa.stackInfo = trace[0].toString() + "--" + trace[trace.length - 1].toString();
                        }
                        wa.send();
                        // The failed socket is closed and cleared so the next attempt starts fresh
                        // and finally does not see it.
                        IoUtils.closeQuietly(socket);
                        socket = null;
                        String errorMsg = e.getMessage();
                        boolean stopped = com.dorrorex.config.TransferManager.getInstance().stopRequested;
                        int errorCode = 102;
                        // The message text decides the code before the exception type: a refusal
                        // gives 100 and moves the default port by 10 (7878, 7888, 7898),
                        // "Permission denied" gives 121, a timeout 101, anything else 102.
                        if (errorMsg != null && errorMsg.contains("Connection refused")) {
                            errorCode = 100;
                            // only the default port is moved on
                            if (portExtra == -1) {
                                port += 10;
                            }
                        } else if (errorMsg != null && errorMsg.contains("Permission denied")) {
                            errorCode = 121;
                        } else if (e instanceof SocketTimeoutException) {
                            errorCode = 101;
                        }
                        // The last allowed attempt reports the error and ends the task; the result
                        // callback is sent only for connects.
                        if (attempt >= maxRetries) {
                            if (notifyResult) {
                                EventBus.getInstance().notifyResult(stopped, errorCode, errorMsg);
                            }
                            EventBus.getInstance().notifyError(this.action, attempt, errorCode, errorMsg);
                            return;
                        }
                        // Past 15 s the task stops even with retries left; e.g. a refused connect
                        // after 16 s reports the message with ", timeout:15000" appended.
                        if (isTimeout) {
                            errorMsg = errorMsg + ", timeout:" + 15000;
                            if (notifyResult) {
                                EventBus.getInstance().notifyResult(stopped, errorCode, errorMsg);
                            }
                            EventBus.getInstance().notifyError(this.action, attempt, errorCode, errorMsg);
                            return;
                        }
                        // A disconnect never retries; with socket null the finally block then runs
                        // full teardown.
                        if (this.action == 105) {
                            return;
                        }
                        attempt++;
                        // An interrupt during the gap (such as from shutdownNow) restores the
                        // interrupt flag and ends the task.
                        try {
                            TimeUnit.MILLISECONDS.sleep(retryDelay);
                        } catch (InterruptedException interrupted) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }
                // The socket is non-null here because the loop only breaks after a successful
                // connect.
                output = socket.getOutputStream();
                input = socket.getInputStream();
                switch (this.action) {
                    case 101: {
                        // A failed handshake reports code 112 and ends the task; finally still
                        // tears down the connect.
                        if (!TransportManager.this.session.handshake(output, input, this.intent, this.ip, port)) {
                            EventBus.getInstance().notifyError(this.action, attempt, 112, "");
                            return;
                        }
                        TransportManager.activeSocket = socket;
                        // A single-thread scheduler runs the keep-alive task every 5 s from now on
                        // the same streams; finally stops it.
                        this.scheduler = Executors.newScheduledThreadPool(1);
                        TransferClient session = TransportManager.this.session;
                        ScheduledExecutorService scheduler = this.scheduler;
                        String ip = this.ip;
                        scheduler.scheduleAtFixedRate(
                                new HeartbeatTask.KeepAliveTask(session, ip, scheduler, input, output, socket),
                                0L, 5000L, TimeUnit.MILLISECONDS);
                        // Progress is reported once heartbeatLoop returns; the connect's teardown
                        // then follows in finally.
                        TransportManager.this.session.heartbeatLoop(socket, input, output);
                        EventBus.getInstance().notifyProgress(this.action, attempt);
                        break;
                    }
                    case 102: {
                        // A null file bean or a failed send ends the task without a callback.
                        FileBean fileBean = TransferClient.notifyOpenFile(this, output, input, this.intent);
                        if (fileBean != null && TransportManager.this.session.sendFile(this, output, fileBean)) {
                            // When bytes remain and the file is not local, the peer's reply
                            // decides the outcome: 1000001 marks the file selected, null reports
                            // 1000002, and any other code is reported as finished with that code,
                            // but only while state is still 0.
                            if (fileBean.offset != fileBean.fileSizeValue && !fileBean.isLocal) {
                                TransportMessage message = TransportMessage.receive(input);
                                if (message == null) {
                                    if (this.state == 0) {
                                        EventBus.getInstance().notifyFileFinished(true, fileBean, 1000002, null, false);
                                    }
                                } else {
                                    int responseCode = message.getResponseCode();
                                    if (responseCode == 1000001) {
                                        EventBus.getInstance().notifyFileSelected(true, fileBean, false);
                                    } else if (this.state == 0) {
                                        EventBus.getInstance().notifyFileFinished(true, fileBean, responseCode, null, false);
                                    }
                                }
                            } else {
                                EventBus.getInstance().notifyFileSelected(true, fileBean, true);
                            }
                        }
                        break;
                    }
                    case 105: {
                        // Set first so session.disconnect and any later teardown treat this as a
                        // requested disconnect.
                        TransportManager.this.disconnecting = true;
                        TransferClient session = TransportManager.this.session;
                        String ip = this.ip;
                        try {
                            // Stops serial work before the notice is sent, so queued transfers do
                            // not start on a closing session.
                            TransportManager.shutdownExecutor();
                            TransportMessage msg = new TransportMessage();
                            msg.json.put("action", 105);
                            msg.json.put("fromip", ip);
                            msg.json.put("username", com.dorrorex.config.TransferManager.getInstance().getUserInfo().avatarName);
                            TransportMessage.send(output, msg);
                            TransportMessage resp = TransportMessage.receive(input);
                            // Only a 1000001 reply clears the stored host code; any failure in
                            // this exchange is swallowed so the disconnect below still runs.
                            if (resp.getResponseCode() == 1000001) {
                                CommonUtils.setHostCode((String) null);
                            }
                        } catch (Throwable ignored) {
                        }
                        session.disconnect(ip, true, null);
                        break;
                    }
                    // The channel request is sent on the new socket; on a 1000001 reply the same
                    // socket and streams are passed to the ip's channel, and finally closes them
                    // once serve returns.
                    case 109: {
                        String ip = this.ip;
                        try {
                            TransportMessage chMsg = new TransportMessage();
                            chMsg.setAction(109);
                            TransportMessage.send(output, chMsg);
                            TransportMessage chResp = TransportMessage.receive(input);
                            if (chResp.getResponseCode() == 1000001) {
                                MessageDispatcher.getInstance().getChannel(ip).serve(socket, input, output);
                            }
                        } catch (Throwable ignored) {
                        }
                        break;
                    }
                    case 110:
                        TransferClient.sendBytes(this, output, input, this.intent);
                        break;
                }
            } catch (Throwable th) {
                // Kept for the disconnect callback during teardown; other actions drop it.
                failureMessage = th.getMessage();
            } finally {
                // Streams are closed before the socket; each close ignores failures and nulls.
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(output);
                IoUtils.closeQuietly(socket);
                // Untracks the task so later packet ids no longer reach it.
                if (this.taskId != 0) {
                    TransportManager.this.tasks.remove(this);
                }
                // Teardown runs for every connect and for a disconnect that got no socket: it
                // frees the ip for new connects, stops heartbeats and serial work, disconnects the
                // session with the failure message and closes the ip's channel.
                if (this.action == 101 || (socket == null && this.action == 105)) {
                    TransportManager.this.connectingIps.remove(this.ip);
                    TransportManager.this.session.resetHeartbeat();
                    if (this.scheduler != null) {
                        this.scheduler.shutdownNow();
                    }
                    TransportManager.shutdownExecutor();
                    TransportManager.this.session.disconnect(this.ip, TransportManager.this.disconnecting, failureMessage);
                    MessageDispatcher.getInstance().closeChannel(this.ip);
                }
            }
        }
    }
}
