package com.dorrorex.media.observer;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorrorex.filesource.SourceListener;

/**
 * Reports a new image when the newest row of the images table differs from the last one reported.
 */
public final class ImageWatcher extends MediaWatcher {
    public static Uri imageUri;
    private ContentValues lastImageValues;

    public ImageWatcher(Context context) {
        super(context);
        imageUri = parseUriOrDefault("content://media/external/images/media",
                                     MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Taking a baseline here means images that already exist when the watcher is built are
        // never reported.
        lastImageValues = queryLatest(imageUri);
    }

    public final void reportChange(SourceListener listener) {
        ContentValues values = queryLatest(imageUri);
        if (values == null || values.equals(lastImageValues)) {
            return;
        }
        new StringBuilder("current content is ").append(values.toString());
        String filePath = values.getAsString("_data");
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The baseline advances only when a path is reported. A row with an empty path is read
        // again on the next change.
        lastImageValues = values;
        listener.onSourceChanged(1, 3, filePath);
    }

}
