package com.dorrorex.media.observer;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorrorex.filesource.SourceListener;

/**
 * Reports a new audio file when the newest row of the audio table differs from the last one
 * reported.
 */
public final class AudioWatcher extends MediaWatcher {
    public static Uri audioUri;
    private ContentValues lastAudioValues;

    public AudioWatcher(Context context) {
        super(context);
        audioUri = parseUriOrDefault("content://media/external/audio/media",
                                     MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Taking a baseline here means rows that already exist when the watcher is built are never
        // reported.
        lastAudioValues = queryLatest(audioUri);
    }

    public final void reportChange(SourceListener listener) {
        ContentValues values = queryLatest(audioUri);
        if (values == null || values.equals(lastAudioValues)) {
            return;
        }
        new StringBuilder("current content is ").append(values.toString());
        String filePath = values.getAsString("_data");
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The baseline advances only when a path is reported. A row with an empty path is read
        // again on the next change.
        lastAudioValues = values;
        listener.onSourceChanged(1, 1, filePath);
    }

}
