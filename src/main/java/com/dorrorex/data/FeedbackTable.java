/*
 * Builds and runs the statement that creates the feedback table if it is absent.
 * ShareRecordDbHelper calls it on first creation and when upgrading from version 2 or earlier.
 */
package com.dorrorex.data;

import android.database.sqlite.SQLiteDatabase;

public final class FeedbackTable {
    public static void createFeedbackTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS feedback(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("title TEXT,");
        sb.append("info TEXT,");
        sb.append("is_send TEXT,");
        sb.append("ext_1 TEXT");
        sb.append(");");
        // A null database skips the statement, and any SQL failure is dropped without being
        // logged.
        if (db != null) {
            try {
                db.execSQL(sb.toString());
            } catch (Exception e) {
            }
        }
    }
}
