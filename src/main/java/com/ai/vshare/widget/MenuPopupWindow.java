/*
 * Builds a focusable popup menu as a vertical list of centered text entries on a rounded gray
 * background. Entries appear in the order addItem is called, each carrying its own click listener
 * and integer tag.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

public final class MenuPopupWindow extends PopupWindow {
    private LinearLayout container;
    private Context context;
    private Window window;

    public MenuPopupWindow(Context c, Window ww) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        context = c;
        window = ww;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundDrawable(CommonUtils.createRoundRectDrawable(
                CommonUtils.dpToPx(5), c.getResources().getColor(R.color.gray_666666)));
        setContentView(container);
        // With outside touches enabled and focus taken, a tap outside or the back key closes the
        // popup; an empty BitmapDrawable serves as its background.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Appends a menu entry, separated from the previous one by a thin divider.
     *
     * @param name text of the entry
     * @param tag  value stored as the entry's view tag
     * @param l    click listener of the entry
     */
    public final void addItem(String name, int tag, View.OnClickListener l) {
        // A divider is added only when an entry already exists, so the first entry has none and
        // each later one is separated from its predecessor; width -1 means match parent, and the
        // height is one pixel.
        if (container.getChildCount() > 0) {
            View v = new View(context);
            v.setBackgroundColor(context.getResources().getColor(R.color.black_444444));
            container.addView(v, -1, 1);
        }

        TextView item = new TextView(context);
        item.setGravity(Gravity.CENTER);
        item.setText(name);
        item.setTextColor(context.getResources().getColor(R.color.white_color));
        item.setTag(tag);
        item.setCompoundDrawablePadding(CommonUtils.dpToPx(5));
        item.setOnClickListener(l);
        // Each entry is 50dp tall and wraps its text, but is at least 100dp wide with 40dp padding
        // on each side.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(50));
        params.gravity = Gravity.CENTER;
        item.setMinWidth(CommonUtils.dpToPx(100));
        item.setPadding(CommonUtils.dpToPx(40), 0, CommonUtils.dpToPx(40), 0);
        container.addView(item, params);
    }
}
