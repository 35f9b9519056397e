/*
 * Creates the question table if it is absent. Its ids are INTEGER columns, and the read and
 * question flags are stored as TEXT rather than INTEGER.
 */
package com.dorrorex.data;

import android.database.sqlite.SQLiteDatabase;

public final class QuestionTable {
    public static void createQuestionTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS question(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("self_id INTEGER,");
        sb.append("content TEXT,");
        sb.append("submit_time TEXT,");
        sb.append("parent_id INTEGER,");
        sb.append("answer_by TEXT,");
        sb.append("is_read TEXT,");
        sb.append("is_question TEXT,");
        sb.append("ext_1 TEXT");
        sb.append(");");
        // A null database is skipped and errors are silently dropped. IF NOT EXISTS makes a repeat
        // call during an upgrade harmless.
        if (db != null) {
            try {
                db.execSQL(sb.toString());
            } catch (Exception e) {
            }
        }
    }
}
