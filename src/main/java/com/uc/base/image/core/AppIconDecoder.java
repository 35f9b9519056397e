/*
 * Turns an ApplicationInfo into a Bitmap of the app's icon, as the last step of the APK loading
 * path. Width, height and options are ignored, so the icon keeps its own size.
 */
package com.uc.base.image.core;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.dorrorex.util.AppContext;

public final class AppIconDecoder implements ResourceDecoder<ApplicationInfo, Bitmap> {
    private final BitmapPool pool;

    public AppIconDecoder(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public final boolean handles(ApplicationInfo source, Options options) {
        return true;
    }

    @Override
    public final Resource<Bitmap> decode(ApplicationInfo source, int width, int height, Options options) {
        ApplicationInfo appInfo = source;
        Bitmap icon = null;
        if (appInfo != null) {
            Drawable drawable = appInfo.loadIcon(AppContext.appContext.getPackageManager());
            if (drawable instanceof BitmapDrawable) {
                icon = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable != null) {
                // Other drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size; a
                // drawable reporting -1 for no intrinsic size gets 1 instead, since createBitmap
                // rejects sizes below 1.
                icon = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                        Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
        }
        if (icon != null) {
            // The copy gives the resource its own bitmap, so when the resource is recycled into
            // the pool the drawable's bitmap is left untouched.
            return BitmapResource.obtain(icon.copy(icon.getConfig(), icon.isMutable()), this.pool);
        }
        // Reached only with a null icon, which BitmapResource.obtain turns into a null resource.
        return BitmapResource.obtain(icon, this.pool);
    }
}
