/*
 * Deletes every record row whose type column equals the given value, using SQLiteDatabase.delete.
 * If the database cannot be opened the task does nothing, and exceptions are logged to StatEvents
 * under "db_error".
 */
package com.dorrorex.data;

import android.database.sqlite.SQLiteDatabase;

import com.dorrorex.stat.StatEvents;

public final class DeleteRecordsByTypeTask implements Runnable {
    final RecordDbManager manager;
    final int type;

    public DeleteRecordsByTypeTask(RecordDbManager manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    @Override
    public final void run() {
        SQLiteDatabase db = manager.getDatabase();
        if (db == null) {
            return;
        }
        try {
            // Builds the where clause with the value quoted and passes no whereArgs. Example: type
            // 1 gives the clause type = '1'.
            StringBuilder recordDeleteBuilder = new StringBuilder();
            recordDeleteBuilder.append("type");
            recordDeleteBuilder.append(" = '");
            recordDeleteBuilder.append(type);
            recordDeleteBuilder.append("'");
            db.delete("record", recordDeleteBuilder.toString(), null);
        } catch (Exception e) {
            StatEvents.logError("db_error", "delete " + "record" + " " + e.toString());
        }
    }
}
