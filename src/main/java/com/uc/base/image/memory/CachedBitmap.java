/*
 * BitmapCache entry that keeps the bitmap weakly, so the cache never prevents its collection. It
 * also stores the URL, the byte size from BitmapUtils and the hash code, all captured at creation.
 */
package com.uc.base.image.memory;

import android.graphics.Bitmap;

import com.uc.base.image.BitmapUtils;

import java.lang.ref.WeakReference;

public final class CachedBitmap {
    public final WeakReference<Bitmap> reference;
    public final String url;
    public int hash;
    public int size;

    public CachedBitmap(Bitmap bitmap, String url) {
        this.reference = new WeakReference<>(bitmap);
        this.url = url;
        this.size = BitmapUtils.getSize(bitmap);
        this.hash = bitmap.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (this == obj) return true;
    	if (!(obj instanceof CachedBitmap)) return false;
    	Bitmap bitmap = reference.get();
    	// Two entries are equal only while both point to the same live bitmap; once the bitmap is
    	// collected, an entry equals only itself.
    	return bitmap != null && bitmap == ((CachedBitmap) obj).reference.get();
    }
}
