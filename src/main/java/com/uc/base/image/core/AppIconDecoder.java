package com.uc.base.image.core;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.d.a.c.b.s;
import com.d.a.c.j;
import com.d.a.c.k;
import com.uc.common.util.app.ContextHolder;

/**
 * Decodes an ApplicationInfo into its app icon bitmap and accepts every source.
 */
public final class AppIconDecoder implements k {
    private final com.d.a.c.b.a.e pool;

    public AppIconDecoder(com.d.a.c.b.a.e pool) {
        this.pool = pool;
    }

    @Override
    public final boolean a(Object source, j options) {
        return true;
    }

    @Override
    public final s a(Object source, int width, int height, j options) {
        ApplicationInfo appInfo = (ApplicationInfo) source;
        Bitmap icon = null;
        if (appInfo != null) {
            icon = ((BitmapDrawable) appInfo.loadIcon(ContextHolder.appContext.getPackageManager())).getBitmap();
        }
        // Returns a copy so the resource never wraps the bitmap held by the icon drawable. A null
        // source yields a null bitmap.
        if (icon != null) {
            return com.d.a.c.d.a.e.a(icon.copy(icon.getConfig(), icon.isMutable()), this.pool);
        }
        return com.d.a.c.d.a.e.a(icon, this.pool);
    }
}
