/*
 * Shows local files and web images in ImageViews through the Universal Image Loader singleton.
 * setImage configures the library on first use, turns bare paths into file URIs and displays them
 * with options built once per instance.
 */
package com.ai.vshare.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.ai.vshare.executor.ExecutorProvider;
import com.dorrorex.image.ImageSetter;

/**
 * ImageSetter backed by Universal Image Loader. One shared instance comes from ImageLoaderHolder.
 */
public final class ImageLoader implements ImageSetter {

    private DisplayImageOptions displayOptions;

    private ImageLoader() {
    }

    @Override
    public final void setImage(ImageView previewView, String path) {
        initLoader(previewView.getContext());
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            path = "file://" + path;
        }
        // No listener is passed, so load results are not reported back here.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path, new ImageViewAware(previewView), getDisplayOptions(), null);
    }

    public static void initLoader(Context context) {
        // Configures the loader only while it is not initialised yet. Later calls change nothing. The
        // application context is used, not the view's context.
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext());
            // Newest queued tasks run first (LIFO), and the memory cache keeps one decoded size
            // per image URI; both executors come from ExecutorProvider.
            builder.denyCacheImageMultipleSizesInMemory();
            builder.writeDebugLogs();
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);
            builder.taskExecutor(ExecutorProvider.getImageLoaderExecutor());
            builder.taskExecutorForCachedImages(ExecutorProvider.getImageCacheExecutor());
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(builder.build());
        }
    }

    public final DisplayImageOptions getDisplayOptions() {
        if (this.displayOptions == null) {
            DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
            displayOptionsBuilder.cacheOnDisk(true);
            displayOptionsBuilder.cacheInMemory(true);
            // The view is cleared before each load, and images are scaled down to the target size,
            // decoded as 32-bit ARGB, rotated per EXIF data, and cached in memory and on disk.
            displayOptionsBuilder.resetViewBeforeLoading(true);
            displayOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
            DisplayImageOptions.Builder configuredBuilder = displayOptionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
            configuredBuilder.considerExifParams(true);
            this.displayOptions = configuredBuilder.build();
        }
        return this.displayOptions;
    }

    public static final class ImageLoaderHolder {
        /**
         * Created when the holder class loads, which happens on the first getInstance call.
         */
        private static ImageLoader instance = new ImageLoader();
        public static ImageLoader getInstance() {
            return instance;
        }
    }
}
