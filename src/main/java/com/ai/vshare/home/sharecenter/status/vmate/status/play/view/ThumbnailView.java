/*
 * Shows a remote thumbnail in a supplied ImageView through a shared image loader. setImageUrl
 * keeps one ImageRequest per URL and starts at most one load for it. Each load uses the view's
 * target size, has memory caching off, and uses the default and error drawables. recycle clears
 * the image, the loader's state for the view and the request, so the next setImageUrl loads again;
 * setImageView recycles before swapping in a new view.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.share.aio.R;
import com.dorrorex.util.AppContext;
import com.uc.base.image.ImageLoader;
import com.uc.base.image.defaults.DefaultLoadingListener;
import com.uc.base.image.listener.ImageRequestConfig;
import com.dorrorex.util.AppContext;

public final class ThumbnailView extends FrameLayout {
    private ImageView imageView;
    private Drawable defaultDrawable;
    private Drawable errorDrawable;
    private int mode;
    private boolean placeholderEnabled;
    int width;
    int height;
    private ImageRequest request;
    private ImageView placeholderView;

    public ThumbnailView(Context context, ImageView imageView) {
        super(context);
        mode = 0;
        placeholderEnabled = true;

        this.imageView = imageView;

        int color = getResources().getColor(R.color.default_background_gray);
        // The default and error states share this one gray drawable until either setter replaces
        // it.
        Drawable drawable = new ColorDrawable(color);
        defaultDrawable = drawable;
        errorDrawable = drawable;

        int w = getResources().getDimensionPixelSize(R.dimen.infoflow_item_small_image_width);
        int h = getResources().getDimensionPixelSize(R.dimen.infoflow_item_small_image_height);
        width = w;
        height = h;

        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(this.imageView, new LayoutParams(-1, -1, 16));
        }

        if (!placeholderEnabled) {
            placeholderView = new ImageView(context);
            addView(placeholderView, new LayoutParams(-1, -1, 16));
        }
    }

    public final void setErrorDrawable(Drawable drawable) {
        errorDrawable = drawable;
    }

    public final void setDefaultDrawable(Drawable drawable) {
        defaultDrawable = drawable;
    }

    public final void setImageUrl(String url) {
        ImageRequestConfig.Tag tag = ImageRequestConfig.Tag.TAG_THUMBNAIL;
        // TextUtils.equals treats two nulls as equal, so a repeated null URL keeps the old
        // request; a changed URL makes a fresh, unloaded request.
        if (request == null || !TextUtils.equals(url, request.url)) {
            request = new ImageRequest(url, tag);
        }

        // Modes 0 and 1 load through the image loader, other modes only show the default drawable
        if (mode == 0 || mode == 1) {
            if (request != null) {
                ImageRequest req = request;
                // Repeated calls with the same URL stop here once the first load has been started.
                if (!req.loaded) {
                    com.uc.base.image.request.ImageRequestBuilder builder = ImageLoader.getInstance()
                            .load(AppContext.appContext, req.url);
                    int wd = width;
                    int ht = height;
                    ImageRequestConfig.Tag reqTag = req.tag;
                    boolean animated = req.animated;
                    Drawable capturedDefaultDrawable = defaultDrawable;
                    Drawable capturedErrorDrawable = errorDrawable;

                    builder.request.width = wd;
                    builder.request.height = ht;
                    // Memory caching is off for this request; the tag is passed as the load mode
                    // and the animated flag as loadBitmap.
                    builder.request.enableMemCache = false;
                    builder.request.loadMode = reqTag;
                    builder.request.loadBitmap = animated;
                    builder.request.placeholder = capturedDefaultDrawable;
                    builder.request.errorDrawable = capturedErrorDrawable;

                    // Both callbacks report a stats event, then defer to the default listener's
                    // handling and return value.
                    builder.load(imageView, new DefaultLoadingListener() {
                        @Override
                        public final boolean onLoadingComplete(String imageUrl, View targetView, Drawable drawable, Bitmap bitmap) {
                            StatsReporter.reportPhotoLoad("1");
                            return super.onLoadingComplete(imageUrl, targetView, drawable, bitmap);
                        }

                        @Override
                        public final boolean onLoadingFailed(String imageUrl, View targetView, String message) {
                            StatsReporter.reportPhotoLoad("2");
                            return super.onLoadingFailed(imageUrl, targetView, message);
                        }
                    });
                    // Marked as soon as the load is handed off, not when it finishes, so a failed
                    // load is not retried for the same URL until recycle clears the request.
                    req.loaded = true;
                }
            }
        } else {
            // Other modes never call the loader; they show the default drawable unless this
            // request was already loaded.
            if (!request.loaded) {
                imageView.setImageDrawable(defaultDrawable);
            }
        }
    }

    /**
     * Per-URL state for setImageUrl: the URL and tag it was made with, the animated flag passed as
     * loadBitmap, and whether its load has started.
     */
    final class ImageRequest {
        String url;
        ImageRequestConfig.Tag tag;
        boolean animated;
        boolean loaded;

        private ImageRequest(String url, ImageRequestConfig.Tag tag) {
            loaded = false;
            this.url = url;
            this.tag = tag;
            animated = false;
            loaded = false;
        }
    }

    public final ImageView getImageView() {
        return imageView;
    }

    /**
     * Returns at once when there is no image view, and in that case the request is kept.
     */
    public final void recycle() {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // Detaching the callback stops the old drawable from invalidating this view after it
            // is cleared.
            drawable.setCallback(null);
        }
        imageView.setImageDrawable(null);
        // Dropping the request means the next setImageUrl starts a new load, even with the same
        // URL.
        request = null;
        ImageLoader.getInstance().engine.clear(AppContext.appContext, imageView);
    }

    public final void setImageView(ImageView newImageView) {
        recycle();
        removeView(imageView);
        imageView = newImageView;
        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, 0, new LayoutParams(-1, -1, 16));
        }
    }
}
