/*
 * Caps the record table at maxEntries rows. It keeps the newest by time and deletes the rest in
 * one statement, and nothing is deleted at or below the limit. Unlike trimTable, which orders by
 * update_time on a given table, this always targets record.
 */
package com.dorrorex.data;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public final class TrimRecordsTask implements Runnable {
    final RecordDbManager manager;
    /**
     * Fixed at 2000 by the constructor. Example: 2003 rows lose the 3 outside the newest 2000 by
     * time.
     */
    final long maxEntries;

    public TrimRecordsTask(RecordDbManager manager) {
        this.manager = manager;
        this.maxEntries = 2000L;
    }

    @Override
    public final void run() {
        SQLiteDatabase db = manager.getDatabase();
        if (db == null) {
            return;
        }
        try {
            long numEntries = DatabaseUtils.queryNumEntries(db, "record");
            if (numEntries > maxEntries) {
                String sql = "DELETE FROM " + "record" +
                        " WHERE \"id\" NOT IN (SELECT \"id\" FROM " + "record" +
                        " ORDER BY \"time\" DESC LIMIT " + maxEntries +
                        ")";
                db.execSQL(sql);
            }
        } catch (Exception unused) {
        } finally {
            // Closes the handle after every run, including when no trim was needed or an exception
            // was swallowed.
            db.close();
        }
    }
}
