package com.dorrorex.sync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.storage.schema.FileStoreHelper;

/**
 * The app's own provider over the file_store tables (FileStoreHelper); the last path segment of
 * a MediaUris URI names the table. The selection is passed to SQLite as given and wrapped in
 * parentheses, which ShareMonitorWrapper's GROUP BY folder query relies on.
 */
public final class ContentResolverHolder extends ContentProvider {

    private static ContentResolverHolder instance;
    private FileStoreHelper helper;

    public static synchronized ContentResolverHolder getInstance() {
        if (instance == null) {
            instance = new ContentResolverHolder();
            if (GlobalConfig.getContext() != null) {
                instance.attachInfo(GlobalConfig.getContext(), null);
            }
        }
        return instance;
    }

    public static ContentResolverHolder getProvider() {
        return getInstance();
    }

    public static ContentResolverHolder get() {
        return getInstance();
    }

    /**
     * The instance that the system creates from the manifest becomes the one that getInstance
     * hands out.
     */
    @Override
    public boolean onCreate() {
        synchronized (ContentResolverHolder.class) {
            instance = this;
        }
        return true;
    }

    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            Context context = getContext() != null ? getContext() : GlobalConfig.getContext();
            helper = new FileStoreHelper(context);
        }
        return helper.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(uri.getLastPathSegment());
        return builder.query(db(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insertWithOnConflict(uri.getLastPathSegment(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }
}
