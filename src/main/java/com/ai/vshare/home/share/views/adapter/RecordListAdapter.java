/*
 * Adapts a list of ProgressBean transfer records, binding icon, name, size, an optional duration
 * and a status area that depends on the record's state. It also tracks a select mode with per-item
 * check flags. Checked state here lives in the beans: toggleItem flips it, notifies the optional
 * selectListener and redraws, and exitSelectMode clears every flag.
 */
package com.ai.vshare.home.share.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.share.contract.ShareContract.SharePresenter;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.BaseSelectView;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ViewHolder;

public final class RecordListAdapter extends ShareListAdapter<ProgressBean> {
    /**
     * When true, each row shows its select button container; cleared by exitSelectMode.
     */
    public boolean selectMode = false;
    /**
     * Optional; toggleItem skips the callback when it is null.
     */
    public BaseSelectView.ItemCallback selectListener;
    private ListView listView;

    public RecordListAdapter(Context context, SharePresenter checkListener, ListView listView) {
        super(context, checkListener);
        this.listView = listView;
    }

    public final void exitSelectMode() {
        selectMode = false;
        for (ProgressBean entry : items) {
            entry.isChecked = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are offset by the header count, so with two headers position 2 gets id 0 and the
        // headers get negative ids.
        return position - listView.getHeaderViewsCount();
    }

    @Override
    public final Object getItem(int index) {
        // Same header offset as the ids; positions that fall on headers or past the end return
        // null.
        index -= listView.getHeaderViewsCount();
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }

        return null;
    }

    @Override
    public final int getCount() {
        return items.size();
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = ViewHolder.get(context, convertView, parent,
                R.layout.swof_listview_item_record);
        final ProgressBean item = items.get(position);
        final ImageView iconView = (ImageView) holder
                .findView(R.id.record_item_icon);

        // Active records use a fixed icon chosen by fileType, with ic_unknown for any other type;
        // the rest load a file icon.
        if (item.isActive()) {
            int iconRes;
            switch (item.fileType) {
                case 9:
                    iconRes = R.drawable.icon_backup_contacts;
                    break;
                case 10:
                    iconRes = R.drawable.icon_call_log;
                    break;
                case 11:
                    iconRes = R.drawable.icon_sms;
                    break;
                case 13:
                    iconRes = R.drawable.icon_phone_clone_settings;
                    break;
                default:
                    iconRes = R.drawable.ic_unknown;
                    break;
            }
            iconView.setImageResource(iconRes);
        } else {
            FileIconLoader.show(iconView, item, null, false);
        }

        TextView durationView = (TextView) holder
                .findView(R.id.record_item_duration);


        // Duration is shown only for state 0 records of fileType 1 or 2 with a positive
        // modifyTime, which is formatted as a duration.
        if (item.modifyTime > 0 && item.state == 0 && (item.fileType == 2 || item.fileType == 1)) {
            durationView.setText(FileUtils.formatDuration(item.modifyTime));
            durationView.setVisibility(View.VISIBLE);
        } else {
            durationView.setVisibility(View.GONE);
        }

        View selectButton = holder.findView(R.id.select_button_container);
        selectButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);

        holder.setText(R.id.record_item_file_name, item.nameKey);
        holder.setText(R.id.record_item_file_size, item.fileSizeText);

        final TextView speedView = (TextView) holder
                .findView(R.id.record_item_file_speed);
        final TextView progressView = (TextView) holder
                .findView(R.id.record_downloaded_progress);
        final TextView errorView = (TextView) holder.findView(R.id.record_item_error_msg);
        // Hidden up front because a recycled row may still show an error from a previous item;
        // only the branch below turns it back on.
        errorView.setVisibility(View.GONE);

        switch (item.state) {
            case 0:
            case 6:
            case 7:
            case 8:

                speedView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                // The not-found message needs all three: a missing file, a fileType other than 4,
                // and an inactive record.
                if (!item.exists && item.fileType != 4 && !item.isActive()) {
                    errorView.setText(context.getResources().getString(R.string.file_not_found));
                    errorView.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
            case 3:
                progressView.setVisibility(View.VISIBLE);
                // The speed line appears only when position is positive, formatted as a size
                // followed by the speed unit string.
                if (item.position > 0) {
                    speedView.setText(FileUtils.formatSize(item.position)
                            + context.getResources().getString(R.string.swof_speed_unit));
                    speedView.setVisibility(View.VISIBLE);
                } else {
                    speedView.setVisibility(View.GONE);
                }
                // The fraction is scaled and truncated, so progress 0.456 shows as 45%.
                progressView.setText(String.valueOf((int) (item
                        .progress * 100.0F)) + "%");
                progressView.setTextColor(context.getResources().getColor(R.color.swof_color_text_transfer));
                break;

            // Any state not listed above shows the same percentage in the fail colour and no
            // speed.
            default:
                progressView.setVisibility(View.VISIBLE);
                speedView.setVisibility(View.GONE);
                progressView.setText(String.valueOf((int) (item
                        .progress * 100.0F)) + "%");
                progressView.setTextColor(context.getResources().getColor(R.color.swof_color_text_fail));
                break;
        }

        ((SelectView) holder.findView(R.id.file_item_check))
                .setSelectState(item.isChecked);

        // Rebound on each bind so the tap toggles this position's item rather than one captured by
        // an earlier bind.
        holder.findView(R.id.select_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(item);
            }
        });

        return holder.itemView;
    }

    /**
     * Flips the flag, reports it, and redraws the whole list so the checkbox shows the new value.
     */
    public final void toggleItem(ProgressBean item) {
        item.isChecked = !item.isChecked;
        if (selectListener != null) {
            selectListener.onItemChanged(item);
        }

        notifyDataSetChanged();
    }
}
