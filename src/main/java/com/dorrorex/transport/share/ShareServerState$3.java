package com.dorrorex.transport.share;

import com.dorrorex.stat.StatCodes;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.util.FileUtils;

import java.io.File;

/**
 * Reports that a share started, with the entry and the code derived from the file's share text.
 */
final class ShareServerState$3 implements Runnable {
    final ShareServerState state;
    final File file;
    final String entry;

    ShareServerState$3(final ShareServerState anonymousClass, final File file, final String str) {
        state = anonymousClass;
        this.file = file;
        entry = str;
    }

    @Override
    public final void run() {
        // The file is read on the work thread, so the connection thread does not wait for this
        // lookup.
        String readShareText = FileUtils.readShareText(file);
        String str = entry;
        String clickIdCode = StatCodes.clickIdCode(readShareText);
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "invite";
        builder.module = "ap";
        builder.action = "share_s";
        builder.addParam("i_entry", str).addParam("commentpub", clickIdCode).build();
        StatReceiver.getInstance();
    }
}
