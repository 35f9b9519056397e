/*
 * Searches MediaUris.AudioUris through BaseFileSearcher and, after the common fields, fills each
 * MediaScanEntry with audio columns such as album, artist, composer and duration. Name keywords
 * match DISPLAY_NAME alone.
 */
package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dorrorex.file2.LogHolder;
import com.dorrorex.scan.entry.MediaScanEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.scan.ScanConfig;

public final class AudioFileSearcher extends BaseFileSearcher<MediaScanEntry>
{
    private static String TAG = "AudioFileSearcher";

    public AudioFileSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    final Uri contentUri()
    {
        return MediaUris.AudioUris.get();
    }

    @Override
    final MediaScanEntry createEntry()
    {
        return new MediaScanEntry();
    }

    @Override
    final boolean accept(Cursor cursor, MediaScanEntry entry)
    {
        // Returning false drops the row from getItems; getCount never calls accept.
        return fillAudioInfo(cursor, entry);
    }

    /**
     * 具体子项格式的扩展信息
     */
    private boolean fillAudioInfo(Cursor cursor, MediaScanEntry entry)
    {
        // Columns the cursor lacks read as null or 0 because the getters check for a negative
        // index; a throwable from the reads is logged with its stack trace under TAG, and the
        // entry is rejected.
        try
        {
            // 歌曲的标题的key
            entry.titleKey = getString(cursor, MediaStore.Audio.AudioColumns.TITLE_KEY);
            // 专辑名称
            entry.album = getString(cursor, MediaStore.Audio.AudioColumns.ALBUM);
            // 专辑的名称的key
            entry.albumKey = getString(cursor, MediaStore.Audio.AudioColumns.ALBUM_KEY);
            // 艺术家名字
            entry.artist = getString(cursor, MediaStore.Audio.AudioColumns.ARTIST);
            // 艺术家名字的key
            entry.artistKey = getString(cursor, MediaStore.Audio.AudioColumns.ARTIST_KEY);
            // 专辑ID
            entry.albumId = getInt(cursor, MediaStore.Audio.AudioColumns.ALBUM_ID);
            // 作曲
            entry.composer = getString(cursor, MediaStore.Audio.AudioColumns.COMPOSER);
            // 歌曲的总播放时长
            entry.duration = getLong(cursor, MediaStore.Audio.AudioColumns.DURATION);

            return true;
        }
        catch (Throwable t)
        {
            t.getMessage();
            Log.w(TAG, "Failed to read audio columns", t);
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        }

        return false;
    }

    @Override
    protected final String[] projection()
    {
        // Only DISPLAY_NAME, so each name keyword yields one placeholder and one argument.
        return new String[]{
                MediaStore.MediaColumns.DISPLAY_NAME
        };
    }
}
