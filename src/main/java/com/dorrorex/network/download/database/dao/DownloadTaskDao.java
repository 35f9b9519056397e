/*
 * Maps DownloadTask objects to rows of the DOWNLOAD_TASK table for greenDAO. The ten columns keep
 * one fixed order shared by the Properties ordinals, the createTable statement, the bind indexes
 * (ordinal plus one, since SQLite parameters start at 1) and the cursor offsets in readEntity. The
 * id is a nullable Long primary key: a null id stays unbound on insert so SQLite assigns the
 * rowid, and updateKeyAfterInsert then writes that rowid back to the entity.
 */
package com.dorrorex.network.download.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dorrorex.network.download.database.entity.DownloadTask;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 下载任务DAO
 */
public class DownloadTaskDao extends AbstractDao<DownloadTask, Long> {

    /**
     * This literal has to match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "DOWNLOAD_TASK";

    /**
     * Properties of entity DownloadTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the cursor indexes read in
         * readEntity. Ordinal 0 is the "_id" primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property url = new Property(1, String.class, "url", false, "URL");
        public final static Property path = new Property(2, String.class, "path", false, "PATH");
        /**
         * state is a primitive int, so its column is NOT NULL and readEntity reads it with no null
         * check.
         */
        public final static Property state = new Property(3, int.class, "state", false, "STATE");
        public final static Property error = new Property(4, String.class, "error", false, "ERROR");
        public final static Property range = new Property(5, long.class, "range", false, "RANGE");
        public final static Property totalSize = new Property(6, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property downloadSize = new Property(7, long.class, "downloadSize", false, "DOWNLOAD_SIZE");
        public final static Property startTime = new Property(8, long.class, "startTime", false, "START_TIME");
        public final static Property endTime = new Property(9, long.class, "endTime", false, "END_TIME");
    }

    public DownloadTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db) {
        String constraint = "";
        // There is no IF NOT EXISTS, so this fails when the table is already present; the callers
        // shown here run it from onCreate or right after dropTable.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK\" (" +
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
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"DOWNLOAD_TASK\"";
        // IF EXISTS makes the drop do nothing on a fresh database instead of raising an error.
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTask entity) {
        // The statement is reused, and a null field leaves its slot unbound, so clearing first
        // makes that slot read as NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            // Slot 1 is the _id column; leaving it unbound on insert lets SQLite assign the rowid.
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
        // Primitive fields are always bound, matching the NOT NULL columns.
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
    protected final void bindValues(DatabaseStatement stmt, DownloadTask entity) {
        // Mirrors the SQLiteStatement overload through the DatabaseStatement wrapper. Keep both
        // overloads in step when a column changes.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }

        String url = entity.url;
        if (url != null) {
            stmt.bindString(2, url);
        }

        String path = entity.path;
        if (path != null) {
            stmt.bindString(3, path);
        }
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
    public final Long getKey(DownloadTask entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public final Long readKey(Cursor c, int offset) {
        // offset lets the entity start at any column of a wider cursor; the key sits at offset+0.
        return c.isNull(offset + 0) ? null : c.getLong(offset + 0);
    }

    @Override
    public final DownloadTask readEntity(Cursor c, int offset) {
        // Nullable columns are checked with isNull so they stay null; the argument order has to
        // match the DownloadTask constructor.
        DownloadTask entity = new DownloadTask(
                c.isNull(offset + 0) ? null : c.getLong(offset + 0), // id
                c.isNull(offset + 1) ? null : c.getString(offset + 1), // url
                c.isNull(offset + 2) ? null : c.getString(offset + 2), // path
                c.getInt(offset + 3), // state
                c.isNull(offset + 4) ? null : c.getString(offset + 4), // error
                c.getLong(offset + 5), // range
                c.getLong(offset + 6), // totalSize
                c.getLong(offset + 7), // downloadSize
                c.getLong(offset + 8), // startTime
                c.getLong(offset + 9) // endTime
        );
        return entity;
    }

    @Override
    public final void readEntity(Cursor c, DownloadTask entity, int offset) {
        // Fills an existing object in place instead of creating one, reading the same offsets as
        // the constructor form.
        entity.id = c.isNull(offset + 0) ? null : c.getLong(offset + 0);
        entity.url = c.isNull(offset + 1) ? null : c.getString(offset + 1);
        entity.path = c.isNull(offset + 2) ? null : c.getString(offset + 2);
        entity.state = c.getInt(offset + 3);
        entity.error = c.isNull(offset + 4) ? null : c.getString(offset + 4);
        entity.range = c.getLong(offset + 5);
        entity.totalSize = c.getLong(offset + 6);
        entity.downloadSize = c.getLong(offset + 7);
        entity.startTime = c.getLong(offset + 8);
        entity.endTime = c.getLong(offset + 9);
    }

    @Override
    public final Long updateKeyAfterInsert(DownloadTask entity, long rowId) {
        // Stores the SQLite rowid as the entity's id so later update and delete calls can locate
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final boolean hasKey(DownloadTask entity) {
        // An entity with no id counts as not yet stored.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
