package com.uc.base.image;

import android.graphics.Bitmap;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * Bytes the bitmap's pixels take; 0 for null.
     */
    public static int getSize(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getByteCount();
    }
}
