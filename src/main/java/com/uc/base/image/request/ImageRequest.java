/*
 * Mutable holder for one image load's settings, tied to a fixed context and URL and read through
 * the ImageRequestConfig getters. ImageRequestBuilder creates it and writes the public and
 * package-private fields directly. Before loading, the builder fills in defaults for the URL
 * processor, load mode, priority and stats listener, and merges extraOptions into options.
 */
package com.uc.base.image.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Transformation;
import com.uc.base.image.listener.ImageRequestConfig;
import com.uc.base.image.listener.StatsListener;
import com.uc.base.image.listener.UrlProcessor;

import java.util.Map;

public final class ImageRequest implements ImageRequestConfig {
    /**
     * Returned unchanged by getUrl; the processor is not applied in this class.
     */
    private final String originUrl;
    private final Context context;

	/**
	 * Both drawables stay null until a caller assigns them.
	 */
	public Drawable placeholder;
    public Drawable errorDrawable;
    
    /**
     * Both sizes are 0 until assigned.
     */
    public int width;
    public int height;

    /**
     * The memory cache is on by default and public so callers can switch it off; the disk cache is
     * also on by default but has no setter in this class.
     */
    public boolean enableMemCache = true;
    private boolean enableDiskCache = true;
    
    private boolean loadGif = false;
    public boolean loadBitmap = false;

    private boolean mobileImageMode = false;
    private boolean skipDecode = false;
    
    /**
     * Null by default; getConfig returns it as is.
     */
    private DecodeFormat config;

	/**
	 * Glide options for the load; prepare creates one only when extraOptions is non-null, so
	 * otherwise this can stay null.
	 */
	Options options;

    /**
     * Null until prepare sets TAG_ORIGINAL; getTag returns this field.
     */
    public Tag loadMode;
    /**
     * Null until prepare sets NORMAL.
     */
    Priority priority;
    
    /**
     * Package-private so ImageRequestBuilder can fill in IdentityUrlMapper and AppStatsListener
     * when these are null.
     */
    UrlProcessor processor;
    StatsListener statsListener;
    /**
     * prepare merges these entries into the map stored under ImageKeys.EXTRAS in options,
     * overwriting entries with equal keys.
     */
    Map<String, Object> extraOptions;

	private Transformation<Bitmap> transformation;
	private TransitionOptions<?, ?> diskStrategy;

	public ImageRequest(Context context, String url) {
        this.context = context;
        this.originUrl = url;
    }

    @Override
    public String toString() {
        // Covers most fields but not skipDecode, extraOptions, transformation or diskStrategy, and
        // its labels carry an m prefix that the field names lack.
        return "ImageRequest{" +
                "mContext=" + context +
                ", mOriginUrl='" + originUrl + '\'' +
                ", mPlaceholderDrawable=" + placeholder +
                ", mErrorDrawable=" + errorDrawable +
                ", mWidth=" + width +
                ", mHeight=" + height +
                ", mEnableMemCache=" + enableMemCache +
                ", mEnableDiskCache=" + enableDiskCache +
                ", mLoadGif=" + loadGif +
                ", mLoadBitmap=" + loadBitmap +
                ", mMobileImageMode=" + mobileImageMode +
                ", mConfig=" + config +
                ", mOptions=" + options +
                ", mLoadMode=" + loadMode +
                ", mPriority=" + priority +
                ", mProcessor=" + processor +
                ", mStatListener=" + statsListener +
                '}';
    }

    @Override
    public Context getContext() {
    	return context;
    }

    @Override
    public boolean isMemCacheEnabled() {
    	return enableMemCache;
    }

    @Override
    public boolean isDiskCacheEnabled() {
    	return enableDiskCache;
    }

    @Override
    public int getWidth() {
    	return width;
    }

    @Override
    public int getHeight() {
    	return height;
    }

    @Override
    public Drawable getPlaceholder() {
    	return placeholder;
    }

    @Override
    public Drawable getErrorDrawable() {
    	return errorDrawable;
    }

    @Override
    public String getUrl() {
    	return originUrl;
    }
    
    @Override
    public boolean isLoadGif() {
    	return loadGif;
    }

    @Override
    public boolean isLoadBitmap() {
    	return loadBitmap;
    }

    @Override
    public boolean isMobileImageMode() {
    	return mobileImageMode;
    }

    @Override
    public DecodeFormat getConfig() {
    	return config;
    }

    @Override
    public boolean isSkipDecode() {
    	return skipDecode;
    }

    @Override
    public Tag getTag() {
		return loadMode;
	}

    @Override
    public Priority getPriority() {
        return priority;
    }
    
    @Override
    public UrlProcessor getProcessor() {
    	return processor;
    }

    @Override
    public StatsListener getStatsListener() {
    	return statsListener;
    }

    @Override
    public Options getOptions() {
    	return options;
    }

	@Override
	public Transformation<Bitmap> getTransformation() {
		return transformation;
	}

	@Override
	public TransitionOptions<?, ?> getDiskStrategy() {
		return diskStrategy;
	}
}
