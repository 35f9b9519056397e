package com.dorrorex.network.download.database;

import android.database.sqlite.SQLiteDatabase;

import com.dorrorex.network.NetworkContext;
import com.dorrorex.network.download.database.dao.DaoMaster;
import com.dorrorex.network.download.database.dao.DaoSession;
import com.dorrorex.network.download.database.dao.DownloadTaskDao;
import com.dorrorex.network.download.database.entity.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import org.a.a.d.f;

/**
 * 下载任务数据库
 */
public class DownloadDatabase {
    private DaoSession session;

    private static volatile DownloadDatabase instance;

    /**
     * If opening the database throws, session stays null. The query methods then return empty
     * lists, while insert, delete and update end in their catch blocks.
     */
    private DownloadDatabase() {
        try {
            DaoMaster.DownloadDbHelper helper = new DaoMaster.DownloadDbHelper(NetworkContext.appContext, "download.db");
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            session = daoMaster.newSession();
        } catch (Exception e) {
        }
    }

    /**
     * Double-checked locking. The volatile field lets other threads see the fully built instance.
     * The instance is never rebuilt, even when its session is null.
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
            org.a.a.a_2 dao = (org.a.a.a_2) getInstance().session.a(data.getClass());
            return dao.b((Object) data);
        } catch (Exception e) {
            // 0 is returned on any failure, including a null data argument or a null session.
            return 0;
        }
    }

    public static <T> void delete(T data) {
        try {
            org.a.a.a_2 dao = (org.a.a.a_2) getInstance().session.a(data.getClass());
            dao.d((Object) data);
        } catch (Exception e) {
        }
    }

    public static <T> void update(T data) {
        try {
            org.a.a.a_2 dao = (org.a.a.a_2) getInstance().session.a(data.getClass());
            dao.c((Object) data);
        } catch (Exception e) {
        }
    }

    public static List<DownloadTask> getCompletedTasks() {
        if (getInstance().session == null) {
            return new ArrayList<>();
        }
        DownloadTaskDao dao = getInstance().session.downloadTaskDao;
        // Returns the rows whose STATE column equals 4.
        return f.a(dao).a(DownloadTaskDao.Properties.state.a(Integer.valueOf(4))).a().b();
    }

    public static List<DownloadTask> getTasksByUrl(String url) {
        if (getInstance().session == null) {
            return new ArrayList<>();
        }
        DownloadTaskDao dao = getInstance().session.downloadTaskDao;
        return f.a(dao).a(DownloadTaskDao.Properties.url.a(url)).a().b();
    }
}
