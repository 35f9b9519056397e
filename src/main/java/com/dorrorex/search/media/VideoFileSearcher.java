/*
 * Searches MediaUris.VideoUris through BaseFileSearcher and, after the common fields, fills a
 * PackageScanEntry with video columns such as album, artist, duration, resolution, tags and
 * coordinates. Name keywords match DISPLAY_NAME alone because projection is inherited.
 */
package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorrorex.file2.LogHolder;
import com.dorrorex.scan.entry.PackageScanEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.scan.ScanConfig;

public final class VideoFileSearcher extends BaseFileSearcher<PackageScanEntry>
{
    private static String TAG = "ImageFileSearcher";

    public VideoFileSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    final Uri contentUri()
    {
        return MediaUris.VideoUris.get();
    }

    @Override
    final PackageScanEntry createEntry()
    {
        return new PackageScanEntry();
    }


    @Override
    final boolean accept(Cursor cursor, PackageScanEntry entry)
    {
        // Returning false removes the row from getItems; getCount counts without calling accept,
        // so the two can disagree.
        return fillVideoInfo(cursor, entry);
    }

    /**
     * 具体子项格式的扩展信息
     */
    private boolean fillVideoInfo(Cursor cursor, PackageScanEntry entry)
    {
        // Missing columns read as null or 0 through the base getters, and only a throwable during
        // the reads rejects the row. dateTaken is stored as the provider reports it, with none of
        // the scaling that fillCommonInfo applies to dateModified.
        try
        {
            // 专辑
            entry.album = getString(cursor, MediaStore.Video.VideoColumns.ALBUM);
            // 艺术家
            entry.artist = getString(cursor, MediaStore.Video.VideoColumns.ARTIST);
            // 播放时长
            entry.duration = getLong(cursor, MediaStore.Video.VideoColumns.DURATION);
            // 日期
            entry.dateTaken = getLong(cursor, MediaStore.Video.VideoColumns.DATE_TAKEN);
            // 分辨率
            entry.resolution = getString(cursor, MediaStore.Video.VideoColumns.RESOLUTION);
            // 标签
            entry.tags = getString(cursor, MediaStore.Video.VideoColumns.TAGS);
            // 语言
            entry.language = getString(cursor, MediaStore.Video.VideoColumns.LANGUAGE);
            // 分类
            entry.category = getString(cursor, MediaStore.Video.VideoColumns.CATEGORY);
            // 纬度
            entry.latitude = getDouble(cursor, MediaStore.Video.VideoColumns.LATITUDE);
            // 经度
            entry.longitude = getDouble(cursor, MediaStore.Video.VideoColumns.LONGITUDE);
            // 主ID
            entry.primaryId = getInt(cursor, "primary_id");

            return true;
        }
        catch (Throwable t)
        {
            t.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        }

        return false;
    }

}
