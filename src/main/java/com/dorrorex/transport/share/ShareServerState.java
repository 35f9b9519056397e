/*
 * Serves one APK file over raw sockets as a minimal HTTP download and reports statistics about it.
 * ServeApkTask binds a ServerSocket starting from port, then accepts clients while running is true
 * and hands each one to the two-thread pool. That pool copies the file at filePath, writes a 200
 * response with its length and an attachment name, and streams the bytes. Each connection records
 * a start time under its own key built from shareCount, and the nested stat tasks read that key
 * back to report start, success or failure with elapsed time. filePath and entry are read per
 * connection, so a later change affects only later connections.
 */
package com.dorrorex.transport.share;

import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.StatCodes;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.BluetoothApkShare;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShareServerState {
    /**
     * Sent as the i_entry param of the share_s, share_ok and share_f events for each connection.
     */
    public String entry;
    /**
     * Source handed to BluetoothApkShare.copyApkToShareDir on every connection; the returned File,
     * not this path, is what gets measured and streamed.
     */
    public String filePath;
    /**
     * Assigned by ServeApkTask on a successful bind; it stays null when all 20 attempts fail.
     */
    public ServerSocket serverSocket;
    // 起始端口，被占用时递增
    public int port = 3999;
    /**
     * Set true only after a bind succeeds. The accept loop reads it only after accept returns or
     * throws, so clearing it does not end a blocked accept by itself.
     */
    public volatile boolean running = false;
    /**
     * Connection counter, changed only while holding the state's monitor so that each connection
     * gets a distinct timing key, e.g. the third one gets ap_share_start3.
     */
    int shareCount = 0;
    /**
     * At most two clients are streamed at once; further accepted sockets wait in the executor
     * queue.
     */
    public ExecutorService threadPool = Executors.newFixedThreadPool(2);

    /**
     * Binds the server socket, retrying on later ports, and then serves every accepted connection
     * until running is false; if no bind succeeds, it reports the failure instead.
     */
    public static final class ServeApkTask implements Runnable {
        final ShareServerState state;

        public ServeApkTask(final ShareServerState state) {
            this.state = state;
        }

        @Override
        public final void run() {
            // Used as a flag: 1 after a successful bind, otherwise 0.
            int bound = 0;
            // Keeps only the text of the last bind exception, which becomes the error param of
            // server_f.
            String bindError = "";
            int attempts = 0;
            // 端口被占用时依次尝试下一个端口，最多 20 次
            while (attempts < 20) {
                try {
                    state.serverSocket = new ServerSocket(state.port);
                    bound = 1;
                    break;
                } catch (Exception e) {
                    attempts++;
                    // The port advances on each failure and is never reset. From the default 3999,
                    // two failures end on a bind at 4001, and twenty failures leave port at 4019
                    // with nothing bound.
                    state.port++;
                    bindError = e.toString();
                    try {
                        // Short pause before the next port is tried; an interrupt here is ignored
                        // and the retries continue.
                        Thread.sleep(50);
                    } catch (Exception e1) {
                    }
                }
            }
            // bound stays 0 when every bind attempt failed. In that case only the failure events are sent
            // and no connections are served.
            if (bound != 0) {
                state.running = true;
                // The server_ok event is sent only when the elapsed time since ap_server_start is
                // not negative.
                long elapsed = CommonUtils.getElapsedTime("ap_server_start", System.currentTimeMillis());
                if (elapsed > -1) {
                    StatEvent.Builder builder = new StatEvent.Builder();
                    builder.type = "invite";
                    builder.module = "ap";
                    builder.action = "server_ok";
                    builder.addParam("s_time", String.valueOf(elapsed)).build();
                    StatReceiver.getInstance();
                }
                while (state.running) {
                    try {
                        // Blocks until a client connects. An IOException, such as the one accept
                        // throws once the socket is closed, is swallowed, and the loop rechecks
                        // running.
                        final Socket client = state.serverSocket.accept();
                        // Handing the client to the pool lets the loop return to accept at once.
                        state.threadPool.execute(new Runnable() {
                            @Override
                            public final void run() {
                                String timingKey;
                                // The increment and the read happen under one lock, so two
                                // concurrent connections cannot build the same key.
                                synchronized (state) {
                                    state.shareCount++;
                                    timingKey = "ap_share_start" + state.shareCount;
                                }
                                // The timing starts before the file copy, so the durations
                                // reported later include both the copy and the transfer.
                                CommonUtils.recordStartTime(timingKey, System.currentTimeMillis());
                                String localName = TransferManager.getInstance().getLocalName();
                                if ("AllInOne Share".equals(TransferManager.getInstance().getLocalName())) {
                                    localName = "AllInOne Share";
                                }
                                StringBuilder builder = new StringBuilder();
                                // The file is copied again for every connection. The request is
                                // never parsed, so every accepted connection gets this same
                                // response.
                                File apkFile = BluetoothApkShare.copyApkToShareDir(state.filePath, true);
                                // The share_s event is posted before any byte is written, so it is
                                // reported even for transfers that later fail.
                                ThreadPools.postToWork(new ShareStartStatTask(state, apkFile, state.entry));
                                // The header is a status line, then Content-Length set to the
                                // copied file's size, the APK MIME type and an attachment name of
                                // localName plus .apk, ended by the blank line that separates
                                // header from body.
                                builder.append("HTTP/1.1 200 OK\r\n").append("Content-Length:" + apkFile
                                        .length()).append("\r\n").append
                                        ("Content-Type: application/vnd.android.package-archive; charset=UTF-8\r\n")
                                        .append("Content-Disposition: attachment; filename=" + localName + ".apk")
                                        .append("\r\n").append("\r\n");
                                // A 512 KiB read buffer (524288 bytes), allocated anew for each
                                // connection.
                                byte[] bytes = new byte[524288];
                                RandomAccessFile file = null;
                                try {
                                    client.getOutputStream().write(builder.toString().getBytes());
                                    file = new RandomAccessFile(apkFile.getAbsoluteFile(),
                                            "r");
                                    // read returns -1 at end of file. Each chunk is written with
                                    // its actual length, so a short final read sends only the
                                    // bytes read.
                                    while (true) {
                                        int read = file.read(bytes);
                                        if (read == -1) {
                                            break;
                                        }
                                        client.getOutputStream().write(bytes, 0, read);
                                    }
                                    client.getOutputStream().flush();
                                    // The request is read off before the close below; closing with it
                                    // unread resets the connection and drops the file's tail.
                                    client.getInputStream().skip(client.getInputStream().available());
                                    // Reached only after the whole file is written and flushed.
                                    // The success log runs through ThreadPools.execute and the
                                    // share_ok stat through postToWork.
                                    ThreadPools.execute(new ShareOkLogTask(state, apkFile));
                                    ThreadPools.postToWork(new ShareOkStatTask(state,
                                            timingKey, apkFile, state.entry));
                                } catch (Exception e) {
                                    // Any exception while writing the header or streaming lands
                                    // here, and its text becomes the error param of share_f.
                                    ThreadPools.postToWork(new ShareFailStatTask(state,
                                            timingKey, apkFile, state.entry, e.toString()));
                                } finally {
                                    // Runs on success and on failure; close errors on the client
                                    // are ignored.
                                    IoUtils.closeQuietly(file);
                                    try {
                                        client.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                    }
                }
                // Reached only after running turns false. The failure reporting below runs only
                // when no bind succeeded.
                return;
            }
            // Reports the failed bind as a page event, whether or not a server start time was
            // recorded.
            WaLog.Builder logBuilder = new WaLog.Builder();
            logBuilder.logType = "event";
            logBuilder.page = "ap_s_fail";
            logBuilder.send();
            // Uses the same ap_server_start key as the success path and attaches the last bind
            // exception text.
            long elapsed = CommonUtils.getElapsedTime("ap_server_start", System.currentTimeMillis());
            if (elapsed > -1) {
                StatEvent.Builder builder = new StatEvent.Builder();
                builder.type = "invite";
                builder.module = "ap";
                builder.action = "server_f";
                builder.addParam("f_time", String.valueOf(elapsed)).addParam("error", bindError).build();
                StatReceiver.getInstance();
            }
        }
    }

    /**
     * Sends the ap_s_ok event with an apk_type value read from the served file, once per completed
     * transfer.
     */
    static final class ShareOkLogTask implements Runnable {
        final ShareServerState state;
        final File file;

        ShareOkLogTask(final ShareServerState state, final File file) {
            this.state = state;
            this.file = file;
        }

        @Override
        public final void run() {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = "share";
            builder.page = "ap_s_ok";
            builder.addParam("apk_type", FileUtils.readApkExtra(file)).send();
        }
    }

    /**
     * Reports share_s for a new connection, tagged with the entry and a code that StatCodes
     * derives from the text read out of the served file.
     */
    static final class ShareStartStatTask implements Runnable {
        final ShareServerState state;
        final File file;
        final String entry;

        ShareStartStatTask(final ShareServerState state, final File file, final String entry) {
            this.state = state;
            this.file = file;
            this.entry = entry;
        }

        @Override
        public final void run() {
            String readShareText = FileUtils.readShareText(file);
            String clickIdCode = StatCodes.clickIdCode(readShareText);
            StatEvent.Builder builder = new StatEvent.Builder();
            builder.type = "invite";
            builder.module = "ap";
            builder.action = "share_s";
            builder.addParam("i_entry", entry).addParam("commentpub", clickIdCode).build();
            StatReceiver.getInstance();
        }
    }

    /**
     * Reports share_ok with the milliseconds since the connection's key was recorded, and sends
     * nothing when that elapsed value is negative.
     */
    static final class ShareOkStatTask implements Runnable {
        final ShareServerState state;
        /**
         * The per-connection timing key, such as ap_share_start3.
         */
        final String tag;
        final File file;
        final String entry;

        ShareOkStatTask(final ShareServerState state, final String tag,
                           final File file, final String entry) {
            this.state = state;
            this.tag = tag;
            this.file = file;
            this.entry = entry;
        }

        @Override
        public final void run() {
            long elapsedTime = CommonUtils.getElapsedTime(tag, System.currentTimeMillis());
            if (elapsedTime > -1) {
                String readShareText = FileUtils.readShareText(file);
                String duration = String.valueOf(elapsedTime);
                String clickIdCode = StatCodes.clickIdCode(readShareText);
                StatEvent.Builder builder = new StatEvent.Builder();
                builder.type = "invite";
                builder.module = "ap";
                builder.action = "share_ok";
                builder.addParam("i_entry", entry).addParam("s_time", duration).addParam("commentpub",
                        clickIdCode).build();
                StatReceiver.getInstance();
            }
        }
    }

    /**
     * Reports share_f with the elapsed time, the exception text and the derived code, and sends
     * nothing when the elapsed time is negative.
     */
    static final class ShareFailStatTask implements Runnable {
        final ShareServerState state;
        final String tag;
        final File file;
        final String entry;
        /**
         * Text of the exception that ended the transfer.
         */
        final String error;

        ShareFailStatTask(final ShareServerState state, final String tag,
                           final File file, final String entry, final String error) {
            this.state = state;
            this.tag = tag;
            this.file = file;
            this.entry = entry;
            this.error = error;
        }
        @Override
        public final void run() {
            long elapsedTime = CommonUtils.getElapsedTime(tag, System.currentTimeMillis());
            if (elapsedTime > -1) {
                String readShareText = FileUtils.readShareText(file);
                String clickIdCode = StatCodes.clickIdCode(readShareText);
                StatEvent.Builder builder = new StatEvent.Builder();
                builder.type = "invite";
                builder.module = "ap";
                builder.action = "share_f";
                builder.addParam("i_entry", entry).addParam("f_time", String.valueOf(elapsedTime)).addParam("error", error).addParam("commentpub",
                        clickIdCode).build();
                StatReceiver.getInstance();
            }
        }
    }
}
