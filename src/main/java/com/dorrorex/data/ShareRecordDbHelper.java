/*
 * Owns the SQLite file share_record.db and builds every table in it: record, connect, feedback,
 * question, and two tables with the transfer layout, transfer and transfer_folder_files. onCreate
 * makes a fresh database at the current schema, and onUpgrade walks version steps so an older file
 * gains the missing tables and columns. Failures in this class's own statements are reported
 * through StatEvents.logError under "db_error" instead of being thrown.
 */
package com.dorrorex.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrorex.stat.StatEvents;
import com.dorrorex.util.AppContext;

public final class ShareRecordDbHelper extends SQLiteOpenHelper {
    public ShareRecordDbHelper() {
        // Version 8 is what the last block of onUpgrade targets. SQLiteOpenHelper opens the file
        // lazily, so onCreate or onUpgrade runs on the first getReadableDatabase or
        // getWritableDatabase call.
        super(AppContext.appContext, "share_record.db", null, 8);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS record(");
        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("name TEXT,");
        sb.append("path TEXT,");
        sb.append("time INTEGER,");
        sb.append("type INTEGER,");
        sb.append("fileType INTEGER,");
        sb.append("ext_1 TEXT,");
        sb.append("ext_2 TEXT,");
        sb.append("progress  TEXT,");
        sb.append("length INTEGER,");
        sb.append("duration INTEGER,");
        sb.append("err INTEGER,");
        sb.append("w_to_h_ratio REAL");
        sb.append(",file_count INTEGER");
        sb.append(",completed_count INTEGER");
        sb.append(",completed_size INTEGER");
        sb.append(",folder_type INTEGER");
        sb.append(",v_folder INTEGER");
        sb.append(",speed INTEGER");
        sb.append(");");
        if (db != null) {
            try {
                db.execSQL(sb.toString());
            } catch (Exception e) {
                StatEvents.logError("db_error", "createHistoryTable " + e.toString());
            }
        }
        // The remaining creators run even if the record statement failed, and each one handles its
        // own errors.
        createConnectTable(db);
        FeedbackTable.createFeedbackTable(db);
        QuestionTable.createQuestionTable(db);
        createTransferTable(db, "transfer");
        createTransferTable(db, "transfer_folder_files");
    }

    /**
     * This statement has no IF NOT EXISTS, so it throws and is only logged if connect already
     * exists. It is called only from onCreate and the version-1 upgrade step.
     */
    private static void createConnectTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE connect(");
        sb.append("id TEXT PRIMARY KEY,");
        sb.append("name TEXT,");
        sb.append("iconPath TEXT,");
        sb.append("lastTime INTEGER,");
        sb.append("ext_1 TEXT,");
        sb.append("ext_2 TEXT,");
        sb.append("is_pc INTEGER,");
        sb.append("android_ver INTEGER");
        sb.append(");");
        if (db != null) {
            try {
                db.execSQL(sb.toString());
            } catch (Exception e) {
                StatEvents.logError("db_error", "createConnectTable " + e.toString());
            }
        }
    }

    /**
     * Each block tests its range on its own, so a jump across several versions runs every
     * intermediate step in order. For example, going from 4 to 8 adds the version-5 columns and
     * transfer_folder_files, then is_pc, android_ver and record.speed.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The == test means only a version-1 file reaches createConnectTable.
        if (oldVersion == 1 && newVersion >= 2) {
            createConnectTable(db);
        }
        if (oldVersion <= 2 && newVersion >= 3) {
            FeedbackTable.createFeedbackTable(db);
            QuestionTable.createQuestionTable(db);
        }
        // A transfer table created here already has the version-5 columns and read_state. When
        // upgrading from below 4, the next block's ALTER statements for those columns fail, are
        // logged, and the upgrade continues.
        if (oldVersion < 4 && newVersion >= 4) {
            addColumn(db, "record", "progress", "TEXT");
            addColumn(db, "record", "length", "INTEGER");
            addColumn(db, "record", "duration", "INTEGER");
            addColumn(db, "record", "err", "INTEGER");
            addColumn(db, "record", "w_to_h_ratio", "REAL");
            createTransferTable(db, "transfer");
        }
        if (oldVersion < 5 && newVersion >= 5) {
            addColumn(db, "record", "file_count", "INTEGER");
            addColumn(db, "record", "completed_count", "INTEGER");
            addColumn(db, "record", "completed_size", "INTEGER");
            addColumn(db, "record", "folder_type", "INTEGER");
            addColumn(db, "record", "v_folder", "INTEGER");
            addColumn(db, "transfer", "file_count", "INTEGER");
            addColumn(db, "transfer", "completed_count", "INTEGER");
            addColumn(db, "transfer", "completed_size", "INTEGER");
            addColumn(db, "transfer", "folder_type", "INTEGER");
            addColumn(db, "transfer", "v_folder", "INTEGER");
            // read_state is the only added column with a default, so existing transfer rows read
            // -1 rather than NULL, the same as in createTransferTable.
            addColumnWithDefault(db, "transfer", "read_state", "INTEGER", "-1");
            createTransferTable(db, "transfer_folder_files");
        }
        if (oldVersion < 6 && newVersion >= 6) {
            // If the version-1 step just created connect, it already has is_pc and android_ver, so
            // this ALTER and the next one fail and are only logged.
            addColumn(db, "connect", "is_pc", "INTEGER");
        }
        if (oldVersion < 7 && newVersion >= 7) {
            addColumn(db, "connect", "android_ver", "INTEGER");
        }
        if (oldVersion < 8 && newVersion >= 8) {
            addColumn(db, "record", "speed", "INTEGER");
        }
    }

    private static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        addColumnWithDefault(db, table, column, type, null);
    }

    /**
     * Builds statements such as "ALTER TABLE transfer ADD COLUMN read_state INTEGER DEFAULT -1"; a
     * null default leaves out the DEFAULT clause. Errors such as a duplicate column are logged and
     * swallowed, so later steps still run.
     */
    private static void addColumnWithDefault(SQLiteDatabase db, String table, String column, String type, String defaultValue) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ");
        sb.append(table);
        sb.append(" ADD COLUMN ");
        sb.append(column);
        sb.append(" ");
        sb.append(type);
        if (defaultValue != null) {
            sb.append(" DEFAULT ".concat(String.valueOf(defaultValue)));
        }
        try {
            db.execSQL(sb.toString());
        } catch (Exception e) {
            StatEvents.logError("db_error", "addColumn " + table + " ," + column + " ," + e.toString());
        }
    }

    /**
     * The empty override replaces SQLiteOpenHelper's default of throwing on downgrade, so an older
     * build opening a newer file keeps the schema unchanged.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Shared by transfer and transfer_folder_files. The table name is concatenated into the SQL,
     * and the shown calls pass only those two fixed names.
     */
    private static void createTransferTable(SQLiteDatabase db, String table) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(table);
        sb.append("(");
        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("name TEXT,");
        sb.append("path TEXT,");
        sb.append("insert_time INTEGER,");
        sb.append("update_time INTEGER,");
        sb.append("trans_type INTEGER,");
        sb.append("file_type INTEGER,");
        sb.append("from_uid TEXT,");
        sb.append("trans_state TEXT,");
        sb.append("progress  TEXT,");
        sb.append("length INTEGER,");
        sb.append("duration INTEGER,");
        sb.append("err INTEGER,");
        sb.append("w_h_ratio REAL");
        sb.append(",file_count INTEGER");
        sb.append(",completed_count INTEGER");
        sb.append(",completed_size INTEGER");
        sb.append(",folder_type INTEGER");
        sb.append(",v_folder INTEGER");
        sb.append(",read_state INTEGER DEFAULT -1");
        if (table.equals("transfer_folder_files")) {
            sb.append(", ");
            sb.append("folder_id INTEGER");
        }
        sb.append(");");
        // The index name embeds the table, for example index_uid_transfer, so each table gets its
        // own from_uid index. The statement has no IF NOT EXISTS and shares a try with the table
        // statement, so if the index already exists it throws and is logged.
        StringBuilder sb2 = new StringBuilder("CREATE INDEX");
        sb2.append(" index_uid_" + table + " ON ");
        sb2.append(table);
        sb2.append(" (from_uid)");
        if (db != null) {
            try {
                db.execSQL(sb.toString());
                db.execSQL(sb2.toString());
            } catch (Exception e) {
                StatEvents.logError("db_error", "createTransfer " + e.toString());
            }
        }
    }
}
