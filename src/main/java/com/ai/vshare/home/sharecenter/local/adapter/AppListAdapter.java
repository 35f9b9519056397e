/*
 * Renders each AppBean as a list row with its name, icon and a line of size plus version, and
 * wires taps according to the controller's item count. Beans arrive through the inherited
 * setItems. Each bind reads the checked state again from TransferManager3's queue, so a reused row
 * shows the current selection. When controller.getItemCount() is 1, the row shows a checkbox and a
 * tap toggles the selection through onSelectChanged. Otherwise the checkbox is hidden and a tap
 * passes the bean to controller.onItemClicked.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.AppBean;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ViewHolder;

public final class AppListAdapter extends BaseFileAdapter<AppBean> {

    public AppListAdapter(Context context, LoadListener controller) {
        super(context, controller);
    }

    /**
     * A position below zero or at or past the end gives null rather than throwing.
     */
    @Override
    public final Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView may be a reused row, so every view property below is set on both branches of
        // each condition; otherwise a value from an earlier item would carry over.
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout
                .swof_listview_item_app);
        final AppBean item = items.get(position);
        viewHolder.setText(R.id.swof_app_name, item.nameKey);

        ImageView imageView = (ImageView) viewHolder.findView(R.id.swof_app_img);
        FileIconLoader.show(imageView, item, null, false);

        TextView sizeView = (TextView) viewHolder.findView(R.id.swof_app_size_and_ver);
        // The two trailing spaces separate the size from the version text that is inserted after
        // it.
        String size = item.fileSizeText + "  ";
        SpannableStringBuilder spanTxt;
        String versionName = item.versionName;
        // The span covers only the prefixed version text. Because the span is exclusive at both
        // ends, inserting the size at index 0 afterwards moves the span along. For example, a size
        // of "2.1 MB  " (8 characters) and a 6-character prefixed version give a 14-character line
        // whose last 6 characters are purple.
        if (!TextUtils.isEmpty(versionName)) {
            versionName = context.getResources().getString(R.string.swof_v) + versionName;
            spanTxt = new SpannableStringBuilder(versionName);
            int color = context.getResources().getColor(R.color.theme_purple);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spanTxt.setSpan(foregroundColorSpan, 0, versionName.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            spanTxt.insert(0, size);
        } else {
            spanTxt = new SpannableStringBuilder(size);
        }

        sizeView.setText(spanTxt);

        final SelectView check = (SelectView) viewHolder.findView(R.id.swof_app_check);
        // The flag is taken from the transfer queue rather than from the bean, so a selection made
        // elsewhere shows up on the next bind.
        item.isChecked = TransferManager3.getInstance().containsQueued(item.getHashCode());
        check.setSelectState(item.isChecked);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // A count of exactly 1 puts rows into selection mode: the wider margin leaves room for the
        // visible checkbox, and a row tap toggles the bean instead of opening it.
        if (controller.getItemCount() == 1) {
            params.leftMargin = CommonUtils.dpToPx(50);

            check.setVisibility(View.VISIBLE);
            // click on item toggles the check
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == null) {
                        return;
                    }
                    // The bean's flag is flipped first so that onSelectChanged receives the new
                    // state.
                    item.isChecked = !item.isChecked;
                    onSelectChanged(check, item.isChecked, item);
                }
            });

            // Clearing the listener removes a long-click handler left on a reused row by the other
            // branch.
            viewHolder.itemView.setOnLongClickListener(null);
        } else {
            params.leftMargin = CommonUtils.dpToPx(15);

            check.setVisibility(View.GONE);
            // click on item
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onItemClicked(item);
                }
            });

            // Returning true consumes the long press, so nothing further happens for it.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        // The icon has its own listener, which takes the tap before the row does, so tapping the
        // icon opens the item even in selection mode.
        View icon = viewHolder.findView(R.id.swof_app_img);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onItemClicked(item);
            }
        });

        View itemView = viewHolder.itemView;
        // A background is set only when the view has none, so a reused row keeps the one it
        // already has.
        if (itemView.getBackground() == null) {
            itemView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        }
        setTitleColor(viewHolder, R.id.swof_app_name, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        setTitleColor(viewHolder, R.id.swof_app_size_and_ver, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));

        return itemView;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

}
