package com.dorrorex.network.download.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.a.a.a.d;

public final class DaoMaster extends org.a.a.b_2 {

    public DaoMaster(SQLiteDatabase db) {
        this(new d(db));
    }

    private DaoMaster(org.a.a.a.a_2 db) {
        super(db);

        // DownloadTaskDao is the only DAO class passed here.
        a(DownloadTaskDao.class);
    }

    public final DaoSession newSession() {
        // The session is always created with the Session identity scope type.
        return new DaoSession(a, org.a.a.b.d.Session, c);
    }

    public static abstract class DownloadOpenHelper extends org.a.a.a.b_2 {
        public DownloadOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public final void a(org.a.a.a.a_2 db) {
            // Only creates the DOWNLOAD_TASK table; the migration logic is in DownloadDbHelper.
            DownloadTaskDao.createTable(db);
        }
    }

    public static final class DownloadDbHelper extends DownloadOpenHelper {
        public DownloadDbHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public final void a(org.a.a.a.a_2 db, int oldVersion, int newVersion) {
            StringBuilder sb = new StringBuilder();
            sb.append("Upgrading schema from version ").append(oldVersion).append(" to ").append(newVersion)
                    .append(" by dropping all tables");
            // The drop must come first because createTable fails on an existing table.
            DownloadTaskDao.dropTable(db);
            DownloadTaskDao.createTable(db);
        }
    }
}
