/*
 * Opens the SQLite database junk_clean.db at version 1 and creates its one table, junk_md5, which
 * stores an md5 text keyed by a unique path together with size and last-modify values. A failure
 * to create the table is logged as an error event rather than thrown, and upgrades change nothing.
 */
package com.dorrorex.junkclean.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrorex.junkclean.AppContext;
import com.dorrorex.stat.StatEvents;

public final class JunkDatabaseHelper extends SQLiteOpenHelper {

    public JunkDatabaseHelper() {
        super(AppContext.getAppContext(), "junk_clean.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Because path is UNIQUE, inserting a second row for the same path fails unless the insert
        // replaces the existing row.
        StringBuilder md5Table = new StringBuilder()
                .append("CREATE TABLE junk_md5")
                .append("(id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("path TEXT UNIQUE,")
                .append("size INTEGER,")
                .append("last_modify INTEGER,")
                .append("md5 TEXT")
                .append(");");
        try {
            if (db != null) {
                db.execSQL(md5Table.toString());
            }
        } catch (Exception e) {
            StatEvents.logError("db_error", "createConnectTable " + e.toString());
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
