/*
 * Lazily opens a single greenDAO session on download.db and exposes static insert, delete, update
 * and query helpers over it. Each write looks up the DAO from the entity's runtime class, so it
 * works for any entity type registered with the session. If opening the database fails, session
 * stays null: writes then fail inside their catch (insert returns 0), while the two queries return
 * an empty list.
 */
package com.dorrorex.network.download.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorrorex.network.download.database.dao.DaoMaster;
import com.dorrorex.network.download.database.dao.DaoSession;
import com.dorrorex.network.download.database.dao.DownloadTaskDao;
import com.dorrorex.network.download.database.entity.DownloadTask;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * 下载任务数据库
 */
public class DownloadDatabase {
    private DaoSession session;

    private static volatile DownloadDatabase instance;

    private DownloadDatabase() {
        try {
            // Reads the static AppContext.appContext, so that field has to be set before the first
            // database call.
            DaoMaster.DownloadDbHelper helper = new DaoMaster.DownloadDbHelper(AppContext.appContext, "download.db");
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            session = daoMaster.newSession();
        } catch (Exception e) {
            Log.e("DownloadDatabase", "Failed to open download database", e);
        }
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully constructed
     * instance.
     */
    private static DownloadDatabase getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = new DownloadDatabase();
                }
            }
        }
        return instance;
    }

    public static <T> long insert(T data) {
        try {
            AbstractDao dao = getInstance().session.getDao(data.getClass());
            // Returns the new row id; 0 means the insert failed, including when session is null.
            return dao.insert(data);
        } catch (Exception e) {
            return 0;
        }
    }

    public static <T> void delete(T data) {
        try {
            AbstractDao dao = getInstance().session.getDao(data.getClass());
            dao.delete(data);
        } catch (Exception e) {
            Log.e("DownloadDatabase", "Failed to delete download task", e);
        }
    }

    public static <T> void update(T data) {
        try {
            AbstractDao dao = getInstance().session.getDao(data.getClass());
            dao.update(data);
        } catch (Exception e) {
            Log.e("DownloadDatabase", "Failed to update download task", e);
        }
    }

    public static List<DownloadTask> getCompletedTasks() {
        if (getInstance().session == null) {
            return new ArrayList<>();
        }
        DownloadTaskDao dao = getInstance().session.downloadTaskDao;
        // Matches rows whose STATE column equals 4; the query is built and run again on each call.
        return dao.queryBuilder().where(DownloadTaskDao.Properties.state.eq(Integer.valueOf(4))).build().list();
    }

    public static List<DownloadTask> getTasksByUrl(String url) {
        if (getInstance().session == null) {
            return new ArrayList<>();
        }
        DownloadTaskDao dao = getInstance().session.downloadTaskDao;
        // Exact match on URL, so every row sharing that url is returned.
        return dao.queryBuilder().where(DownloadTaskDao.Properties.url.eq(url)).build().list();
    }
}
