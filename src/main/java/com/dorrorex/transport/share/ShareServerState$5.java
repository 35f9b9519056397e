package com.dorrorex.transport.share;

import com.dorrorex.stat.StatCodes;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;

import java.io.File;

/**
 * Reports a failed share. It carries the exception text and uses the same per-connection tag as
 * the success path.
 */
final class ShareServerState$5 implements Runnable {
    final ShareServerState state;
    final String tag;
    final File file;
    final String entry;
    final String error;

    ShareServerState$5(final ShareServerState anonymousClass, final String str,
                       final File file, final String str2, final String str3) {
        state = anonymousClass;
        tag = str;
        this.file = file;
        entry = str2;
        error = str3;
    }
    @Override
    public final void run() {
        // Sends only when a start time exists for tag (result above -1). Otherwise the failure
        // goes unreported.
        long elapsedTime = CommonUtils.getElapsedTime(tag, System.currentTimeMillis());
        if (elapsedTime > -1) {
            String readShareText = FileUtils.readShareText(file);
            String str = entry;
            String str2 = error;
            String clickIdCode = StatCodes.clickIdCode(readShareText);
            StatEvent.Builder builder = new StatEvent.Builder();
            builder.type = "invite";
            builder.module = "ap";
            builder.action = "share_f";
            builder.addParam("i_entry", str).addParam("f_time", String.valueOf(elapsedTime)).addParam("error", str2).addParam("commentpub",
                    clickIdCode).build();
            StatReceiver.getInstance();
        }
    }
}
