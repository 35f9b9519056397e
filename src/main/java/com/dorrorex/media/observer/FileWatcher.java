package com.dorrorex.media.observer;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorrorex.filesource.SourceListener;

/**
 * Fallback watcher for the whole external files table. The router sends it every change that no
 * media-specific watcher claims.
 */
public final class FileWatcher extends MediaWatcher {
    public static Uri fileUri;
    private ContentValues lastFileValues;

    public FileWatcher(Context context) {
        super(context);
        fileUri = parseUriOrDefault("content://media/external/file",
                                    MediaStore.Files.getContentUri("external"));
        // Taking a baseline here means files that already exist when the watcher is built are
        // never reported.
        lastFileValues = queryLatest(fileUri);
    }

    public final void reportChange(SourceListener listener) {
        ContentValues values = queryLatest(fileUri);
        // Equal values mean the newest row is unchanged. The comparison covers both _data and
        // date_added.
        if (values == null || values.equals(lastFileValues)) {
            return;
        }
        String filePath = values.getAsString("_data");
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        lastFileValues = values;
        listener.onSourceChanged(1, 0, filePath);
    }

}
