/*
 * Finds, decodes, caches and stores thumbnail bitmaps. getThumbnailSized checks the in-memory
 * BitmapCache first, then picks a decoder by type (2 video frame, 5 image, 6 local file), and
 * stores any result under the same key. Disk thumbnails live in a ".ucThumb" folder under
 * TransferManager's save path. saveThumbnailAsync writes PNGs there on the ThreadPools pool,
 * loadCachedThumbnail reads them back, and clearOldThumbnails prunes video entries. Most decoders
 * retry once after clearing BitmapCache on OutOfMemoryError and return null on other errors.
 */
package com.dorrorex.thumb;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.dorrorex.cache.BitmapCache;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.BitmapUtils;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.IoUtils;
import com.dorrorex.util.MediaStoreHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用于缓存自定义的文件bitmap，如消息缩略图，应用图标等
 */
public final class ThumbnailCache {

    /**
     * Prefers the MediaStore thumbnail for imgId. Only when that file is absent does it decode the
     * original path, and only then does a -1 bound become 60dp.
     */
    private static Bitmap decodeLocalThumbnail(int imgId, String path, int maxWidth, int maxHeight) {
        Bitmap result = null;
        try {
            String mPath = MediaStoreHelper.getThumbnailPath(AppContext.appContext, imgId);
            if (!FileUtils.fileExists(mPath)) {
                mPath = path;
                if (maxWidth == -1) {
                    maxWidth = CommonUtils.dpToPx(60.0f);
                }
                if (maxHeight == -1) {
                    maxHeight = CommonUtils.dpToPx(60.0f);
                }
            }
            // On OutOfMemoryError the memory cache is emptied and the decode tried once more. A
            // second failure reaches the outer Throwable handler and yields null.
            try {
                result = BitmapUtils.decodeFileScaled(mPath, maxWidth, maxHeight, 0);
            } catch (OutOfMemoryError e) {
                BitmapCache.clear();
                result = BitmapUtils.decodeFileScaled(mPath, maxWidth, maxHeight, 0);
            }

        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * Reads the first MediaStore video-thumbnail row whose VIDEO_ID equals imgId and decodes that
     * file in RGB_565, which takes 2 bytes per pixel instead of 4. Returns null when there is no
     * row or decoding fails. The finally block closes the cursor on every path.
     */
    public static Bitmap queryMediaStoreThumbnail(int imgId) {
        Bitmap result = null;
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Video.Thumbnails.DATA };
            cursor = AppContext.appContext.getContentResolver().query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=" + imgId, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    result = BitmapFactory.decodeFile(thumbPath, options);
                } catch (OutOfMemoryError e) {
                    BitmapCache.clear();
                    result = BitmapFactory.decodeFile(thumbPath, options);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return result;

    }

    /**
     * Tries three sources in order: the MediaStore thumbnail, then a saved "videoThumb_" file
     * keyed by the path's hashCode, then a MINI_KIND frame decoded from the video itself.
     */
    private static Bitmap createVideoFrame(int imgId, String path) {
        Bitmap result = queryMediaStoreThumbnail(imgId);
        if (result == null) {
            // 1. 从已保存的视频缩略图中去找
            String cacheKey = String.valueOf(path.hashCode());
            Bitmap videoThumb = ThumbnailCache.getVideoThumbnail(cacheKey);
            if (videoThumb != null) {
                return videoThumb;
            }

            // 2. 最后decode
            try {
                result = ThumbnailUtils.createVideoThumbnail(path,
                        MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (OutOfMemoryError e) {
                BitmapCache.clear();
                try {
                    result = ThumbnailUtils.createVideoThumbnail(path,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                } catch (OutOfMemoryError oom) {
                    // 不显示图片了
                }
            }
        }
        return result;
    }

    /**
     * Checks the memory cache under the raw path, otherwise loads an APK icon from the file.
     */
    private static Bitmap loadLocalFile(String path) {
        Bitmap bmp = BitmapCache.get(path);
        if (bmp == null) {
            bmp = FileUtils.loadApkIcon(AppContext.appContext, path);
        }
        return bmp;
    }

    /**
     * Looks up album art for albumId and decodes it with 0,0 bounds. Returns null if the file is
     * missing or any error occurs.
     */
    public static Bitmap loadThumbnailById(int albumId) {
        try {
            String path = BitmapUtils.getAlbumArtPath(AppContext.appContext, albumId);
            if (FileUtils.fileExists(path)) {
                try {
                    return BitmapUtils.decodeFileScaled(path, 0, 0, 0);
                } catch (OutOfMemoryError e) {
                    BitmapCache.clear();
                    return BitmapUtils.decodeFileScaled(path, 0, 0, 0);
                }
            }
        } catch (Throwable e) {
        }
        return null;

    }

    /**
     * 获取缓存的缩略图，没有则解码
     */
    public static Bitmap getThumbnail(int type, String path, int sourceId) {
        // With -1 bounds, a type 5 request is keyed by the path alone.
        return getThumbnailSized(type, path, sourceId, -1, -1);
    }

    /**
     * For type 5 with both bounds given, both bounds are added to the key. For example,
     * "/a.jpg" with 120x80 gives "/a.jpg120x80". Any other type or bound keys by
     * path alone.
     */
    public static Bitmap getThumbnailSized(int type, String path, int sourceId, int maxWidth, int maxHeight) {
        String cacheKey = path;
        if (type == 5 && maxWidth != -1 && maxHeight != -1) {
            cacheKey = path + maxWidth + "x" + maxHeight;
        }
        Bitmap result = BitmapCache.get(cacheKey);
        if (result != null) {
            return result;
        }
        // Any type other than 2, 5 or 6 leaves result null, so nothing is cached.
        switch (type) {
            case 2:
                result = createVideoFrame(sourceId, path);
                break;
            case 5:
                result = decodeLocalThumbnail(sourceId, path, maxWidth, maxHeight);
                break;
            case 6:
                result = loadLocalFile(path);
                break;
        }
        if (result != null) {
            BitmapCache.put(cacheKey, result);
        }
        return result;
    }


    static String getThumbnailDir() {
        return TransferManager.getInstance().getSavePath() + File.separator + ".ucThumb";
    }


    /**
     * Saved video frames get the "videoThumb_" prefix, which marks the only files
     * clearOldThumbnails deletes.
     */
    public static Bitmap getVideoThumbnail(String cacheKey) {
        String name = "videoThumb_" + cacheKey;
        return loadCachedThumbnail(name);
    }

    /**
     * 保存缩略图
     * @param bitmap 缩略图
     * @param name 存储的文件名
     */
    public static void saveThumbnailAsync(final Bitmap bitmap, final String name) {
        // Writes to name.tmp and renames it to the final name only after the PNG is fully written
        // and flushed. On failure the temp file is deleted and no rename happens.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                String dir = getThumbnailDir();
                String tmpPath = dir + File.separator + name + ".tmp";
                String path = getThumbnailPath(name);
                FileOutputStream fos = null;

                try {
                    File f = new File(dir);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    fos = new FileOutputStream(tmpPath);
                    // A false return from compress is turned into an IOException so it takes the
                    // same cleanup path.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        throw new IOException("compress failed");
                    }
                    fos.flush();
                } catch (IOException e) {
                    IoUtils.closeQuietly(fos);
                    new File(tmpPath).delete();
                    return;
                } finally {
                    IoUtils.closeQuietly(fos);
                }

                FileUtils.renameFile(tmpPath, path);
            }
        });

    }

    /**
     * Returns null when the file is missing or undecodable, because every Throwable is swallowed.
     */
    public static Bitmap loadCachedThumbnail(String name) {
        try {
            String path = getThumbnailPath(name);
            try {
                return BitmapUtils.decodeFileScaled(path, 0, 0, 0);
            } catch (OutOfMemoryError e) {
                BitmapCache.clear();
                return BitmapUtils.decodeFileScaled(path, 0, 0, 0);
            }

        } catch (Throwable e) {
        }
        return null;
    }

    public static String getThumbnailPath(String name) {
        return getThumbnailDir() + File.separator + name;

    }

    /**
     * Runs at most once per 48 hours (172800 s), with times stored in seconds. For example, a last
     * run at 100000 s and a current time of 200000 s differ by 100000, which is less than 172800,
     * so the method returns. The new timestamp is saved before scanning.
     */
    public static void clearOldThumbnails() {
        long nowTime = System.currentTimeMillis() / 1000;
        long lastcleanDay = SettingsPrefs.getLong("last_clear_thumb_time");
        if (nowTime - lastcleanDay < 48*60*60) {
            return;
        }
        SettingsPrefs.putLong("last_clear_thumb_time", System.currentTimeMillis() / 1000);
        File dir = new File(getThumbnailDir());
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] fs = dir.listFiles();
        if (fs == null) {
            return;
        }
        long dirSize = 0;
        for (File f : fs) {
            dirSize += f.length();
        }
        // The threshold is 104857600 bytes, summed over the folder's direct entries. Above it,
        // only "videoThumb_" files are removed, and other saved thumbnails stay.
        if (dirSize > 100*1024*1024) {
            // 文件大于100M就开始清理
            for (File f : fs) {
                // 只清理videoThumb_开头的
                if (f.exists() && f.getName() != null && f.getName().startsWith("videoThumb_")) {
                    f.delete();
                }
            }
        }

    }
}
