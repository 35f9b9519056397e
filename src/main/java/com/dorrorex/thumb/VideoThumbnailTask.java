/*
 * Loads a video thumbnail for a TransportBean, trying sources from cheapest to costliest. It saves
 * the resized result to disk so later calls find it before decoding a frame again.
 * decodeVideoThumbnail is static so it can be used without a task. A null imageView makes it size
 * the result to 60dp.
 */
package com.dorrorex.thumb;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dorrorex.bean.TransportBean;
import com.dorrorex.cache.BitmapCache;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.util.BitmapUtils;
import com.dorrorex.util.CommonUtils;

public class VideoThumbnailTask extends ThumbnailTask {

    public TransportBean item;

    public VideoThumbnailTask(ImageView imageView, TransportBean item) {
        super(imageView, item.getFilePath());
        this.item = item;
    }

    /**
     * @return 缩略图bitmap
     */
    @Override
    protected final Bitmap decodeBitmap() {
        imageView.getContext();
        return decodeVideoThumbnail(item, imageView);
    }


    /**
     * Source order: a saved file under hashId, then a saved file under the record id found by path
     * (-1 means none), then the MediaStore thumbnail with item.status as the video id, then a
     * saved "videoThumb_" file under getHashCode, and last a decoded frame.
     */
    public static Bitmap decodeVideoThumbnail(TransportBean item, ImageView imageView) {
        // 1. 尝试从缓存中取
        String cachedArtKey = String.valueOf(item.hashId);
        Bitmap bitmap = ThumbnailCache.loadCachedThumbnail(cachedArtKey);

        // 1. 查找视频封面的id
        if (bitmap == null) {
            int artId = RecordDbManager.getInstance().queryRecordIdByPath(item.filePath);
            if (artId != -1) {
                cachedArtKey = String.valueOf(artId);
                bitmap = ThumbnailCache.loadCachedThumbnail(cachedArtKey);
            }
        }

        // 2. ID没有 就查一下封面的接口
        if (bitmap == null) {
            bitmap = ThumbnailCache.queryMediaStoreThumbnail(item.status);
        }

        if (bitmap == null) {
            bitmap = ThumbnailCache.getVideoThumbnail(String.valueOf(item.getHashCode()));
        }

        // 最后兜底，从视频中解帧
        if (bitmap == null) {
            try {
                bitmap = ThumbnailUtils.createVideoThumbnail(item.filePath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (OutOfMemoryError e) {
                // The decode is retried once after the memory cache is cleared. A second
                // OutOfMemoryError is thrown out of this method.
                BitmapCache.clear();
                //尝试再来一次
                bitmap = ThumbnailUtils.createVideoThumbnail(item.filePath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (Exception e) {
                // keep the bitmap null
            }
        }


        int maxWidth;
        int maxHeight;
        if (imageView != null) {
            // The bounds come from the declared layout size, not the measured size.
            maxWidth = imageView.getLayoutParams().width;
            maxHeight = imageView.getLayoutParams().height;
        } else {
            maxWidth = maxHeight = CommonUtils.dpToPx(60.0f);
        }

        // 调整大小
        Bitmap fitBitmap = BitmapUtils.fitBitmap(bitmap, maxWidth, maxHeight);
        // The resized bitmap is saved under the same "videoThumb_" name as the fourth source, so a
        // later call stops there.
        if (fitBitmap != null) {
            // 保存到硬盘中
            String cacheKey = "videoThumb_" + String.valueOf(item.getHashCode());
            ThumbnailCache.saveThumbnailAsync(fitBitmap, cacheKey);
        }

        return fitBitmap;
    }
}
