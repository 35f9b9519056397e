/*
 * Callbacks a scan pass drives: one per cursor row, one per bare path, then flush.
 */
package com.dorrorex.media.sync;

import android.database.Cursor;

public interface SyncHandler {
    boolean onRow(Cursor cursor, String path);

    boolean onPath(String path);

    boolean flush();
}
