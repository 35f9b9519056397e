package com.dorrorex.scan;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Test stand-in for the device's MediaStore ("media" authority): one files table, filled by the
 * tests for the files they make, as the media scanner would. An images, audio or video URI reads
 * the rows of its kind, any other URI all rows. Queries return all columns, whatever the projection.
 */
public final class DeviceMediaStore extends ContentProvider {

    /** The URI's kind at its media type's index (MediaStore.Files.FileColumns.MEDIA_TYPE_*). */
    private static final List<String> KINDS = Arrays.asList("", "images", "audio", "video");

    private SQLiteDatabase db;

    /** Adds the file's row, as the device's media scanner would, and returns the file. */
    public static File add(File file, int mediaType) {
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", name.substring(0, name.indexOf('.')));
        row.put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1)));
        row.put("media_type", mediaType);
        row.put("_size", file.length());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("bucket_id", String.valueOf(file.getParent().hashCode()));
        row.put("bucket_display_name", file.getParentFile().getName());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        return file;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        int kind = KINDS.indexOf(uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "");
        if (kind > 0) {
            selection = DatabaseUtils.concatenateWhere(selection, "media_type=?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[]{String.valueOf(kind)});
        }
        return builder.query(db, null, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
