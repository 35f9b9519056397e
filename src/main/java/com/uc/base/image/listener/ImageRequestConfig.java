package com.uc.base.image.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.d.a.c.j;
import com.d.a.c.m;
import com.d.a.k;

/**
 * Read-only view of one load request.
 */
public interface ImageRequestConfig {
	enum Tag {
		TAG_THUMBNAIL,
		TAG_ORIGINAL,
		TAG_LOCAL,
	}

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

    com.d.a.c.b_2 getConfig();

    boolean isSkipDecode();

    /**
     * On requests started through ImageRequestBuilder, tag, priority, processor and stats listener
     * are never null.
     */
    Tag getTag();
    
    Priority getPriority();
    
    UrlProcessor getProcessor();

    StatsListener getStatsListener();

    j getOptions();
    m<Bitmap> getTransformation();
    k getDiskStrategy();
}
