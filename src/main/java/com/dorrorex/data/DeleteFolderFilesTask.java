/*
 * Deletes every transfer_folder_files row whose folder_id equals the given folder id, in one SQL
 * statement on the manager's database. The folder's own record row is left untouched. A missing
 * database makes the task a no-op, and SQL errors are logged to StatEvents rather than thrown.
 */
package com.dorrorex.data;

import android.database.sqlite.SQLiteDatabase;

import com.dorrorex.stat.StatEvents;

public final class DeleteFolderFilesTask implements Runnable {
    final RecordDbManager manager;
    final int folderId;

    public DeleteFolderFilesTask(RecordDbManager manager, int folderId) {
        this.manager = manager;
        this.folderId = folderId;
    }

    @Override
    public final void run() {
        SQLiteDatabase db = manager.getDatabase();
        if (db == null) {
            return;
        }
        try {
            // folderId is an int, so it is embedded as a numeric literal. A folder with no file
            // rows deletes nothing and is not an error.
            String sql = "delete FROM " + "transfer_folder_files" +
                    " WHERE " + "folder_id" +
                    " = " + String.valueOf(folderId);
            db.execSQL(sql);
        } catch (Exception e) {
            new StringBuilder("record query db error ").append(e.toString());
            StatEvents.logError("db_error", "deleteFilesByFolderId " + e.toString());
        }
    }
}
