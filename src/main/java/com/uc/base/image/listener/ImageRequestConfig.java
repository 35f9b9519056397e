/*
 * Read-only view of one image request: the source URL, target size, cache switches, placeholder
 * and error drawables, decode choices, and optional hooks for URL rewriting, stats, Glide options
 * and transformation. ImageRequest implements it, and ImageLoadCallbacks.startLoad receives it.
 */
package com.uc.base.image.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Transformation;

public interface ImageRequestConfig {
	/**
	 * The request's load mode; ImageRequestBuilder defaults it to TAG_ORIGINAL.
	 */
	enum Tag {
		TAG_THUMBNAIL,
		TAG_ORIGINAL,
		TAG_LOCAL,
	}

    /**
     * ImageRequestBuilder fills in NORMAL when no priority is set.
     */
    enum Priority {
        HIGH,
        NORMAL,
        LOW
    }

    Context getContext();

    boolean isMemCacheEnabled();

    boolean isDiskCacheEnabled();

    int getWidth();

    int getHeight();

    Drawable getPlaceholder();

    Drawable getErrorDrawable();

    String getUrl();

    boolean isLoadGif();
    
    boolean isLoadBitmap();

    boolean isMobileImageMode();

    DecodeFormat getConfig();

    boolean isSkipDecode();

    Tag getTag();
    
    Priority getPriority();
    
    UrlProcessor getProcessor();

    StatsListener getStatsListener();

    Options getOptions();
    Transformation<Bitmap> getTransformation();
    TransitionOptions<?, ?> getDiskStrategy();
}
