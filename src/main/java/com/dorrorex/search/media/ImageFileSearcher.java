/*
 * Searches MediaUris.ImageUris through BaseFileSearcher and, after the common fields, reads image
 * columns such as orientation, coordinates, pixel size and bucket into an ApkScanEntry. Name
 * keywords match DISPLAY_NAME only, since projection is inherited.
 */
package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorrorex.file2.LogHolder;
import com.dorrorex.scan.entry.ApkScanEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.scan.ScanConfig;

public final class ImageFileSearcher extends BaseFileSearcher<ApkScanEntry>
{
    private static String TAG = "ImageFileSearcher";

    public ImageFileSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    final Uri contentUri()
    {
        return MediaUris.ImageUris.get();
    }

    @Override
    final ApkScanEntry createEntry()
    {
        return new ApkScanEntry();
    }


    @Override
    final boolean accept(Cursor cursor, ApkScanEntry entry)
    {
        // A false result from the extra reads drops the row from getItems only; getCount never
        // calls accept.
        return fillImageInfo(cursor, entry);
    }

    /**
     * 图片的扩展信息
     */
    private boolean fillImageInfo(Cursor cursor, ApkScanEntry entry)
    {
        // Each getter yields null or 0 for a column the cursor lacks, so a missing latitude or
        // longitude reads as 0.0 instead of failing the row.
        try
        {
            // 描述
            entry.description = getString(cursor, MediaStore.Images.ImageColumns.DESCRIPTION);
            // 拍摄时间
            entry.dateTaken = getLong(cursor, MediaStore.Images.ImageColumns.DATE_TAKEN);
            // 角度（方向）
            entry.orientation = getLong(cursor, MediaStore.Images.ImageColumns.ORIENTATION);
            // 纬度
            entry.latitude = getDouble(cursor, MediaStore.Images.ImageColumns.LATITUDE);
            // 经度
            entry.longitude = getDouble(cursor, MediaStore.Images.ImageColumns.LONGITUDE);
            // 宽
            entry.width = getInt(cursor, MediaStore.Images.ImageColumns.WIDTH);
            // 高
            entry.height = getInt(cursor, MediaStore.Images.ImageColumns.HEIGHT);
            // 所在目录的ID
            entry.bucketId = getString(cursor, MediaStore.Images.ImageColumns.BUCKET_ID);
            // 所在目录的名称
            entry.bucketDisplayName = getString(cursor, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            // primary_id is read by its literal name; if the URI does not return that column, the
            // field stays 0.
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
