package com.dorrorex.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps (thumbnails, icons), keyed by path or cache key,
 * holding at most an eighth of the heap.
 */
public final class BitmapCache {

    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public static void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public static void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public static void clear() {
        cache.evictAll();
    }
}
