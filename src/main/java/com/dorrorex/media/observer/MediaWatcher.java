package com.dorrorex.media.observer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorrorex.file2.LogHolder;

/**
 * Base for watchers that detect a newly added row by reading only the newest row of one media
 * table.
 */
public abstract class MediaWatcher {

    protected Context context;

    public MediaWatcher(Context context) {
        this.context = context;
    }

    public static Uri parseUriOrDefault(String uris, Uri defaultUri) {

        Uri uri = Uri.parse(uris);
        if (uri == null) {
            return defaultUri;
        }
        return uri;
    }


    /**
     * Returns _data and date_added of the row with the highest _id. Returns null for a null uri,
     * an empty table, or a failed query.
     */
    protected final ContentValues queryLatest(Uri uri) {
        if (uri == null) {
            return null;
        }

        ContentValues contentValues = null;
        Cursor cursor = null;
        // The changing "rand" parameter gives every query a distinct URI.
        uri = uri.buildUpon().appendQueryParameter("rand", String.valueOf(System.currentTimeMillis()))
                .build();
        try {
            // The sort order carries a LIMIT clause, so only the single newest row is read.
            cursor = context.getContentResolver().query(uri, null, null, null, "_id DESC LIMIT 1");
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("_data", cursor.getString(cursor.getColumnIndex("_data")));
                values
                        .put("date_added",
                             cursor.getLong(cursor.getColumnIndex("date_added")));
                contentValues = values;

            }
        } catch (Exception e) {
            e.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentValues;
    }

}
