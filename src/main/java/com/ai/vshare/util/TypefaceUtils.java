/*
 * Sets a typeface on a single TextView, or on the TextViews that are direct children of a
 * ViewGroup.
 */
package com.ai.vshare.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TypefaceUtils {
    public static void setTypefaceRecursive(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            // Only direct children are visited; TextViews inside nested ViewGroups keep their
            // typeface.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View childAt = ((ViewGroup) view).getChildAt(i);
                if (childAt instanceof TextView) {
                    ((TextView) childAt).setTypeface(typeface);
                }
            }
        }
    }
}
