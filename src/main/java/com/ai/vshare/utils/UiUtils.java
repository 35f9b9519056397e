package com.ai.vshare.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class UiUtils {
    private UiUtils() {
    }

    /**
     * List selector: light grey while pressed, clear otherwise.
     */
    public static Drawable getListSelector() {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#1F000000")));
        selector.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return selector;
    }
}
