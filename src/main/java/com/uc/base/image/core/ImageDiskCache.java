/*
 * Supplies Glide with a disk LRU cache of 52428800 bytes (50 MiB) in a folder named
 * image_manager_disk_cache, preferring external cache storage over internal.
 */
package com.uc.base.image.core;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class ImageDiskCache extends DiskLruCacheFactory {

    public ImageDiskCache(final Context context) {
        this(context, "image_manager_disk_cache");
    }

    private ImageDiskCache(final Context context, final String cacheName) {
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public final File getCacheDirectory() {
                boolean hasCacheDir = false;
                File cacheDirectory = context.getExternalCacheDir();
                if (cacheDirectory != null) {
                    File f = new File(cacheDirectory, "image_manager_disk_cache");
                    // External storage is chosen only if the subfolder could be created or already
                    // exists as a directory; a null external dir or a failed mkdirs falls back to
                    // the internal cache dir.
                    hasCacheDir = f.mkdirs() || (f.exists() && f.isDirectory());
                }
                File finalCacheDir;
                if (hasCacheDir) {
                    finalCacheDir = context.getExternalCacheDir();
                } else {
                    finalCacheDir = context.getCacheDir();
                }
                if (finalCacheDir == null) {
                    return null;
                }
                if (cacheName != null) {
                    // The public constructor passes the same folder name probed above, so the
                    // folder checked there is the one returned.
                    return new File(finalCacheDir, cacheName);
                }
                return finalCacheDir;
            }
        }, 52428800);
    }
}
