/*
 * Builds video items from FileManagerUtil.listDownloadedFiles on a ThreadPools worker, newest
 * first. Each item's modifyTime is set to the duration that MediaStore records for its path. The
 * list is rebuilt on every call and then stored in the videos field.
 */
package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileManagerUtil;
import com.dorrorex.bean.FileTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.network.download.database.entity.DownloadTask;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FileUseCase for loading video files.
 * Loads video files using download file entries and enriches with video duration from ContentResolver.
 */
public final class VideoFileUseCase implements FileLoader<FileTransportBean> {

    ArrayList<FileTransportBean> videos = new ArrayList<>();

    @Override
    public final void load(LoadCallback<FileTransportBean> callback, Intent params) {
        ThreadPools.execute(() -> {
            ArrayList<FileTransportBean> beans = new ArrayList<>();
            List<DownloadTask> downloadedFiles = FileManagerUtil.listDownloadedFiles();
            for (DownloadTask task : downloadedFiles) {
                FileTransportBean item = AppUtils.convertDownloadTask(task);
                // modifyTime receives the MediaStore duration value, not a modification time; it
                // is 0 when the file is not found there.
                item.modifyTime = getVideoDuration(task.path);
                beans.add(item);
            }
            // Sorted by timestamp in descending order. For example, items with timestamps 5 and 9
            // come out as 9, then 5.
            Collections.sort(beans, (a, b) -> Long.compare(((TransportBean) b).timestamp, ((TransportBean) a).timestamp));
            videos = beans;
            // Delivered on the worker thread, with the same list instance that is stored in the
            // field.
            callback.onLoaded(videos, params);
        });
    }

    /**
     * Looks up the external video table by the _data column equal to the path and reads DURATION
     * from the first matching row. It returns 0 when there is no row or when any exception occurs,
     * and the finally block closes the cursor on every path.
     */
    static long getVideoDuration(String videoPath) {
        Cursor cursor = null;
        try {
            cursor = AppContext.appContext.getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                            "_data=?", new String[]{videoPath}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
            }
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
