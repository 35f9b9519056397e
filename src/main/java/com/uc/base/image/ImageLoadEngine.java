package com.uc.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.uc.base.image.core.ImageKeys;
import com.uc.base.image.defaults.TimedLoadingListener;
import com.uc.base.image.listener.ImageLoadCallbacks;
import com.uc.base.image.listener.ImageRequestConfig;
import com.uc.base.image.listener.LoadingListener;

import java.util.Map;

/**
 * Turns a prepared request into a Glide load into its ImageView. http(s) URLs go through the
 * module's GlideUrl loader with the request headers; other strings go to the file loaders.
 */
public final class ImageLoadEngine implements ImageLoadCallbacks {

    @Override
    public void initLoader(Context context, Object loader) {
        Glide.get(context);
    }

    @Override
    public void startLoad(ImageRequestConfig config, View target, LoadingListener listener) {
        TimedLoadingListener timed = new TimedLoadingListener(listener, config);
        String url = config.getProcessor().process(config.getUrl());
        timed.onLoadingStarted(url, target);
        RequestOptions options = new RequestOptions()
                .placeholder(config.getPlaceholder())
                .error(config.getErrorDrawable())
                .skipMemoryCache(!config.isMemCacheEnabled())
                .diskCacheStrategy(config.isDiskCacheEnabled()
                        ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
                .priority(config.getPriority() == ImageRequestConfig.Priority.HIGH ? Priority.HIGH
                        : config.getPriority() == ImageRequestConfig.Priority.LOW ? Priority.LOW
                        : Priority.NORMAL);
        if (config.getWidth() > 0 && config.getHeight() > 0) {
            options = options.override(config.getWidth(), config.getHeight());
        }
        if (config.getConfig() != null) {
            options = options.format(config.getConfig());
        }
        if (config.getTransformation() != null) {
            options = options.transform(config.getTransformation());
        }
        if (config.getOptions() != null) {
            options.getOptions().putAll(config.getOptions());
        }
        Object model = toModel(url, config.getOptions());
        RequestManager manager = Glide.with(config.getContext());
        if (config.isLoadGif()) {
            start(manager.asGif(), model, options, target, url, timed);
        } else if (config.isLoadBitmap()) {
            start(manager.asBitmap(), model, options, target, url, timed);
        } else {
            start(manager.asDrawable(), model, options, target, url, timed);
        }
    }

    public void clear(Context context, View view) {
        Glide.with(context).clear(view);
    }

    private static Object toModel(String url, Options options) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        Map<String, String> headers = options != null ? options.get(ImageKeys.REQUEST_HEADERS) : null;
        if (headers == null || headers.isEmpty()) {
            return new GlideUrl(url);
        }
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return new GlideUrl(url, builder.build());
    }

    private static <T> void start(RequestBuilder<T> builder, Object model, RequestOptions options,
                                  final View target, final String url,
                                  final TimedLoadingListener timed) {
        builder.load(model).apply(options).listener(new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object m, Target<T> t, boolean first) {
                return timed.onLoadingFailed(url, target, e != null ? e.getMessage() : url);
            }

            @Override
            public boolean onResourceReady(T resource, Object m, Target<T> t, DataSource source,
                                           boolean first) {
                Drawable drawable = resource instanceof Drawable ? (Drawable) resource : null;
                Bitmap bitmap = resource instanceof Bitmap ? (Bitmap) resource
                        : drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                        : null;
                boolean handled = timed.onLoadingComplete(url, target, drawable, bitmap);
                timed.reportStats(null);
                return handled;
            }
        }).into((ImageView) target);
    }
}
