/*
 * Shows the categories as a grid of rows holding four cells each, inside a vertical container. The
 * first refresh inflates and binds every cell. bindItem stores the cell's count, name, icon and
 * red-dot views in four lists in item order. Later refreshes use those lists to reapply skin
 * colors and update counts and red dots without building views again.
 */
package com.ai.vshare.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.skin.SkinViews;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public final class GridCategoryLayout extends CategoryLayout {
    /**
     * The four view lists are filled together in bindItem, so index i in each refers to item i.
     */
    private List<TextView> countViews = new ArrayList();
    private List<TextView> nameViews = new ArrayList();
    private List<ImageView> iconViews = new ArrayList();
    private List<ImageView> redDotViews = new ArrayList();

    public GridCategoryLayout(Context context_) {
        super(context_);
    }

    @Override
    protected final LinearLayout createContainer() {
        LinearLayout container = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; orientation 1 stacks the rows vertically.
        LayoutParams params = new LayoutParams(-1, -2);
        params.topMargin = CommonUtils.dpToPx(10.0f);
        params.bottomMargin = CommonUtils.dpToPx(10.0f);
        container.setLayoutParams(params);
        container.setOrientation(1);
        return container;
    }

    /**
     * Fills one inflated cell from the item and records its views for later refreshes; position is
     * the item's index in items.
     */
    private void bindItem(final CategoryItem item, View rowView, final int position) {
        rowView.setBackgroundDrawable(AppUtils.createItemClickDrawable());

        ImageView iconView = (ImageView) rowView.findViewById(R.id.file_category_icon_iv);
        TextView nameView = (TextView) rowView.findViewById(R.id.file_category_name_tv);
        TextView countView = (TextView) rowView.findViewById(R.id.file_category_count_tv);
        ImageView redDotView = (ImageView) rowView.findViewById(R.id.file_category_red_tips_iv);

        iconView.setImageDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(item.iconResId));
        nameView.setText(item.name);
        countView.setText(String.valueOf(item.count));
        // Both branches set the red-dot drawable; only the visibility depends on hasNew.
        if (item.hasNew) {
            redDotView.setVisibility(View.VISIBLE);
            redDotView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_reddot));
        } else {
            redDotView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_reddot));
            redDotView.setVisibility(View.GONE);
        }
        // The listener field is read when the click happens, so a listener set after binding still
        // receives clicks.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });

        // Cells are bound in item order, so these appends keep each list aligned with items.
        countViews.add(countView);
        nameViews.add(nameView);
        iconViews.add(iconView);
        redDotViews.add(redDotView);
        // Colors come from the current skin; the else branch of refresh repeats these three calls
        // when the skin changes.
        SkinViews.applyColorFilter(iconView.getDrawable(), SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        nameView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        countView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
    }

    @Override
    protected final void refresh() {
        // Rows are built only while the container is empty; after that the grid keeps its cells,
        // and refresh only recolors them and updates counts and dots.
        if (container.getChildCount() == 0) {
            // The row count is ceil(items / 4), for example 8 items give 2 rows, and 9 give 3 rows
            // with one filled cell in the last row.
            for (int i = 0; i < Math.ceil(items.size() / 4.0); i++) {
                int remainder = i;
                LinearLayout row = new LinearLayout(context);
                // 0 is horizontal, so the four cells sit side by side.
                row.setOrientation(0);
                LayoutParams rowParams = new LayoutParams(-1, -2);
                rowParams.leftMargin = CommonUtils.dpToPx(16.0f);
                rowParams.rightMargin = rowParams.leftMargin;
                // Only rows after the first get a top gap.
                if (remainder > 0) {
                    rowParams.topMargin = CommonUtils.dpToPx(8.0f);
                }
                row.setLayoutParams(rowParams);
                View item1 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.file_category_gridview_item, null, false);
                View item2 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.file_category_gridview_item, null, false);
                View item3 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.file_category_gridview_item, null, false);
                View item4 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.file_category_gridview_item, null, false);
                // Zero width with weight 1 splits the row evenly into four cells of 76dp height.
                LayoutParams itemParams = new LayoutParams(0, CommonUtils.dpToPx(76.0f));
                itemParams.weight = 1.0f;
                row.addView(item1, itemParams);
                row.addView(item2, itemParams);
                row.addView(item3, itemParams);
                row.addView(item4, itemParams);
                // The first cell always has an item, since row i exists only when i * 4 is less
                // than the item count.
                bindItem(items.get(remainder * 4), item1, remainder * 4);
                if ((remainder * 4) + 1 < items.size()) {
                    bindItem(items.get((remainder * 4) + 1), item2, (remainder * 4) + 1);
                } else {
                    // Empty cells are INVISIBLE, not GONE, so they keep their width and a partial
                    // last row lines up with the rows above.
                    item2.setVisibility(View.INVISIBLE);
                }
                if ((remainder * 4) + 2 < items.size()) {
                    bindItem(items.get((remainder * 4) + 2), item3, (remainder * 4) + 2);
                } else {
                    item3.setVisibility(View.INVISIBLE);
                }
                if ((remainder * 4) + 3 < items.size()) {
                    bindItem(items.get((remainder * 4) + 3), item4, (remainder * 4) + 3);
                } else {
                    item4.setVisibility(View.INVISIBLE);
                }
                container.addView(row);
            }
        } else {
            for (int i2 = 0; i2 < iconViews.size(); i2++) {
                SkinViews.applyColorFilter(iconViews.get(i2).getDrawable(), SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
                nameViews.get(i2).setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
                countViews.get(i2).setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
            }
        }
        // countViews holds one view per bound item, so index i3 reaches the same item it was bound
        // to.
        for (int i3 = 0; i3 < countViews.size(); i3++) {
            CategoryItem item = items.get(i3);
            if (item != null) {
                countViews.get(i3).setText(String.valueOf(item.count));
                redDotViews.get(i3).setVisibility(item.hasNew ? View.VISIBLE : View.GONE);
            }
        }
    }
}
