/*
 * Removes a peer device and its history. This covers the connect row with that id, record rows
 * whose ext_1 equals it, and transfer rows whose from_uid equals it. All three deletes share one
 * transaction, so they are committed together or not at all. When deleteFiles is set, the device's
 * transfers are read first and their files are handed to FileUtils.deleteFileAsync.
 */
package com.dorrorex.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.util.FileUtils;

import java.util.ArrayList;

public final class RemoveDeviceTask implements Runnable {
    final RecordDbManager manager;
    final String id;
    final boolean deleteFiles;

    public RemoveDeviceTask(RecordDbManager manager, String id, boolean deleteFiles) {
        this.manager = manager;
        this.id = id;
        this.deleteFiles = deleteFiles;
    }

    @Override
    public final void run() {
        SQLiteDatabase db = manager.getDatabase();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            db.delete("connect", "id = ?", new String[]{id});
            if (deleteFiles) {
                // This has to run before the transfer delete below, because the file paths come
                // from those rows.
                ArrayList<SimpleTransportBean> transfers = manager.queryTransfersByUtdId(id);

                for (SimpleTransportBean transfer : transfers) {
                    FileUtils.deleteFileAsync(transfer.filePath);
                }
            }
            // insertRecord stores the digest in ext_1, so this matches record rows written with
            // this device id as digest.
            db.delete("record", "ext_1 = ?", new String[]{id});
            db.delete("transfer", "from_uid = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("RecordDbManager", "Failed to remove device " + id, e);
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls back every delete
            // above. File deletions already started are not undone.
            db.endTransaction();
        }
    }
}
