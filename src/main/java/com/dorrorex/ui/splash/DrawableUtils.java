package com.dorrorex.ui.splash;

import android.graphics.drawable.Drawable;

/**
 * Gives a drawable its intrinsic size as bounds at the origin, so that callers can read
 * getBounds() and draw it after translating the canvas.
 */
public final class DrawableUtils {

    public static Drawable prepareDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
