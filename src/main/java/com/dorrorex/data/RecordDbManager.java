/*
 * Holds the app's local transfer history database as a lazily created singleton. It owns a
 * ShareRecordDbHelper and one background HandlerThread. Most writes and the callback-based queries
 * are posted as Runnables to that thread's Handler, so they run one at a time in posting order.
 * Four tables are used here. record holds per-item history, written by insertRecord and read by
 * queryHistoryByType. transfer and transfer_folder_files are written by upsertRecord and mapped to
 * SimpleTransportBean by readTransfer. connect holds peer devices. Synchronous queries run on the
 * caller's thread and return null or -1 on failure, and errors are swallowed, mostly after logging
 * to StatEvents.
 */
package com.dorrorex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.HandlerThread;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.bean.SpeedStats;
import com.dorrorex.callback.ResultCallback;
import com.dorrorex.stat.StatEvents;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

public final class RecordDbManager {
    /**
     * Caches InstanceHolder.INSTANCE after the first getInstance call.
     */
    private static RecordDbManager sInstance;
    /**
     * Every database handle in these classes comes from this helper's getWritableDatabase, through
     * getDatabase.
     */
    public ShareRecordDbHelper dbHelper = null;
    /**
     * Posts to the background looper and runs them in FIFO order. A write posted before a query is
     * therefore visible to that query.
     */
    public Handler handler;

    private RecordDbManager() {
        this.dbHelper = new ShareRecordDbHelper();
        // The thread has to be started before getLooper, which waits until the thread's looper
        // exists.
        HandlerThread handlerThread = new HandlerThread("RecordDbManager");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * The JVM initializes InstanceHolder once and thread-safely on first access, so every caller
     * receives the same instance. sInstance only caches it.
     */
    public static RecordDbManager getInstance() {
        if (sInstance == null) {
            sInstance = InstanceHolder.INSTANCE;
        }
        return sInstance;
    }

    /** Keeps only the 2000 most recently updated rows of the given table. */
    public final void trimTable(final String str) {
        this.handler.post(new Runnable() {
            public final void run() {
                SQLiteDatabase database = RecordDbManager.this.getDatabase();
                if (database == null) {
                    return;
                }
                try {
                    // queryNumEntries counts every row of the table, and trimming happens only
                    // above 2000. Example: with 2005 rows, the 5 rows outside the 2000 newest by
                    // update_time are deleted.
                    if (DatabaseUtils.queryNumEntries(database, str) > 2000) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("DELETE FROM ");
                        sb.append(str);
                        // The table name is concatenated into the SQL, so it has to be a table
                        // with id and update_time columns.
                        sb.append(" WHERE \"id\" NOT IN (SELECT \"id\" FROM ");
                        sb.append(str);
                        sb.append(" ORDER BY \"update_time\" DESC LIMIT ");
                        sb.append(2000);
                        sb.append(")");
                        database.execSQL(sb.toString());
                    }
                } catch (Exception unused) {
                } catch (Throwable th) {
                    throw th;
                }
            }
        });
    }

    /**
     * Posts deletion of the record row with this id, using a quoted clause such as id = '5'. A
     * missing id deletes nothing. Failures are logged, not reported.
     */
    public final void deleteRecordById(final int i2) {
        this.handler.post(new Runnable() {
            public final void run() {
                SQLiteDatabase database = RecordDbManager.this.getDatabase();
                if (database == null) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("id");
                sb.append(" = '");
                sb.append(i2);
                sb.append("'");
                try {
                    database.delete("record", sb.toString(), null);
                } catch (Exception e2) {
                    StatEvents.logError("db_error", "delete " + "record" + " " + e2.toString());
                }
            }
        });
    }

    /**
     * Same as deleteRecordById, but for the transfer table. It is likewise queued behind earlier
     * posted work.
     */
    public final void deleteTransferById(final int i2) {
        this.handler.post(new Runnable() {
            public final void run() {
                SQLiteDatabase database = RecordDbManager.this.getDatabase();
                if (database == null) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("id");
                sb.append(" = '");
                sb.append(i2);
                sb.append("'");
                try {
                    database.delete("transfer", sb.toString(), null);
                } catch (Exception e2) {
                    StatEvents.logError("db_error", "delete " + "transfer" + " " + e2.toString());
                }
            }
        });
    }

    /**
     * Turns any failure to open the database into null. Each caller shown here checks for null and
     * skips the operation.
     */
    public final SQLiteDatabase getDatabase() {
        try {
            return this.dbHelper.getWritableDatabase();
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Posts a count of record rows. The callback, invoked on the handler thread, gets true only
     * when the count is above zero. A missing database, a null cursor or any exception all report
     * false.
     */
    public final void queryHasRecords(final ResultCallback resultCallback) {
        this.handler.post(new Runnable() {
            public final void run() {
                int i2;
                SQLiteDatabase database = RecordDbManager.this.getDatabase();
                if (database == null) {
                    resultCallback.onResult(false);
                    return;
                }
                Cursor cursor = null;
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("SELECT count(*) FROM ");
                    sb.append("record");
                    cursor = database.rawQuery(sb.toString(), null);
                    if (cursor == null) {
                        resultCallback.onResult(false);
                    } else {
                        // count(*) always returns exactly one row, even for an empty table, so
                        // moveToFirst lands on it.
                        cursor.moveToFirst();
                        i2 = cursor.getInt(0);
                        if (i2 > 0) {
                            resultCallback.onResult(true);
                        } else {
                            resultCallback.onResult(false);
                        }
                    }
                } catch (Exception e2) {
                    new StringBuilder("record query db error ").append(e2.toString());
                    resultCallback.onResult(false);
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
                // Closes the cursor after both the normal and the Exception paths. The Throwable
                // path closes it before rethrowing.
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Posts an aggregation of record rows whose ext_2 equals 0 into one SpeedStats. insertRecord
     * stores state in ext_2, so these are the rows written with state 0. A missing database, null
     * cursor or exception reports onEmpty. An empty match still reports onResult with zero counts.
     */
    public final void queryTotalTransferInfo(final Callback<SpeedStats> callback) {
        this.handler.post(new Runnable() {
            public final void run() {
                SQLiteDatabase database = RecordDbManager.this.getDatabase();
                if (database == null) {
                    callback.onEmpty();
                    return;
                }
                Cursor cursor = null;
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("SELECT * FROM ");
                    sb.append("record");
                    sb.append(" WHERE ");
                    sb.append("ext_2");
                    sb.append(" = 0");
                    sb.append(" ORDER BY time DESC");
                    cursor = database.rawQuery(sb.toString(), null);
                    if (cursor == null) {
                        callback.onEmpty();
                    } else {
                        SpeedStats speedStats = new SpeedStats();
                        cursor.moveToFirst();
                        // j2 accumulates the length column and j3 accumulates the speed column,
                        // which insertRecord fills with position.
                        long j2 = 0;
                        long j3 = 0;
                        while (!cursor.isAfterLast()) {
                            String str = "length";
                            j2 += cursor.getLong(cursor.getColumnIndex(str));
                            long j4 = j3 + cursor.getLong(cursor.getColumnIndex("speed"));
                            speedStats.count++;

                            String str2 = "type";
                            int i2 = cursor.getInt(cursor.getColumnIndex(str2));
                            // Rows with type 0 increment retries and every other type increments
                            // errors, so retries plus errors always equals count.
                            if (i2 == 0) {
                                speedStats.retries++;
                            } else {
                                speedStats.errors++;
                            }
                            // Rows are ordered by time descending, so isStalled reflects only the
                            // newest matching row.
                            if (speedStats.count == 1) {
                                speedStats.isStalled = i2 == 0;
                            }
                            cursor.moveToNext();
                            j3 = j4;
                        }
                        speedStats.totalBytes = j2;
                        if (speedStats.count > 0) {
                            // Integer mean of the speed column. Example: speeds 100, 200 and 301
                            // over 3 rows give 601 / 3 = 200. The guard skips the division when no
                            // rows matched.
                            speedStats.elapsedMs = j3 / ((long) speedStats.count);
                        }
                        callback.onResult(speedStats);
                        if (cursor != null) {
                            cursor.close();
                            return;
                        }
                        return;
                    }
                } catch (Exception e2) {
                    StatEvents.logError("db_error", "queryTotalTransferInfo " + e2.toString());

                    new StringBuilder("record query db error ").append(e2.toString());
                    if (cursor != null) {
                        cursor.close();
                    }
                    callback.onEmpty();
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
            }
        });
    }

    /**
     * Runs queryAllConnects on the handler thread. A null list (no database, null cursor or error)
     * maps to onEmpty. An empty connect table yields onResult with an empty list.
     */
    public final void queryConnects(final Callback<ArrayList<DeviceInfo>> callback) {
        this.handler.post(new Runnable() {
            public final void run() {
                ArrayList<DeviceInfo> connects = RecordDbManager.this.queryAllConnects();
                if (connects != null) {
                    callback.onResult(connects);
                } else {
                    callback.onEmpty();
                }
            }
        });
    }

    /**
     * Posts an upsert of a peer device. A null bean or null utdid is ignored. lastTime is set to
     * the current time, so queryAllConnects lists this device first afterwards.
     */
    public final void insertConnect(final DeviceInfo deviceInfo) {
        this.handler.post(new Runnable() {
            public final void run() {
                if (deviceInfo != null && deviceInfo.utdid != null) {
                    SQLiteDatabase database = RecordDbManager.this.getDatabase();
                    if (database != null) {
                        try {
                            // replace into removes any row that conflicts on a unique constraint
                            // before inserting. Placeholder order follows the column list, and
                            // each bind below fills one of them.
                            SQLiteStatement compileStatement = database.compileStatement("replace into connect(id,name,iconPath,ext_1,lastTime,is_pc,android_ver) values(?,?,?,?,?,?,?)");
                            database.beginTransaction();
                            compileStatement.bindString(1, deviceInfo.utdid);
                            compileStatement.bindString(2, deviceInfo.name == null ? "" : deviceInfo.name);
                            // headColorIndex and avatarIndex are stored as text in iconPath and
                            // ext_1. queryAllConnects parses them back with StringUtils.toInt.
                            compileStatement.bindString(3, String.valueOf(deviceInfo.headColorIndex));
                            compileStatement.bindString(4, String.valueOf(deviceInfo.avatarIndex));
                            compileStatement.bindLong(5, System.currentTimeMillis());
                            // isOnline is stored in is_pc as 1 or 0. queryAllConnects sets
                            // isOnline only when it reads back 1.
                            compileStatement.bindLong(6, (long) (deviceInfo.isOnline ? 1 : 0));
                            compileStatement.bindLong(7, (long) deviceInfo.androidVer);
                            compileStatement.executeInsert();
                            // Only this call makes endTransaction commit. If executeInsert throws,
                            // the Exception path skips it and endTransaction rolls the insert
                            // back.
                            database.setTransactionSuccessful();
                            new StringBuilder("insert success connect record ").append(deviceInfo.toJson());
                        } catch (Exception e2) {
                            new StringBuilder("insert fail connect record").append(e2.toString());
                            StatEvents.logError("db_error", "insertConnectData " + e2.toString());
                        } catch (Throwable th) {
                            try {
                                database.endTransaction();
                            } catch (Exception unused) {
                            }
                            throw th;
                        }
                        // Ends the transaction after both the normal and the Exception paths. The
                        // Throwable path ends it itself before rethrowing.
                        try {
                            database.endTransaction();
                        } catch (Exception unused2) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Requires a non-null digest. time is always the write moment, not progressBean.timestamp. ext_1
     * holds digest, ext_2 holds state as text, and speed holds position. queryHistoryByType reads
     * these columns back the same way.
     */
    public final void insertRecord(final ProgressBean progressBean) {
        this.handler.post(new Runnable() {
            public final void run() {
                if (progressBean != null && progressBean.digest != null) {
                    SQLiteDatabase database = RecordDbManager.this.getDatabase();
                    if (database != null) {
                        try {
                            StringBuilder sb = new StringBuilder();
                            sb.append("replace into ");
                            sb.append("record");
                            sb.append("(id,name,path,time,fileType,type,ext_1,ext_2,length,duration,progress,err,w_to_h_ratio,file_count,completed_count,completed_size,folder_type,speed,v_folder) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            SQLiteStatement compileStatement = database.compileStatement(sb.toString());
                            database.beginTransaction();
                            // Field-to-column pairs that are not obvious: hashId goes to id,
                            // hasHash to type, sizeKind to err, progressRatio to w_to_h_ratio and
                            // sequence to file_count.
                            compileStatement.bindLong(1, (long) progressBean.hashId);
                            String str = "";
                            compileStatement.bindString(2, progressBean.nameKey == null ? str : progressBean.nameKey);
                            compileStatement.bindString(3, progressBean.filePath == null ? str : progressBean.filePath);
                            // TrimRecordsTask keeps the newest rows by this time column, so each
                            // rewrite of a row protects it from trimming.
                            compileStatement.bindLong(4, System.currentTimeMillis());
                            compileStatement.bindLong(5, (long) progressBean.fileType);
                            // type is the column filtered by DeleteRecordsByTypeTask,
                            // queryHistoryByType and queryRecordIdByPath, which looks only at type
                            // 0.
                            compileStatement.bindLong(6, (long) progressBean.hasHash);
                            compileStatement.bindString(7, progressBean.digest);
                            compileStatement.bindString(8, String.valueOf(progressBean.state));
                            compileStatement.bindLong(9, progressBean.fileSize);
                            compileStatement.bindLong(10, progressBean.modifyTime);
                            // progress is stored as text via String.valueOf and parsed back with
                            // StringUtils.toFloat.
                            compileStatement.bindString(11, String.valueOf(progressBean.progress));
                            compileStatement.bindLong(12, (long) progressBean.sizeKind);
                            compileStatement.bindDouble(13, progressBean.progressRatio);
                            compileStatement.bindLong(14, (long) progressBean.sequence);
                            compileStatement.bindLong(15, (long) progressBean.doneCount);
                            compileStatement.bindLong(16, progressBean.bytesDone);
                            compileStatement.bindLong(17, (long) progressBean.folderType);
                            compileStatement.bindLong(18, progressBean.position);
                            compileStatement.bindLong(19, progressBean.isVirtualFolder ? 1 : 0);
                            compileStatement.executeInsert();
                            database.setTransactionSuccessful();
                        } catch (Exception e2) {
                            StatEvents.logError("db_error", "insertHistory " + e2.toString());
                        } catch (Throwable th) {
                            try {
                                database.endTransaction();
                            } catch (Exception unused) {
                            }
                            throw th;
                        }
                        try {
                            database.endTransaction();
                        } catch (Exception unused2) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Synchronous on the caller's thread, and used by queryConnects on the handler thread. Lists
     * devices newest lastTime first. Returns null for no database, a null cursor or an exception,
     * and an empty list for an empty table.
     */
    final ArrayList<DeviceInfo> queryAllConnects() {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ");
            sb.append("connect");
            sb.append(" ORDER BY lastTime DESC");
            cursor = database.rawQuery(sb.toString(), null);
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            ArrayList<DeviceInfo> arrayList = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.utdid = cursor.getString(cursor.getColumnIndex("id"));
                deviceInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                deviceInfo.headColorIndex = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("iconPath")));
                deviceInfo.avatarIndex = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("ext_1")));
                deviceInfo.lastSeen = cursor.getLong(cursor.getColumnIndex("lastTime"));
                long isPc = cursor.getLong(cursor.getColumnIndex("is_pc"));
                deviceInfo.androidVer = cursor.getInt(cursor.getColumnIndex("android_ver"));
                deviceInfo.isOnline = isPc == 1;
                arrayList.add(deviceInfo);
                cursor.moveToNext();
            }
            return arrayList;
        } catch (Exception e2) {
            new StringBuilder("record query db error ").append(e2.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps the current cursor row of transfer or transfer_folder_files to a bean without moving
     * the cursor. z is true only for transfer_folder_files queries, which have folder_id. Both
     * nameKey and ownerName are filled from the name column.
     */
    private static SimpleTransportBean readTransfer(Cursor cursor, boolean z) {
        SimpleTransportBean simpleTransportBean = new SimpleTransportBean();
        simpleTransportBean.hashId = cursor.getInt(cursor.getColumnIndex("id"));
        simpleTransportBean.nameKey = cursor.getString(cursor.getColumnIndex("name"));
        simpleTransportBean.ownerName = cursor.getString(cursor.getColumnIndex("name"));
        simpleTransportBean.filePath = cursor.getString(cursor.getColumnIndex("path"));
        simpleTransportBean.timestamp = cursor.getLong(cursor.getColumnIndex("insert_time"));
        simpleTransportBean.hasHash = cursor.getInt(cursor.getColumnIndex("trans_type"));
        simpleTransportBean.fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
        simpleTransportBean.sizeKind = cursor.getInt(cursor.getColumnIndex("err"));
        // trans_state and progress are text columns written by upsertRecord with String.valueOf,
        // and are parsed back here.
        simpleTransportBean.state = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("trans_state")));
        simpleTransportBean.digest = cursor.getString(cursor.getColumnIndex("from_uid"));
        simpleTransportBean.progress = StringUtils.toFloat(cursor.getString(cursor.getColumnIndex("progress")));
        simpleTransportBean.fileSize = cursor.getLong(cursor.getColumnIndex("length"));
        // Formatted from the stored length, before any adjustment.
        simpleTransportBean.fileSizeText = FileUtils.formatSize(simpleTransportBean.fileSize);
        simpleTransportBean.progressRatio = cursor.getDouble(cursor.getColumnIndex("w_h_ratio"));
        simpleTransportBean.modifyTime = cursor.getLong(cursor.getColumnIndex("duration"));
        simpleTransportBean.sequence = (int) cursor.getLong(cursor.getColumnIndex("file_count"));
        simpleTransportBean.doneCount = (int) cursor.getLong(cursor.getColumnIndex("completed_count"));
        simpleTransportBean.bytesDone = cursor.getLong(cursor.getColumnIndex("completed_size"));
        simpleTransportBean.finishFlag = cursor.getInt(cursor.getColumnIndex("read_state"));
        if (z) {
            simpleTransportBean.folderId = cursor.getInt(cursor.getColumnIndex("folder_id"));
        }
        // For fileType 4, the stored progress string is replaced by bytesDone / fileSize.
        // Example: 512 of 2048 bytes gives 0.25.
        if (simpleTransportBean.fileType == 4) {
            // This is float division, so a fileSize of 0 produces NaN or Infinity rather than an
            // exception.
            simpleTransportBean.progress = ((float) simpleTransportBean.bytesDone) * 1.0f;
            simpleTransportBean.progress /= (float) simpleTransportBean.fileSize;
        }
        simpleTransportBean.folderType = (int) cursor.getLong(cursor.getColumnIndex("folder_type"));
        simpleTransportBean.isVirtualFolder = cursor.getLong(cursor.getColumnIndex("v_folder")) == 1;
        return simpleTransportBean;
    }

    /** On a query error the rows read so far are returned. */
    private static ArrayList<SimpleTransportBean> queryTransfers(SQLiteDatabase sQLiteDatabase, String str, String[] selectionArgs) {
        ArrayList<SimpleTransportBean> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sQLiteDatabase.rawQuery(str, selectionArgs);
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SimpleTransportBean simpleTransportBean = readTransfer(cursor, false);
                if (simpleTransportBean.filePath != null) {
                    simpleTransportBean.exists = new File(simpleTransportBean.filePath).exists();
                } else {
                    simpleTransportBean.exists = false;
                }
                arrayList.add(simpleTransportBean);
                cursor.moveToNext();
            }
            return arrayList;
        } catch (Exception e2) {
            new StringBuilder("record query db error ").append(e2.toString());
            return arrayList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Static and given the database explicitly, so callers decide the thread and share the same
     * handle. Returns the transfer_folder_files row with folderId. If no row matches,
     * reading the empty cursor throws, and the method logs and returns null.
     */
    public static SimpleTransportBean queryFileById(SQLiteDatabase sQLiteDatabase, int i2) {
        if (sQLiteDatabase == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ");
            sb.append("transfer_folder_files");
            sb.append(" WHERE ");
            sb.append("id");
            sb.append(" = ");
            sb.append(String.valueOf(i2));
            cursor = sQLiteDatabase.rawQuery(sb.toString(), null);
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            // true, because this table carries folder_id and DeleteFolderFileTask needs it to find
            // the parent record.
            SimpleTransportBean simpleTransportBean = readTransfer(cursor, true);
            if (simpleTransportBean.filePath != null) {
                simpleTransportBean.exists = new File(simpleTransportBean.filePath).exists();
            } else {
                simpleTransportBean.exists = false;
            }
            return simpleTransportBean;
        } catch (Exception e2) {
            new StringBuilder("record query db error ").append(e2.toString());
            StatEvents.logError("db_error", "queryFilesByFolderId " + e2.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the transfer from this sender id with the newest update_time, or null when there is
     * none or on error. The id is bound as a parameter, not concatenated.
     */
    public final SimpleTransportBean queryFirstTransferByUtdId(String str) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" WHERE ");
            sb.append("from_uid");
            sb.append(" = ?");
            StringBuilder sb2 = new StringBuilder("SELECT * FROM ");
            sb2.append("transfer");
            sb2.append(sb.toString());
            sb2.append(" ORDER BY update_time DESC");
            cursor = database.rawQuery(sb2.toString(), new String[]{str});
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            // An empty result returns null here, without going through the exception path.
            if (cursor.isAfterLast()) {
                return null;
            }
            return readTransfer(cursor, false);
        } catch (Exception e2) {
            new StringBuilder("record query db error ").append(e2.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * All transfers from one sender id, oldest insert_time first. RemoveDeviceTask uses the paths
     * to delete files. A failure inside queryTransfers yields the rows read so far, not null.
     */
    public final ArrayList<SimpleTransportBean> queryTransfersByUtdId(String str) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" WHERE ");
            sb.append("from_uid");
            sb.append(" = ?");
            StringBuilder sb2 = new StringBuilder("SELECT * FROM ");
            sb2.append("transfer");
            sb2.append(sb.toString());
            sb2.append(" ORDER BY insert_time ASC");
            return queryTransfers(database, sb2.toString(), new String[]{str});
        } catch (Exception e2) {
            new StringBuilder("record query db error ").append(e2.toString());
            StatEvents.logError("db_error", "queryTransferByUtdId " + e2.toString());
            return null;
        }
    }

    /**
     * Every transfer row, newest insert_time first. Each row's exists flag is checked against the
     * file system.
     */
    public final ArrayList<SimpleTransportBean> queryAllTransfers() {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ");
            sb.append("transfer");
            sb.append(" ORDER BY insert_time DESC");
            return queryTransfers(database, sb.toString(), null);
        } catch (Exception e2) {
            new StringBuilder("record query db error ").append(e2.toString());
            return null;
        }
    }

    /**
     * Returns the files of one folder, oldest insert_time first, with folderId filled in.
     * Returns null when the database is missing or the query fails.
     */
    public final ArrayList<SimpleTransportBean> queryFilesByFolderId(int i2) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ");
            sb.append("transfer_folder_files");
            sb.append(" WHERE ");
            sb.append("folder_id");
            sb.append(" = ");
            sb.append(String.valueOf(i2));
            sb.append(" ORDER BY insert_time ASC");
            cursor = database.rawQuery(sb.toString(), null);
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            ArrayList<SimpleTransportBean> arrayList = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                SimpleTransportBean readTransfer = readTransfer(cursor, true);
                if (readTransfer.filePath != null) {
                    readTransfer.exists = new File(readTransfer.filePath).exists();
                } else {
                    readTransfer.exists = false;
                }
                arrayList.add(readTransfer);
                cursor.moveToNext();
            }
            return arrayList;
        } catch (Exception e2) {
            new StringBuilder("record query db error ").append(e2.toString());
            StatEvents.logError("db_error", "queryFilesByFolderId " + e2.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up one transfer row by id and returns the SimpleTransportBean built by readTransfer.
     * Returns null for id 0, a missing row or any error.
     */
    public final ProgressBean queryTransferById(int i2) {
        SQLiteDatabase database = getDatabase();
        if (database == null || i2 == 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("id");
            sb.append(" = ?");
            StringBuilder sb2 = new StringBuilder("SELECT * FROM ");
            sb2.append("transfer");
            sb2.append(" WHERE ");
            sb2.append(sb.toString());
            cursor = database.rawQuery(sb2.toString(), new String[]{String.valueOf(i2)});
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                return null;
            }
            return readTransfer(cursor, false);
        } catch (Exception e2) {
            new StringBuilder("get file name error ").append(e2.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes a bean into the table named by str, which callers pass as "transfer" or
     * "transfer_folder_files". It updates the row with hashId when one exists and inserts a new
     * one otherwise. synchronized keeps a second call from slipping between the existence check
     * and the write. A null bean or null digest is ignored, and any exception is swallowed.
     */
    public final synchronized void upsertRecord(ProgressBean progressBean, String str) {
        if (progressBean != null) {
            if (progressBean.digest != null) {
                SQLiteDatabase database = getDatabase();
                if (database == null) {
                    return;
                }
                try {
                    boolean hasTransferId = hasTransferId(database, str, progressBean.hashId);
                    ContentValues contentValues = new ContentValues();

                    String str2 = progressBean.nameKey == null ? "" : progressBean.nameKey;

                    contentValues.put("name", str2);
                    String str3 = progressBean.filePath == null ? "" : progressBean.filePath;
                    contentValues.put("path", str3);

                    // update_time is refreshed on every write, which moves the row to the front of
                    // queryFirstTransferByUtdId and keeps it through trimTable.
                    long currentTimeMillis = System.currentTimeMillis();

                    String str5 = "update_time";
                    contentValues.put(str5, Long.valueOf(currentTimeMillis));
                    int i2 = progressBean.fileType;
                    String str7 = "file_type";
                    contentValues.put(str7, Integer.valueOf(i2));
                    int i22 = progressBean.hasHash;
                    String str9 = "trans_type";
                    contentValues.put(str9, Integer.valueOf(i22));
                    contentValues.put("trans_state", String.valueOf(progressBean.state));

                    long j2 = progressBean.fileSize;
                    String str11 = "length";
                    contentValues.put(str11, Long.valueOf(j2));
                    long j3 = progressBean.modifyTime;
                    String str13 = "duration";
                    contentValues.put(str13, Long.valueOf(j3));
                    contentValues.put("progress", String.valueOf(progressBean.progress));

                    int i3 = progressBean.sizeKind;
                    String str15 = "err";
                    contentValues.put(str15, Integer.valueOf(i3));
                    double d2 = progressBean.progressRatio;
                    String str17 = "w_h_ratio";
                    contentValues.put(str17, Double.valueOf(d2));
                    int i4 = progressBean.sequence;
                    String str19 = "file_count";
                    contentValues.put(str19, Integer.valueOf(i4));
                    int i5 = progressBean.doneCount;
                    String str21 = "completed_count";
                    contentValues.put(str21, Integer.valueOf(i5));
                    long j4 = progressBean.bytesDone;
                    String str23 = "completed_size";
                    contentValues.put(str23, Long.valueOf(j4));
                    int i6 = progressBean.folderType;
                    String str25 = "folder_type";
                    contentValues.put(str25, Integer.valueOf(i6));

                    int i7 = progressBean.isVirtualFolder ? 1 : 0;
                    String str27 = "v_folder";
                    contentValues.put(str27, Integer.valueOf(i7));
                    int i8 = progressBean.finishFlag;
                    String str29 = "read_state";
                    contentValues.put(str29, Integer.valueOf(i8));
                    // A blank digest leaves from_uid unchanged on update and unset on insert.
                    if (!StringUtils.isBlank(progressBean.digest)) {
                        contentValues.put("from_uid", progressBean.digest);
                    }
                    // folder_id is written only for transfer_folder_files, matching the z flag
                    // readTransfer is given for that table.
                    if (str.equals("transfer_folder_files")) {
                        contentValues.put("folder_id", Integer.valueOf(progressBean.folderId));
                    }
                    if (hasTransferId) {
                        database.update(str, contentValues, "id=?", new String[]{String.valueOf(progressBean.hashId)});
                        return;
                    }
                    // id and insert_time are set only on insert, so later updates keep the first
                    // insert_time. Example: a bean first added with timestamp 1000 keeps
                    // insert_time 1000 after any number of updates.
                    contentValues.put("id", Integer.valueOf(progressBean.hashId));
                    contentValues.put("insert_time", Long.valueOf(progressBean.timestamp));
                    database.insert(str, null, contentValues);
                    return;
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * A zero timestamp is stamped on the caller's thread before posting, so insert_time records
     * when addTransfer was called rather than when the handler runs. The bean is read later on the
     * handler thread.
     */
    public final void addTransfer(final ProgressBean progressBean) {
        if (progressBean.timestamp == 0) {
            progressBean.timestamp = System.currentTimeMillis();
        }
        this.handler.post(new Runnable() {
            public final void run() {
                RecordDbManager.this.upsertRecord(progressBean, "transfer");
            }
        });
    }

    /**
     * Same as addTransfer, targeting transfer_folder_files. folderId should be set on the bean
     * before posting.
     */
    public final void addFolderFile(final ProgressBean progressBean) {
        if (progressBean.timestamp == 0) {
            progressBean.timestamp = System.currentTimeMillis();
        }
        this.handler.post(new Runnable() {
            public final void run() {
                RecordDbManager.this.upsertRecord(progressBean, "transfer_folder_files");
            }
        });
    }

    /**
     * Returns true when a row with this id exists in the table. Any error reads as absent, which
     * sends upsertRecord down the insert path.
     */
    private static boolean hasTransferId(SQLiteDatabase sQLiteDatabase, String table, int i2) {
        Cursor cursor = null;
        try {
            cursor = sQLiteDatabase.query(table, new String[]{"id"}, "id=?", new String[]{String.valueOf(i2)}, null, null, null);
            if (cursor == null) {
                return false;
            }
            cursor.moveToFirst();
            return !cursor.isAfterLast();
        } catch (Exception unused) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns record rows of one type, newest time first. ext_1, ext_2 and speed are mapped back
     * into digest, state and position exactly as insertRecord wrote them.
     */
    public final ArrayList<ProgressBean> queryHistoryByType(int i2) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" WHERE ");
            sb.append("type");
            sb.append(" = ");
            sb.append(String.valueOf(i2));
            sb.append(" ORDER BY ");
            sb.append("time");
            sb.append(" DESC");
            cursor = database.rawQuery("SELECT * FROM record" + sb.toString(), null);
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            ArrayList<ProgressBean> arrayList = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                ProgressBean progressBean = new ProgressBean();
                progressBean.hashId = cursor.getInt(cursor.getColumnIndex("id"));
                progressBean.nameKey = cursor.getString(cursor.getColumnIndex("name"));
                progressBean.filePath = cursor.getString(cursor.getColumnIndex("path"));
                progressBean.timestamp = cursor.getLong(cursor.getColumnIndex("time"));
                progressBean.hasHash = cursor.getInt(cursor.getColumnIndex("type"));
                progressBean.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
                progressBean.sizeKind = cursor.getInt(cursor.getColumnIndex("err"));
                progressBean.digest = cursor.getString(cursor.getColumnIndex("ext_1"));
                progressBean.state = StringUtils.toInt(cursor.getString(cursor.getColumnIndex("ext_2")));
                progressBean.progress = StringUtils.toFloat(cursor.getString(cursor.getColumnIndex("progress")));
                progressBean.fileSize = cursor.getLong(cursor.getColumnIndex("length"));
                progressBean.progressRatio = cursor.getDouble(cursor.getColumnIndex("w_to_h_ratio"));
                progressBean.modifyTime = cursor.getLong(cursor.getColumnIndex("duration"));
                progressBean.sequence = (int) cursor.getLong(cursor.getColumnIndex("file_count"));
                progressBean.doneCount = (int) cursor.getLong(cursor.getColumnIndex("completed_count"));
                progressBean.bytesDone = cursor.getLong(cursor.getColumnIndex("completed_size"));
                // Same fileType 4 rule as readTransfer: progress becomes bytesDone divided by
                // fileSize.
                if (progressBean.fileType == 4) {
                    progressBean.progress = ((float) progressBean.bytesDone) * 1.0f;
                    progressBean.progress /= (float) progressBean.fileSize;
                }
                progressBean.folderType = (int) cursor.getLong(cursor.getColumnIndex("folder_type"));
                progressBean.isVirtualFolder = cursor.getLong(cursor.getColumnIndex("v_folder")) == 1;
                progressBean.updatePosition(cursor.getLong(cursor.getColumnIndex("speed")));
                if (progressBean.filePath != null) {
                    File file = new File(progressBean.filePath);
                    // For virtual folders exists is not taken from disk, so it keeps whatever
                    // value the bean had.
                    if (!progressBean.isVirtualFolder) {
                        progressBean.exists = file.exists();
                    }
                    // A real, existing path stored with length 0 gets its size from
                    // FileUtils.getFolderSize at query time. The database row is not updated.
                    if (progressBean.exists && !progressBean.isVirtualFolder && progressBean.fileSize == 0) {
                        progressBean.fileSize = FileUtils.getFolderSize(file);
                    }
                } else {
                    progressBean.exists = false;
                }
                progressBean.fileSizeText = FileUtils.formatSize(progressBean.fileSize);
                arrayList.add(progressBean);
                cursor.moveToNext();
            }
            return arrayList;
        } catch (Exception e2) {
            StatEvents.logError("db_error", "queryHistory " + e2.toString());
            new StringBuilder("record query db error ").append(e2.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the id of the newest type 0 record row whose path equals str exactly. Returns -1
     * when there is no match, no database or an error. The path is bound as a parameter.
     */
    public final int queryRecordIdByPath(String str) {
        SQLiteDatabase database = getDatabase();
        int i2 = -1;
        if (database == null) {
            return -1;
        }
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" AND ");
            sb.append("path");
            sb.append(" = ?");
            cursor = database.rawQuery("SELECT * FROM record WHERE type = 0" + sb.toString() + " ORDER BY " + "time" + " DESC", new String[]{str});
            if (cursor == null) {
                return -1;
            }
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                i2 = cursor.getInt(cursor.getColumnIndex("id"));
            }
            return i2;
        } catch (Exception e2) {
            new StringBuilder("record query db error ").append(e2.toString());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates INSTANCE when this class is first initialized, which getInstance triggers.
     */
    static final class InstanceHolder {
        public static final RecordDbManager INSTANCE = new RecordDbManager();

        private InstanceHolder() {
        }
    }

    /**
     * Result contract for the posted queries: onEmpty when no usable result exists, onResult
     * otherwise. Both are invoked on the handler thread.
     */
    public interface Callback<T> {
        void onEmpty();

        void onResult(T t);
    }
}
