package com.umeng.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for Umeng's analytics SDK (outside code that can't be had): events are recorded
 * locally, one line "time<TAB>event" each, in the app's files dir (umeng_events.log); nothing is
 * uploaded.
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    private static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static synchronized void onEvent(Context context, String eventId) {
        if (context == null || eventId == null) {
            return;
        }
        File log = new File(context.getFilesDir(), "umeng_events.log");
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write(System.currentTimeMillis() + "\t" + eventId + "\n");
        } catch (IOException ignored) {
        }
    }
}
