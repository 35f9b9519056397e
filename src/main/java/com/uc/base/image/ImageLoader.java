package com.uc.base.image;

import android.content.Context;

import com.uc.base.image.request.ImageRequestBuilder;

/**
 * Entry point of the image module: load(context, url) starts a request that the Glide engine
 * runs.
 */
public final class ImageLoader {
    public final ImageLoadEngine engine = new ImageLoadEngine();

    private static final class Holder {
        static final ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    public ImageRequestBuilder load(Context context, String url) {
        return new ImageRequestBuilder(context, engine, url);
    }
}
