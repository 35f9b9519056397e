/*
 * Shows a list of video items, each row with a name, a duration built from modifyTime, a size
 * text, an icon and a check box. getView binds one row per call. When controller.getItemCount()
 * returns 1 it switches to selection mode, where a row click toggles the check and reports it
 * through controller.onItemSelected; otherwise a row click opens the item through onItemClicked.
 * getItem and getItemId subtract the ListView's header views from the position, while getCount and
 * getView index items directly.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ai.vshare.contract.ItemListProvider;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.skin.SkinResources.SkinHolder;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ViewHolder;

import java.util.List;

public final class VideoListAdapter extends BaseFileAdapter<TransportBean> implements ItemListProvider {
    private ListView listView;

    private Activity activity;
    /**
     * Left margin the size text has in the layout, captured from the first row bound; -1 means not
     * captured yet.
     */
    private int originalLeftMargin = -1;

    public VideoListAdapter(Activity activity, LoadListener listener, ListView listView) {
        super(activity, listener);

        this.listView = listView;
        this.activity = activity;
    }

    @Override
    public final long getItemId(int position) {
        // Positions are shifted back by the number of header views, so a header row gets a
        // negative id.
        return position - listView.getHeaderViewsCount();
    }

    @Override
    public final Object getItem(int position) {
        int correctPosition = position - listView.getHeaderViewsCount();
        // Positions that fall on a header view or past the end give null.
        if (correctPosition < 0 || correctPosition >= items.size()) {
            return null;
        }

        return items.get(correctPosition);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(this.context, convertView, parent, R.layout.swof_listview_item_video);

        final TransportBean item = this.items.get(position);
        holder.setText(R.id.video_name_tv, item.ownerName);
        // modifyTime is the value this row shows as the video's duration.
        holder.setText(R.id.video_total_time_tv, FileUtils.formatDuration(item.modifyTime));

        View videoSizeTextView = holder.findView(R.id.video_size_tv);
        View videoTotalTimeTextView = holder.findView(R.id.video_total_time_tv);

        if (videoTotalTimeTextView != null && videoSizeTextView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoSizeTextView.getLayoutParams();

            if (originalLeftMargin == -1) {
                originalLeftMargin = lp.leftMargin;
            }

            // With no duration, the duration text is hidden and the size text takes over its left
            // margin so it sits where the duration was. When a duration is present, the saved
            // margin is put back, which matters because recycled rows keep the margin of their
            // previous item.
            if (item.modifyTime == 0L) {
                if (null != lp) {
                    lp.leftMargin = ((RelativeLayout.LayoutParams) videoTotalTimeTextView.getLayoutParams()).leftMargin;
                }

                videoTotalTimeTextView.setVisibility(View.GONE);

            } else {
                if (null != lp && originalLeftMargin != -1) {
                    lp.leftMargin = originalLeftMargin;
                }

                videoTotalTimeTextView.setVisibility(View.VISIBLE);
            }
        }

        holder.setText(R.id.video_size_tv, item.fileSizeText);

        ImageView iconView = (ImageView) holder.findView(R.id.file_item_img);
        FileIconLoader.show(iconView, item, null, false);

        final SelectView checkView = (SelectView) holder.findView(R.id.file_item_check);
        checkView.setSelectState(item.isChecked);

        View imgContainer = holder.findView(R.id.img_container);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgContainer.getLayoutParams();

        // Selection mode: the image block moves 50dp right for the check area, and the whole row
        // toggles the item.
        if (controller.getItemCount() == 1) {
            lp.leftMargin = CommonUtils.dpToPx(50.0f);
            holder.findView(R.id.video_check_area).setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == item) {
                        return;
                    }

                    item.isChecked = !item.isChecked;
                    controller.onItemSelected(checkView, item.isChecked, item);
                }
            });
            holder.itemView.setOnLongClickListener(null);

        } else {
            // Normal mode: the row opens the item, and a long press is consumed with no action.
            lp.leftMargin = CommonUtils.dpToPx(15.0f);
            holder.findView(R.id.video_check_area).setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onItemClicked(item);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    return true;
                }
            });
        }

        // The icon always opens the item, in selection mode too.
        holder.findView(R.id.file_item_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onItemClicked(item);
            }
        });

        // The click highlight background is set only when the row view has none, so recycled rows
        // keep theirs.
        if (null == holder.itemView.getBackground()) {
            holder.itemView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        }

        int color = SkinHolder.getInstance().getColor2(R.color.skin_default_gray);
        setTitleColor(holder, R.id.video_name_tv, color);

        color = SkinHolder.getInstance().getColor2(R.color.skin_default_gray25);
        setTitleColor(holder, R.id.video_size_tv, color);
        setTitleColor(holder, R.id.video_total_time_tv, color);

        return holder.itemView;
    }

    @Override
    public final List<TransportBean> getItems() {
        return super.getItems();
    }
}
