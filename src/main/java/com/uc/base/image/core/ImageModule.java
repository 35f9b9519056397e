package com.uc.base.image.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.d.a.c.b.a.k;
import com.d.a.d_2;
import com.d.a.h_2;
import com.uc.base.image.core.stream.BitmapDecoderEngine;
import com.uc.base.image.core.decode.ByteBufferBitmapDecoder;
import com.uc.base.image.core.stream.StreamBitmapDecoder;
import com.uc.base.image.log.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Configures the builder, then registers the loaders and decoders for files, APKs and HTTP URLs.
 */
public class ImageModule implements com.d.a.e.c_2 {
    @Override // com.d.a.e.c_2
    public final void a(Context context, d_2 builder) {
        builder.h = new ImageDiskCache(context);

        k executorSupplier = new k(0);

        builder.c = executorSupplier;

        // The same value, calculator.b, is logged and passed to g, so the log shows the size
        // actually used.
        com.d.a.c.b.b.i calculator = new com.d.a.c.b.b.i.a_2(context).a();
        builder.i = calculator;
        Log.info("applyOptions memory size: " + calculator.b);
        builder.e = new com.d.a.c.b.b.g(calculator.b);
    }

    @Override // com.d.a.e.c_2
    public final void a(Context context, com.d.a.c_2 glide, h_2 registry) {
        // One engine is shared by the ByteBuffer and InputStream bitmap decoders.
        BitmapDecoderEngine engine = new BitmapDecoderEngine(registry.a(), context.getResources().getDisplayMetrics(), glide.a, glide.d);
        registry.c(com.d.a.c.c.g.class, InputStream.class, new HttpModelLoader.HttpModelLoaderFactory());
        registry.b(Uri.class, ApplicationInfo.class, new ApkUriLoader.UriFactory());
        registry.c(String.class, InputStream.class, new FileModelLoader.FileStreamFactory());
        registry.c(String.class, ParcelFileDescriptor.class, new FileModelLoader.FileParcelFactory());
        registry.b(String.class, ApplicationInfo.class, new ApkUriLoader.StringFactory());
        registry.b("Bitmap", ByteBuffer.class, Bitmap.class, new ByteBufferBitmapDecoder(engine));
        registry.b("Bitmap", InputStream.class, Bitmap.class, new StreamBitmapDecoder(engine, glide.d));
        registry.b("Bitmap", ApplicationInfo.class, Bitmap.class, new AppIconDecoder(glide.a));
    }
}
