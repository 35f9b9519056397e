/*
 * Base Runnable that loads one bitmap for an ImageView and shows it. run checks the cancelled
 * flag, then BitmapCache under the tag. Only on a miss does it call the subclass's decodeBitmap,
 * caching a non-null result. showBitmap then posts to the main thread and sets the image only if
 * the view's image_id tag still equals this task's tag. Exceptions in run are swallowed.
 */
package com.dorrorex.thumb;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorrorex.ResourceIds;
import com.dorrorex.cache.BitmapCache;

public abstract class ThumbnailTask implements Runnable {

    /**
     * volatile so a cancel from another thread is seen; it is checked only when run starts.
     */
    protected volatile boolean cancelled = false;
    public ImageView imageView;
    public String tag;

    public ThumbnailTask(ImageView imageView, String tag) {
        this.imageView = imageView;
        this.tag = tag;
    }

    /**
     * 子类可以覆写此方法，实现自己的缩略图解码
     * @return 缩略图bitmap
     */
    protected abstract Bitmap decodeBitmap();

    /**
     * 子类可以覆写此方法，实现自己的缩略图设置方法
     * @param bitmap 缩略图bitmap
     */
    protected void showBitmap(final Bitmap bitmap) {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                // A view rebound to another item carries a different tag, so the stale bitmap is
                // dropped.
                if (tag.equals(imageView.getTag(ResourceIds.Id.image_id))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            // 1. 尝试从缓存中取
            Bitmap bitmap = BitmapCache.get(tag);
            // 2. 没有就读
            if (bitmap == null) {
                bitmap = decodeBitmap();
                if (bitmap != null) {
                    BitmapCache.put(tag, bitmap);
                }
            }
            // 3. 丢在主线程显示
            showBitmap(bitmap);

        } catch (Exception ig) {
            // ignore
        }
    }

}
