package com.dorrorex.network.download.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dorrorex.network.download.database.entity.DownloadTask;

import org.a.a.a.c_2;
import org.a.a.f;

/**
 * 下载任务DAO
 */
public class DownloadTaskDao extends org.a.a.a_2<DownloadTask, Long> {

    public static final String TABLENAME = "DOWNLOAD_TASK";

    /**
     * Properties of entity DownloadTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the cursor indexes read in
         * b(Cursor). Ordinal 0 is the "_id" primary key.
         */
        public final static f id = new f(0, Long.class, "id", true, "_id");
        public final static f url = new f(1, String.class, "url", false, "URL");
        public final static f path = new f(2, String.class, "path", false, "PATH");
        public final static f state = new f(3, int.class, "state", false, "STATE");
        public final static f error = new f(4, String.class, "error", false, "ERROR");
        public final static f range = new f(5, long.class, "range", false, "RANGE");
        public final static f totalSize = new f(6, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static f downloadSize = new f(7, long.class, "downloadSize", false, "DOWNLOAD_SIZE");
        public final static f startTime = new f(8, long.class, "startTime", false, "START_TIME");
        public final static f endTime = new f(9, long.class, "endTime", false, "END_TIME");
    }

    public DownloadTaskDao(org.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.a.a.a.a_2 db) {
        // constraint is always empty, so there is no IF NOT EXISTS clause. Running this on an
        // existing table raises an SQL error.
        String constraint = "";
        db.a("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"PATH\" TEXT," + // 2: path
                "\"STATE\" INTEGER NOT NULL ," + // 3: state
                "\"ERROR\" TEXT," + // 4: error
                "\"RANGE\" INTEGER NOT NULL ," + // 5: range
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 6: totalSize
                "\"DOWNLOAD_SIZE\" INTEGER NOT NULL ," + // 7: downloadSize
                "\"START_TIME\" INTEGER NOT NULL ," + // 8: startTime
                "\"END_TIME\" INTEGER NOT NULL );"); // 9: endTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.a.a.a.a_2 db) {
        String sql = "DROP TABLE IF EXISTS \"DOWNLOAD_TASK\"";
        db.a(sql);
    }

    @Override
    public final void a(SQLiteStatement stmt, DownloadTask entity) {
        // Clearing first matters because a null url, path or error leaves its slot unbound, which
        // SQLite stores as NULL. Bind indexes are 1-based: the column ordinal plus one.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.url;
        if (url != null) {
            stmt.bindString(2, url);
        }

        String path = entity.path;
        if (path != null) {
            stmt.bindString(3, path);
        }
        // Primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(4, entity.state);

        String error = entity.error;
        if (error != null) {
            stmt.bindString(5, error);
        }
        stmt.bindLong(6, entity.range);
        stmt.bindLong(7, entity.totalSize);
        stmt.bindLong(8, entity.downloadSize);
        stmt.bindLong(9, entity.startTime);
        stmt.bindLong(10, entity.endTime);
    }

    @Override
    public final void a(c_2 stmt, DownloadTask entity) {
        // Mirrors the SQLiteStatement overload through the c_2 wrapper. Keep both overloads in
        // step when a column changes.
        stmt.c();

        Long id = entity.id;
        if (id != null) {
            stmt.a(1, id.longValue());
        }

        String url = entity.url;
        if (url != null) {
            stmt.a(2, url);
        }

        String path = entity.path;
        if (path != null) {
            stmt.a(3, path);
        }
        stmt.a(4, entity.state);

        String error = entity.error;
        if (error != null) {
            stmt.a(5, error);
        }
        stmt.a(6, entity.range);
        stmt.a(7, entity.totalSize);
        stmt.a(8, entity.downloadSize);
        stmt.a(9, entity.startTime);
        stmt.a(10, entity.endTime);
    }

    @Override
    public final Long a(DownloadTask entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public final Long a(Cursor c) {
        // Index 0 is the _id column, and a NULL there maps to a null key.
        return c.isNull(0) ? null : c.getLong(0);
    }

    @Override
    public final DownloadTask b(Cursor c) {
        // Indexes follow the Properties ordinals. Only id and the TEXT columns can be NULL. The
        // NOT NULL integer columns are read without a null check.
        DownloadTask entity = new DownloadTask(
                c.isNull(0) ? null : c.getLong(0), // id
                c.isNull(1) ? null : c.getString(1), // url
                c.isNull(2) ? null : c.getString(2), // path
                c.getInt(3), // state
                c.isNull(4) ? null : c.getString(4), // error
                c.getLong(5), // range
                c.getLong(6), // totalSize
                c.getLong(7), // downloadSize
                c.getLong(8), // startTime
                c.getLong(9) // endTime
        );
        return entity;
    }

    @Override
    public final Long a(DownloadTask entity, long rowId) {
        // Copies the new row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
}
