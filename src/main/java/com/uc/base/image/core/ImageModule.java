/*
 * Configures Glide for this app: applyOptions sets caches and the bitmap pool before Glide is
 * built, and registerComponents installs this package's loaders and decoders. Strings and URIs
 * naming .apk files flow through ApkUriLoader and ApkDataFetcher to AppIconDecoder, GlideUrl loads
 * go through HttpModelLoader to HttpUrlFetcher, and file path strings go through FileModelLoader.
 */
package com.uc.base.image.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.ByteBufferBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.module.GlideModule;
import com.uc.base.image.core.stream.StreamBitmapDecoder;
import com.uc.base.image.log.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class ImageModule implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new ImageDiskCache(context));

        LruBitmapPool bitmapPool = new LruBitmapPool(0);

        builder.setBitmapPool(bitmapPool);

        // The same value, getMemoryCacheSize(), is logged and passed to LruResourceCache, so the
        // log shows the size actually used.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        builder.setMemorySizeCalculator(calculator);
        Log.info("applyOptions memory size: " + calculator.getMemoryCacheSize());
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
    }

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        // One Downsampler is shared by the ByteBuffer and InputStream bitmap decoders registered
        // below.
        Downsampler engine = new Downsampler(registry.getImageHeaderParsers(), context.getResources().getDisplayMetrics(), glide.getBitmapPool(), glide.getArrayPool());
        // replace drops the registry's existing loaders for this model and data pair, so only this
        // HTTP loader serves GlideUrl streams.
        registry.replace(GlideUrl.class, InputStream.class, new HttpModelLoader.HttpModelLoaderFactory());
        // prepend puts the factory ahead of existing ones for the pair, so it is tried first.
        registry.prepend(Uri.class, ApplicationInfo.class, new ApkUriLoader.UriFactory());
        registry.replace(String.class, InputStream.class, new FileModelLoader.FileStreamFactory());
        registry.replace(String.class, ParcelFileDescriptor.class, new FileModelLoader.FileParcelFactory());
        // This string loader looks up its Uri-to-ApplicationInfo delegate from the registry, which
        // finds the ApkUriLoader prepended above.
        registry.prepend(String.class, ApplicationInfo.class, new ApkUriLoader.StringFactory());
        registry.prepend("Bitmap", ByteBuffer.class, Bitmap.class, new ByteBufferBitmapDecoder(engine));
        registry.prepend("Bitmap", InputStream.class, Bitmap.class, new StreamBitmapDecoder(engine, glide.getArrayPool()));
        // Decodes the ApplicationInfo produced by ApkDataFetcher into the icon bitmap.
        registry.prepend("Bitmap", ApplicationInfo.class, Bitmap.class, new AppIconDecoder(glide.getBitmapPool()));
    }
}
