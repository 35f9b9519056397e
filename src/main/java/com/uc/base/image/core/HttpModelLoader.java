/*
 * Maps GlideUrl models to HttpUrlFetcher loads, reusing one URL instance per equal URL through a
 * cache shared by every loader the factory builds. When the CUSTOMIZE_CACHE_URL option is set, the
 * load's cache key is built from that string while the network fetch still uses the real URL.
 */
package com.uc.base.image.core;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.uc.base.image.log.Loggers;

import java.io.InputStream;

/**
 * Loader for the URL model type GlideUrl; it handles every model.
 */
public final class HttpModelLoader implements ModelLoader<GlideUrl, InputStream> {
    public static final Option<Integer> TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    private final ModelCache<GlideUrl, GlideUrl> modelCache;

    public static final class HttpModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Holds up to 500 URLs; there is one cache per factory, so all loaders it builds share
         * entries.
         */
        private final ModelCache<GlideUrl, GlideUrl> cache = new ModelCache<>(500);

        @Override
        public final ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new HttpModelLoader(this.cache);
        }

        @Override
        public final void teardown() {
        }
    }

    public HttpModelLoader() {
        this(null);
    }

    public HttpModelLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public final LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        GlideUrl url = model;
        GlideUrl cached;
        if (this.modelCache != null) {
            // Width and height are passed as 0, so an entry depends on the URL alone; the first
            // instance seen for a URL is stored and returned for later equal ones until it is
            // evicted.
            cached = this.modelCache.get(url, 0, 0);
            if (cached == null) {
                this.modelCache.put(url, 0, 0, url);
            } else {
                url = cached;
            }
        }
        if (options != null) {
            String cacheUrl = options.get(ImageKeys.CUSTOMIZE_CACHE_URL);
            if (cacheUrl != null) {
                cached = new GlideUrl(cacheUrl);
                // Two URLs that differ only in a query token but carry the same custom cache URL
                // share one cached image.
                return new LoadData<>(cached, createFetcher(url, options));
            }
        }
        return new LoadData<>(url, createFetcher(url, options));
    }

    @Override
    public final boolean handles(GlideUrl model) {
        return true;
    }

    private static DataFetcher<InputStream> createFetcher(GlideUrl url, Options options) {
        Loggers.getTracer();
        return new HttpUrlFetcher(url, options);
    }
}
