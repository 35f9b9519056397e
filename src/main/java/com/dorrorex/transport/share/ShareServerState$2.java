package com.dorrorex.transport.share;

import com.dorrorex.stat.WaLog;
import com.dorrorex.util.FileUtils;

import java.io.File;

/**
 * Sends the "ap_s_ok" event tagged with the apk type read from the shared file.
 */
final class ShareServerState$2 implements Runnable {
    final ShareServerState state;
    final File file;

    ShareServerState$2(final ShareServerState anonymousClass, final File file) {
        state = anonymousClass;
        this.file = file;
    }

    @Override
    public final void run() {
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "share";
        builder.page = "ap_s_ok";
        // Reading the apk type happens here, on the ThreadPools thread, not on the connection
        // thread.
        builder.addParam("apk_type", FileUtils.readApkExtra(file)).send();
    }
}
