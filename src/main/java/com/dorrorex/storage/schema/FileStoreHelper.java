/*
 * Creates and maintains the SQLite database file_store, which holds one table per media category.
 * onCreate builds the audio, video, image and app tables from their own schemas. The archive,
 * document, webpage and generic file tables share FileTableSchema. createTable turns each schema's
 * column flags into a CREATE TABLE statement, then adds an index for every column flagged INDEXED.
 * An upgrade discards all data: every table is dropped and the current schema is created again.
 */
package com.dorrorex.storage.schema;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrorex.storage.schema.TableSchema.Column;
import com.dorrorex.file2.LogHolder;

public final class FileStoreHelper
        extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops and recreates every
     * table.
     */
    private static final int FILE_STORE_VERSION = 1;
    private static final String DATABASE_NAME = "file_store";

    public FileStoreHelper(Context context) {
        super(context, DATABASE_NAME, null, FILE_STORE_VERSION);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        createTable(db, "fs_audio", new AudioTableSchema());
        createTable(db, "fs_video", new VideoTableSchema());
        createTable(db, "fs_image", new ImageTableSchema());
        createTable(db, "fs_app", new AppTableSchema());
        createFileTable(db, "fs_archive");
        createFileTable(db, "fs_document");
        createFileTable(db, "fs_webpage");
        createFileTable(db, "fs_file");
    }

    @Override
    public final void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // 开启wal
        db.enableWriteAheadLogging();
        // With synchronous OFF, SQLite does not wait for writes to reach storage, trading
        // durability on power loss for speed.
        db.execSQL("PRAGMA synchronous = OFF");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        // 获取所有表名
        Cursor cursor = null;
        try {
            // sqlite_sequence is excluded because SQLite manages it itself for AUTOINCREMENT
            // columns and refuses to drop it.
            cursor = db.rawQuery("SELECT name FROM sqlite_master "
                    + "WHERE type ='table' AND name != 'sqlite_sequence'", null);
            if (cursor != null) {
                // 删除表
                while (cursor.moveToNext()) {
                    db.execSQL("DROP TABLE " + cursor.getString(0));
                    new StringBuilder("删除表 = ").append(cursor.getString(0));
                    LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 创建表
        onCreate(db);
    }

    private static void createTable(final SQLiteDatabase database, final String tableName,
            final TableSchema schema) {
        // A null database is ignored. Any SQL error is caught here, so a failed table raises no
        // exception to the caller.
        if (database != null) {
            try {
                StringBuilder sql = new StringBuilder();
                // IF NOT EXISTS lets this run against a database that already has the table.
                sql.append("CREATE TABLE IF NOT EXISTS ");
                sql.append(tableName);
                sql.append("(");
                boolean isFirst = true;
                // Columns are emitted in schema order, and VIRTUAL is not checked, so primary_id
                // becomes a real column. For example, _id with TYPE_INTEGER, PRIMARY_KEY and
                // AUTOINCREMENT yields "_id INTEGER PRIMARY KEY AUTOINCREMENT", and _data yields
                // "_data TEXT UNIQUE".
                for (Column column : schema.columns) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sql.append(", ");
                    }
                    sql.append(column.name);

                    int flags = column.flags;
                    StringBuilder columnDefinition = new StringBuilder();
                    // Only the low four bits select the type. A value of 0, or anything from 5 to
                    // 15, appends no type and leaves the column untyped.
                    switch (flags & Column.TYPE_MASK) {
                        case Column.TYPE_INTEGER:
                            columnDefinition.append(" INTEGER");
                            break;
                        case Column.TYPE_REAL:
                            columnDefinition.append(" FLOAT");
                            break;
                        case Column.TYPE_TEXT:
                            columnDefinition.append(" TEXT");
                            break;
                        case Column.TYPE_BLOB:
                            columnDefinition.append(" BLOB");
                            break;
                        default:
                            break;
                    }
                    boolean primaryKey = (Column.PRIMARY_KEY & flags) == Column.PRIMARY_KEY;
                    if (primaryKey) {
                        columnDefinition.append(" PRIMARY KEY");
                    }
                    boolean autoIncrement = (Column.AUTOINCREMENT & flags) == Column.AUTOINCREMENT;
                    if (autoIncrement) {
                        columnDefinition.append(" AUTOINCREMENT");
                    }
                    boolean unionKey = (Column.UNION_KEY & flags) == Column.UNION_KEY;
                    if (unionKey) {
                        columnDefinition.append(" UNIQUE");
                    }

                    sql.append(columnDefinition.toString());
                }
                sql.append(");");
                database.execSQL(sql.toString());

                // create index
                for (Column column : schema.columns) {
                    boolean create = (column.flags & Column.INDEXED) == Column.INDEXED;
                    if (create) {
                        String name = column.name;
                        if (database != null) {
                            try {
                                // For _data in fs_audio this gives "CREATE INDEX
                                // index_uid_fs_audio__data ON fs_audio (_data)". If the index
                                // already exists, the statement fails and is caught here, so the
                                // remaining indexes are still tried.
                                String indexName =  " index_uid_" + tableName + "_" + name + " ON ";
                                database.execSQL("CREATE INDEX"
                                        + indexName + tableName + " (" + name + ")");
                            } catch (Exception e) {
                                e.getMessage();
                                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
        }
    }

    private static void createFileTable(SQLiteDatabase database, String tableName) {
        createTable(database, tableName, new FileTableSchema());
    }
}
