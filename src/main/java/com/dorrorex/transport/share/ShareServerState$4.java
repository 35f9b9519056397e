package com.dorrorex.transport.share;

import com.dorrorex.stat.StatCodes;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;

import java.io.File;

/**
 * Reports a finished share. tag is the per-connection timing key recorded when the connection was
 * picked up.
 */
final class ShareServerState$4 implements Runnable {
    final ShareServerState state;
    final String tag;
    final File file;
    final String entry;

    ShareServerState$4(final ShareServerState anonymousClass, final String str,
                       final File file, final String str2) {
        state = anonymousClass;
        tag = str;
        this.file = file;
        entry = str2;
    }

    @Override
    public final void run() {
        // This reads the time elapsed since the tag's recorded start. A value of -1 means no start
        // was recorded, and then nothing is sent.
        long elapsedTime = CommonUtils.getElapsedTime(tag, System.currentTimeMillis());
        if (elapsedTime > -1) {
            String readShareText = FileUtils.readShareText(file);
            String str = entry;
            // Duration in milliseconds as text, for example "1520".
            String valueOf = String.valueOf(elapsedTime);
            String clickIdCode = StatCodes.clickIdCode(readShareText);
            StatEvent.Builder builder = new StatEvent.Builder();
            builder.type = "invite";
            builder.module = "ap";
            builder.action = "share_ok";
            builder.addParam("i_entry", str).addParam("s_time", valueOf).addParam("commentpub",
                    clickIdCode).build();
            StatReceiver.getInstance();
        }
    }
}
