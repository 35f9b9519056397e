/*
 * On KitKat and later, records the left, top and right system-window insets and zeroes them in
 * place before the frame layout consumes them. Only the bottom inset, such as a soft keyboard's,
 * then becomes padding.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixInputBugFrameLayout extends FrameLayout {

    private int[] insetValues = new int[4];

    public FixInputBugFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 记录并清除左、上、右方向的inset，只保留底部inset。
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            insetValues[0] = insets.left;
            insetValues[1] = insets.top;
            insetValues[2] = insets.right;
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }
}
