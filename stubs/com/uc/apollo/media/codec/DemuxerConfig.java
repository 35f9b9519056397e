// Stand-in for the Apollo player SDK's demuxer configuration (SDK and its native demuxer not
// available): the stream's size, duration and video flag, probed with MediaMetadataRetriever,
// plus the source that the stand-in decoder plays.
package com.uc.apollo.media.codec;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.HashMap;

public class DemuxerConfig {
    public boolean mIsUpdate;
    public final Context context;
    public final Uri uri;
    private int videoWidth;
    private int videoHeight;
    private int duration;
    private boolean video;

    private DemuxerConfig(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** Reads the stream's metadata; throws when the source cannot be read. */
    public static DemuxerConfig probe(Context context, Uri uri) {
        DemuxerConfig config = new DemuxerConfig(context, uri);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
            config.video = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            config.videoWidth = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            config.videoHeight = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            config.duration = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return config;
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getDuration() {
        return duration;
    }

    public boolean videoEnable() {
        return video;
    }
}
