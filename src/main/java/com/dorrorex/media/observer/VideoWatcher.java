package com.dorrorex.media.observer;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorrorex.filesource.SourceListener;

/**
 * Reports a new video when the newest row of the video table differs from the last one reported.
 */
public final class VideoWatcher extends MediaWatcher {
    public static Uri videoUri;
    private ContentValues lastVideoValues;

    public VideoWatcher(Context context) {
        super(context);
        videoUri = parseUriOrDefault("content://media/external/video/media",
                                     MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Taking a baseline here means videos that already exist when the watcher is built are
        // never reported.
        lastVideoValues = queryLatest(videoUri);
    }

    public final void reportChange(SourceListener listener) {
        ContentValues values = queryLatest(videoUri);
        if (values == null || values.equals(lastVideoValues)) {
            return;
        }
        new StringBuilder("current content is ").append(values.toString());
        String filePath = values.getAsString("_data");
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The baseline advances only when a path is reported. A row with an empty path is read
        // again on the next change.
        lastVideoValues = values;
        listener.onSourceChanged(1, 2, filePath);
    }

}
