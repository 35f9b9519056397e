/*
 * Removes one row from transfer_folder_files and then corrects the record row of its folder. The
 * file row is read, deleted by id, and its size is then subtracted from the record row whose id
 * equals the file's folderId. If the remaining length is zero or less, the record row is dropped
 * through the manager's deleteRecordById. Otherwise the new length is written back in place. Each
 * stage catches its own exceptions and logs them to StatEvents under "db_error" instead of
 * rethrowing, so run never throws an Exception to the executor.
 */
package com.dorrorex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.stat.StatEvents;

public final class DeleteFolderFileTask implements Runnable {
    /**
     * Supplies the database handle and the asynchronous record deletion used when a folder becomes
     * empty.
     */
    final RecordDbManager manager;
    /**
     * Primary key of the transfer_folder_files row to remove.
     */
    final int id;

    public DeleteFolderFileTask(RecordDbManager manager, int id) {
        this.manager = manager;
        this.id = id;
    }

    /**
     * The file row is read before it is deleted, because its folderId and fileSize are
     * needed afterwards to adjust the parent record.
     */
    @Override
    public final void run() {
        SQLiteDatabase db = manager.getDatabase();
        if (db == null) {
            return;
        }
        try {
            SimpleTransportBean file = RecordDbManager.queryFileById(db, id);
            String sql = "delete FROM " + "transfer_folder_files" +
                    " WHERE " + "id" +
                    " = " + String.valueOf(id);
            // id is an int, so concatenation always yields a plain numeric literal in the
            // statement.
            db.execSQL(sql);
            ProgressBean record = null;
            Cursor cursor = null;
            if (db != null) {
                try {
                    // Shrink the owning folder record by the deleted file's size, or drop it when empty
                    String whereClause = " WHERE " + "id" + " = " + file.folderId;
                    cursor = db.rawQuery("select * FROM " + "record" + whereClause, null);
                    if (cursor != null) {
                        // Only the first matching record row is read and adjusted.
                        cursor.moveToFirst();
                        record = new ProgressBean();
                        record.hashId = cursor.getInt(cursor.getColumnIndex("id"));
                        record.fileSize = cursor.getLong(cursor.getColumnIndex("length"));
                        // Example: a record length of 10000 and a file size of 4000 leaves 6000,
                        // which is written back. A file size of 10000 or more leaves 0 or less,
                        // and the row is deleted instead.
                        record.fileSize -= file.fileSize;
                        if (record.fileSize <= 0L) {
                            // deleteRecordById posts to the manager's handler, so the record row
                            // is removed after the work already queued there, not inline in this
                            // task.
                            manager.deleteRecordById(file.folderId);
                        } else if (db != null) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("length", record.fileSize);
                                // Keyed by the id read from the cursor, which is the same value as
                                // file.folderId.
                                db.update("record", values, "id=?", new String[]{String.valueOf(record.hashId)});

                            } catch (Exception e) {
                                new StringBuilder("record query db error ").append(e.toString());
                                StatEvents.logError("db_error", "updateHistoryFileSizeByRecordId " + e.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    new StringBuilder("record query db error ").append(e.toString());
                    StatEvents.logError("db_error", "updateFolderByDeleteFile " + e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        } catch (Exception e) {
            new StringBuilder("record query db error ").append(e.toString());
            // Failures from the lookup or from the file delete itself end up here, tagged
            // "deleteFilesByRecordId".
            StatEvents.logError("db_error", "deleteFilesByRecordId " + e.toString());
        }
    }
}
