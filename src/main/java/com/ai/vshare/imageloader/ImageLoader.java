package com.ai.vshare.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.h.a.b.a.d;
import com.h.a.b.a.g;
import com.h.a.b.c_2;
import com.h.a.b.d_2;
import com.h.a.b.e_2;
import com.h.a.b.e.b_2;
import com.ai.vshare.executor.ExecutorProvider;
import com.dorrorex.image.ImageSetter;

/**
 * ImageSetter backed by the d_2 loader. One shared instance comes from ImageLoaderHolder.
 */
public final class ImageLoader implements ImageSetter {

    private c_2 displayOptions;

    private ImageLoader() {
    }

    @Override
    public final void setImage(ImageView previewView, String path) {
        initLoader(previewView.getContext());
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            path = "file://" + path;
        }
        // A view that already has any tag is rejected before loading starts.
        if (previewView.getTag() != null) {
            throw new IllegalArgumentException("not null tag " );
        }
        d_2.a().a(path, new b_2(previewView), getDisplayOptions(), null);
    }

    public static void initLoader(Context context) {
        // Configures the loader only while d_2.a().b() is false. Later calls change nothing. The
        // application context is used, not the view's context.
        if (!d_2.a().b()) {
            e_2.a_2 builder = new e_2.a_2(context.getApplicationContext());
            builder.a();
            builder.b();
            builder.a(g.b);
            builder.a(ExecutorProvider.getImageLoaderExecutor());
            builder.b(ExecutorProvider.getImageCacheExecutor());
            d_2.a().a(builder.c());
        }
    }

    /**
     * Built on first use and reused for every later load.
     */
    public final c_2 getDisplayOptions() {
        if (this.displayOptions == null) {
            c_2.a_2 displayOptionsBuilder = new c_2.a_2();
            displayOptionsBuilder.i = true;
            displayOptionsBuilder.h = true;
            displayOptionsBuilder.g = true;
            displayOptionsBuilder.j = d.e;
            c_2.a_2 configuredBuilder = displayOptionsBuilder.a(Bitmap.Config.ARGB_8888);
            configuredBuilder.m = true;
            this.displayOptions = configuredBuilder.a();
        }
        return this.displayOptions;
    }

    public static final class ImageLoaderHolder {
        private static ImageLoader instance = new ImageLoader();
        public static ImageLoader getInstance() {
            return instance;
        }
    }
}
