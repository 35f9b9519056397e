/*
 * Puts a plain view the height of the system status bar at the top of an activity's decor view,
 * but only when the window's status bar is translucent, so that a color can be painted behind the
 * status bar. The constructor decides translucency once and builds the view. setTintColor and show
 * then act on that view, and do nothing when the window isn't translucent.
 */
package com.dorrorex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public final class StatusBarTint {

    private final StatusBarConfig config;
    /**
     * Decided once in the constructor. When false, tintView stays null, so every use of tintView
     * is guarded by this flag.
     */
    private boolean translucent;
    private View tintView;
    private boolean shown;

    /**
     * Init tint view.
     *
     * @param activity The activity.
     */
    @TargetApi(19)
    public StatusBarTint(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        if (Build.VERSION.SDK_INT >= 19) {
            // Only index 0, the translucent status attribute, is read. A window whose theme does
            // not set it counts as not translucent unless the flag check below matches.
            TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation});
            try {
                translucent = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }

            WindowManager.LayoutParams attributes = window.getAttributes();
            // A translucent status flag set on the window itself also counts, even if the theme
            // does not declare it.
            if ((attributes.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                translucent = true;
            }
        }

        config = new StatusBarConfig(activity);

        if (translucent) {
            tintView = new View(activity);

            // The height is 0 when the framework dimension could not be found, which leaves the
            // view with no visible area.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config
                    .statusBarHeight);
            params.gravity = Gravity.TOP;
            tintView.setLayoutParams(params);

            tintView.setBackgroundColor(0x99000000);
            // Stays hidden until show() is called, even after a tint color is set.
            tintView.setVisibility(View.GONE);

            decorViewGroup.addView(tintView);
        }
    }

    /**
     * Set tint color.
     *
     * @param color The color to show.
     */
    public final void setTintColor(int color) {
        if (translucent) {
            tintView.setBackgroundColor(color);
        }
    }

    public final void show() {
        shown = true;
        if (translucent) {
            tintView.setVisibility(View.VISIBLE);
        }
    }

    public static final class StatusBarConfig {
        final int statusBarHeight;

        private StatusBarConfig(Activity activity) {
            Resources res = activity.getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }
    }
}
