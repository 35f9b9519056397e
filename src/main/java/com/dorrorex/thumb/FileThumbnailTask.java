/*
 * Loads a thumbnail for a TransportBean on a worker thread and shows it in an ImageView.
 * decodeBitmap first tries a saved file named after the bean's hashId, then the MediaStore
 * thumbnail scaled to the view's size. showBitmap posts to the main thread; if nothing was
 * decoded, it hands the file path to MediaStoreHelper.loadImageAsync instead. The file-path tag
 * set on the view makes a recycled view ignore results meant for an earlier item.
 */
package com.dorrorex.thumb;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrorex.ResourceIds;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.BitmapUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.MediaStoreHelper;

public class FileThumbnailTask extends ThumbnailTask {
    TransportBean item;

    public FileThumbnailTask(ImageView imageView, TransportBean item) {
        super(imageView, item.getFilePath());
        // showBitmap compares this tag with the task's own tag to drop results for a view that has
        // since been rebound.
        this.imageView.setTag(ResourceIds.Id.image_id, tag);
        this.item = item;
    }

    /**
     * @return 缩略图bitmap
     */
    @Override
    protected final Bitmap decodeBitmap() {
        Bitmap result = null;
        try {

            // 用ID查一下
            result = ThumbnailCache.loadCachedThumbnail(String.valueOf(item.hashId));
            if (result == null) {
                String path = MediaStoreHelper.getThumbnailPath(AppContext.appContext, item.rawId);
                if (FileUtils.fileExists(path)) {
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    int w = imageView.getWidth();
                    // Before layout the measured size is 0, so the declared layout size is used
                    // instead.
                    if (w <= 0) {
                        w = lp.width;
                    }
                    int h = imageView.getHeight();
                    if (h <= 0) {
                        h = lp.height;
                    }

                    result = BitmapUtils.decodeFileScaled(path, w, h, item.sortOrder);
                }
            }

        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 子类可以覆写此方法，实现自己的缩略图设置方法
     * @param bitmap 缩略图bitmap
     */
    @Override
    protected void showBitmap(final Bitmap bitmap) {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                if (tag.equals(imageView.getTag(ResourceIds.Id.image_id))) {
                    if (bitmap == null) {
                        MediaStoreHelper.loadImageAsync(imageView, item.filePath);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }
}
