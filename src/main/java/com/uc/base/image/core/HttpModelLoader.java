package com.uc.base.image.core;

import com.d.a.c.c.g;
import com.d.a.c.c.m;
import com.d.a.c.c.n;
import com.d.a.c.c.o;
import com.d.a.c.c.r;
import com.d.a.c.i;
import com.d.a.c.j;
import com.uc.base.image.log.Loggers;

import java.io.InputStream;

/**
 * Loader for the URL model type g; it handles every model.
 */
public final class HttpModelLoader implements n {
    public static final i<Integer> TIMEOUT = i.a("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    private final m<g, g> modelCache;

    public static final class HttpModelLoaderFactory implements o<g, InputStream> {
        /**
         * Shared by all loaders from one factory and holds up to 500 entries.
         */
        private final m<g, g> cache = new m<>(500);

        @Override
        public final n<g, InputStream> a(r multiFactory) {
            return new HttpModelLoader(this.cache);
        }
    }

    public HttpModelLoader() {
        this(null);
    }

    public HttpModelLoader(m<g, g> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public final n.a_2 a(Object model, int width, int height, j options) {
        g url = (g) model;
        g cached;
        // Equal URLs reuse the first instance stored in modelCache.
        if (this.modelCache != null) {
            cached = this.modelCache.a(url);
            if (cached == null) {
                this.modelCache.a(url, url);
            } else {
                url = cached;
            }
        }
        if (options != null) {
            String cacheUrl = options.a(ImageKeys.CUSTOMIZE_CACHE_URL);
            // The custom string becomes the cache key while the fetcher still downloads from the
            // real URL, so different URLs can share one cached entry.
            if (cacheUrl != null) {
                cached = new g(cacheUrl);
                return new n.a_2<>(cached, createFetcher(url, options));
            }
        }
        return new n.a_2<>(url, createFetcher(url, options));
    }

    @Override
    public final boolean a(Object model) {
        return true;
    }

    private static com.d.a.c.a.b_2<InputStream> createFetcher(g url, j options) {
        Loggers.getTracer();
        return new HttpUrlFetcher(url, options);
    }
}
