/*
 * Reports scanned paths to a listener in debounced batches and repairs media-store rows whose
 * display name is null. onRow and onPath both add the path to a pending set; once more than 500 ms
 * have passed since the last flush, the next call delivers every pending path with its FileUtils
 * type and clears the set, and flush delivers whatever remains. onRow also posts a background
 * update when the row's _display_name column is null.
 */
package com.dorrorex.media.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dorrorex.media.MediaEventListener;
import com.dorrorex.file2.FileUtils;
import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.file2.TaskExecutor;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public final class MediaNameUpdater implements SyncHandler {
    private static long DEBOUNCE_MS = 500;

    private MediaEventListener listener = null;

    /**
     * Concurrent sorted set, so a path scheduled twice before a flush is reported once, and paths
     * arrive in sorted order.
     */
    private Set<String> pending = new ConcurrentSkipListSet<>();
    private long lastFlush = 0;

    public MediaNameUpdater(MediaEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onRow(Cursor cursor, String path) {
        schedule(path);

        // Only a null _display_name posts a repair to TaskExecutor, writing the file name into
        // rows of the external Files table with the same _data, and the call then returns true;
        // any Throwable from the update is caught on the worker thread.
        int pos = cursor.getColumnIndex("_display_name");
        if (cursor.isNull(pos)) {
            TaskExecutor.getInstance().post(
                    new Runnable() {
                        @Override
                        public final void run() {
                            ContentValues values = new ContentValues();
                            values.put("_display_name", FileUtils.fileName(path));
                            try {
                                Context context = GlobalConfig.getContext();
                                ContentResolver resolver = context.getContentResolver();
                                resolver.update(MediaStore.Files.getContentUri("external"), values, "_data=?", new String[] { path });
                            } catch (Throwable throwable) {
                                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    @Override
    public final boolean onPath(String path) {
        schedule(path);
        return false;
    }

    @Override
    public final boolean flush() {
        flushPending();
        return true;
    }

    /**
     * The first call only records the time; a later call more than 500 ms after the last flush
     * delivers everything pending. E.g. calls at 0, 300 and 600 ms: the third call flushes all
     * three paths.
     */
    private void schedule(String path) {
        pending.add(path);
        long now = System.currentTimeMillis();
        if (lastFlush == 0) {
            lastFlush = now;
        }
        if (now - lastFlush > DEBOUNCE_MS) {
            lastFlush = now;
            flushPending();
        }
    }

    private void flushPending() {
        for (String path : pending) {
            int type = FileUtils.typeOf(path);
            if (listener != null) {
                listener.onPathChanged(type, path);
            }
        }
        pending.clear();
    }
}
