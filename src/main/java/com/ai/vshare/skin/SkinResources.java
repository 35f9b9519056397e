/*
 * A singleton that reads colors, drawables and the category-title color state list from the
 * application context's resources. The instance is created when SkinHolder is first loaded, so
 * AppContext.appContext must already be set before the first getInstance call.
 */
package com.ai.vshare.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.share.aio.R;
import com.dorrorex.util.AppContext;

public final class SkinResources {
    private int lastAccess = 0;
    /**
     * The application context lives as long as the process, so this long-lived singleton holds no
     * shorter-lived context.
     */
    private Context context = AppContext.appContext.getApplicationContext();

    private SkinResources() {
    }

    public static final class SkinHolder {
        private static SkinResources instance = new SkinResources();

        public static SkinResources getInstance() {
            return instance;
        }
    }

    public final int getColor2(int i) {
        this.lastAccess = 0;
        return this.context.getResources().getColor(i);
    }

    public final Drawable getDrawable2(int i) {
        this.lastAccess = 0;
        return this.context.getResources().getDrawable(i);
    }

    public final ColorStateList getTitleColorStateList() {
        this.lastAccess = 0;
        return this.context.getResources().getColorStateList(R.color.skin_default_color_category_title_item);
    }
}
