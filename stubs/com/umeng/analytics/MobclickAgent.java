package com.umeng.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for Umeng's analytics SDK (outside code that can't be had): events are recorded
 * locally, one line "time<TAB>event[<TAB>attributes]" each, in the app's files dir
 * (umeng_events.log); nothing is uploaded.
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    private static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    /** The attributes (e.g. a transfer's status and file type) are written after the event id. */
    public static synchronized void onEvent(Context context, String eventId, Map<String, String> attributes) {
        if (context == null || eventId == null) {
            return;
        }
        File log = new File(context.getFilesDir(), "umeng_events.log");
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write(System.currentTimeMillis() + "\t" + eventId
                    + (attributes == null || attributes.isEmpty() ? "" : "\t" + attributes) + "\n");
        } catch (IOException ignored) {
        }
    }
}
