/*
 * Applies the default skin to category-title layouts, taking colors and drawables from the
 * SkinResources singleton. applyThemeToGroup expects each child to contain a cate_title view and
 * the group to contain item1_title and item2_title. applyThemeToTextGroup expects every child to
 * be a TextView. applyColorFilter tints a single drawable and is used on its own.
 */
package com.ai.vshare.skin;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.share.aio.R;

public final class SkinViews {
    public static void applyColorFilter(Drawable drawable, int i) {
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha shape and replaces its color with i.
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(i, PorterDuff.Mode.SRC_IN);
            // mutate gives the drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate();
            drawable.setColorFilter(porterDuffColorFilter);
        }
    }

    public static void applyThemeToGroup(ViewGroup viewGroup) {
        viewGroup.setBackgroundColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_background_gray));
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            childAt.setBackgroundDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable.skin_default_bg_category_title_item));
            // Every child must contain a cate_title view; a child without one gives null here.
            TextView textView = (TextView) childAt.findViewById(R.id.cate_title);
            textView.setTextColor(SkinResources.SkinHolder.getInstance().getTitleColorStateList());
        }
        // item1_title and item2_title are looked up across the whole group after the loop, so they
        // get the state list even if they sit inside a child that the loop already styled.
        TextView textView2 = (TextView) viewGroup.findViewById(R.id.item1_title);
        textView2.setTextColor(SkinResources.SkinHolder.getInstance().getTitleColorStateList());
        TextView textView3 = (TextView) viewGroup.findViewById(R.id.item2_title);
        textView3.setTextColor(SkinResources.SkinHolder.getInstance().getTitleColorStateList());
    }

    public static void applyThemeToTextGroup(ViewGroup viewGroup) {
        viewGroup.setBackgroundColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_background_gray));
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            // The cast requires every direct child of this group to be a TextView.
            TextView textView = (TextView) viewGroup.getChildAt(i);
            textView.setBackgroundDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable.skin_default_bg_category_title_item));
            textView.setTextColor(SkinResources.SkinHolder.getInstance().getTitleColorStateList());
        }
    }
}
