/*
 * A vertical, centred widget with an icon over a count. A square ImageView sized from a dimension
 * resource sits above a wrap-content text label, padded 10 dp at the sides and 7 dp top and
 * bottom. Callers set the icon, and either a number, which is formatted through ViewUtils, or free
 * text.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.status.vmate.status.share.ViewUtils;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

public final class IconCountView extends LinearLayout {
    /**
     * Holds the last value given to setCount; setText changes the label without touching it, so
     * getCount may not match what is shown.
     */
    private int count;
    private ImageView iconView;
    private TextView countView;

    public IconCountView(Context context) {
        super(context);
        Context ctx = getContext();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = CommonUtils.dpToPx(10.0f);
        int vPadding = CommonUtils.dpToPx(7.0f);
        setPadding(padding, vPadding, padding, vPadding);

        // getDimension returns a float in pixels; the cast truncates it to whole pixels for both
        // sides of the icon.
        int iconSize = (int) getResources().getDimension(R.dimen.wa_status_play_detail_icon_size);
        iconView = new ImageView(ctx);
        addView(iconView, new ViewGroup.LayoutParams(iconSize, iconSize));
        countView = ViewUtils.createTextView(ctx);
        addView(countView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void setCount(int count) {
        this.count = count;
        countView.setText(ViewUtils.formatCount(count));
    }

    public final void setText(String text) {
        countView.setText(text);
    }

    public final int getCount() {
        return count;
    }

    public final void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }
}
