package com.ai.vshare.home.sharecenter.status.vmate.status.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the status module, read once by Bootstrap.
 */
public final class LayoutConfig {
    public static float density = 1f;
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
