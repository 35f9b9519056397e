/*
 * Sets up greenDAO for a schema at version 1 with DownloadTaskDao as its only registered DAO. The
 * helpers open the database file: onCreate creates the DOWNLOAD_TASK table, and DownloadDbHelper's
 * onUpgrade drops and recreates it, so stored tasks are lost whenever SCHEMA_VERSION rises.
 * newSession builds a DaoSession over the shared DAO configs with the chosen identity scope.
 */
package com.dorrorex.network.download.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public final class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    private DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);

        registerDaoClass(DownloadTaskDao.class);
    }

    /**
     * The default Session scope caches loaded entities, so repeated loads of one id within a
     * session return the same object.
     */
    public final DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public final DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class DownloadOpenHelper extends DatabaseOpenHelper {
        public DownloadOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public final void onCreate(Database db) {
            DownloadTaskDao.createTable(db);
        }
    }

    public static final class DownloadDbHelper extends DownloadOpenHelper {
        public DownloadDbHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public final void onUpgrade(Database db, int oldVersion, int newVersion) {
            StringBuilder sb = new StringBuilder();
            sb.append("Upgrading schema from version ").append(oldVersion).append(" to ").append(newVersion)
                    .append(" by dropping all tables");
            // Dropping first lets createTable run without an IF NOT EXISTS clause.
            DownloadTaskDao.dropTable(db);
            DownloadTaskDao.createTable(db);
        }
    }
}
