/*
 * Binds video category rows and their child file rows into a list. rebuildFlatList flattens the
 * items into flatItems, with each category followed by its children, and records categories that
 * have children in folders. buildFileView fills one row for a position from getItemAt. How the row
 * behaves depends on controller.getItemCount(). A count of 1 puts rows in check mode, where a tap
 * toggles selection. Any other count makes a tap open the item. defaultLeftMargin is shared by all
 * rows, so a row that moved its size label can later put it back.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.bean.VideoCategoryBean;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ViewHolder;

import java.util.Iterator;

public final class VideoAdapter extends CategoryFileAdapter<VideoCategoryBean> {

    /**
     * Left margin of the size label as first read from a row layout; -1 means it has not been
     * captured yet.
     */
    private int defaultLeftMargin = -1;

    @Override
    protected final void setIcon(ImageView imageView, VideoCategoryBean transportBean) {
        FileIconLoader.show(imageView, transportBean, null, false);
    }

    public VideoAdapter(Context context, LoadListener loadListener, ListView listView) {
        super(context, loadListener, listView);
    }

    @Override
    protected final ViewHolder buildFileView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder = ViewHolder.get(this.context, view, viewGroup, R.layout.swof_listview_item_video);
        final TransportBean transportBean = getItemAt(i);
        viewHolder.setText(R.id.video_name_tv, transportBean.ownerName);
        // modifyTime is shown as a duration; a value of 0 hides the duration label below.
        viewHolder.setText(R.id.video_total_time_tv, FileUtils.formatDuration(transportBean.modifyTime));
        final View findView = viewHolder.findView(R.id.video_size_tv);
        View findView2 = viewHolder.findView(R.id.video_total_time_tv);
        // Both branches set the margin and visibility because a passed-in view can still carry the
        // previous row's layout. With modifyTime 0, the size label takes over the hidden duration
        // label's left margin. Otherwise it returns to defaultLeftMargin.
        if (!(findView2 == null || findView == null)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findView.getLayoutParams();
            if (this.defaultLeftMargin == -1) {
                this.defaultLeftMargin = layoutParams.leftMargin;
            }
            if (transportBean.modifyTime == 0) {
                if (layoutParams != null) {
                    layoutParams.leftMargin = ((RelativeLayout.LayoutParams) findView2.getLayoutParams()).leftMargin;
                }
                findView2.setVisibility(View.GONE);
            } else {
                if (!(layoutParams == null || this.defaultLeftMargin == -1)) {
                    layoutParams.leftMargin = this.defaultLeftMargin;
                }
                findView2.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.setText(R.id.video_size_tv, transportBean.fileSizeText);
        final ImageView imageView = (ImageView) viewHolder.findView(R.id.file_item_img);
        FileIconLoader.show(imageView, transportBean, null, false);
        final SelectView selectView = (SelectView) viewHolder.findView(R.id.file_item_check);
        selectView.setSelectState(transportBean.isChecked);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) viewHolder.findView(R.id.img_container).getLayoutParams();
        // An item count of 1 is check mode. The thumbnail shifts to 50dp, the check area shows,
        // and tapping the row flips isChecked, pushes it to the children and reports the change.
        // Any other count uses a 15dp margin and hides the check area.
        if (this.controller.getItemCount() == 1) {
            layoutParams2.leftMargin = CommonUtils.dpToPx(50.0f);
            viewHolder.findView(R.id.video_check_area).setVisibility(View.VISIBLE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // XOR with true flips the flag, so repeated taps alternate between checked and
                    // unchecked.
                    transportBean.isChecked ^= true;
                    transportBean.updateChildrenChecked();
                    VideoAdapter.this.onSelectChanged(selectView, transportBean.isChecked, transportBean);
                }
            });
            // Clears any long-click handler left on a reused row.
            viewHolder.itemView.setOnLongClickListener(null);
        } else {
            layoutParams2.leftMargin = CommonUtils.dpToPx(15.0f);
            viewHolder.findView(R.id.video_check_area).setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (transportBean.isEnabled) {
                        VideoAdapter.this.controller.onItemClicked(transportBean);
                    }
                }
            });
            // Returning true consumes the long press, so it does nothing further in this mode.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    return true;
                }
            });
        }
        // The thumbnail opens an enabled item in both modes, even while a row tap only toggles
        // selection.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (transportBean.isEnabled) {
                    VideoAdapter.this.controller.onItemClicked(transportBean);
                }
            }
        });
        applyFileTheme(viewHolder);
        return viewHolder;
    }

    @Override
    protected final void rebuildFlatList() {
        // Both lists are cleared first so a rebuild never keeps stale rows. Example: items [A with
        // children a1, a2; B with null children] give flatItems [A, a1, a2, B] and folders [A].
        this.folders.clear();
        this.flatItems.clear();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            VideoCategoryBean videoCategoryBean = (VideoCategoryBean) it.next();
            this.flatItems.add(videoCategoryBean);
            if (videoCategoryBean.children != null) {
                this.folders.add(videoCategoryBean);
                Iterator it2 = videoCategoryBean.children.iterator();
                while (it2.hasNext()) {
                    this.flatItems.add((TransportBean) it2.next());
                }
            }
        }
    }

    @Override
    protected final void applyFileTheme(ViewHolder viewHolder) {
        // A gray background is applied only when the row has none, so an existing background is
        // kept.
        if (!(viewHolder.itemView.getBackground() != null)) {
            AppUtils.setGrayBackground(viewHolder.itemView);
        }
        // The name uses the default gray, while the size and duration labels share the lighter
        // gray25 shade.
        setTitleColor(viewHolder, R.id.video_name_tv, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        int color2 = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25);
        setTitleColor(viewHolder, R.id.video_size_tv, color2);
        setTitleColor(viewHolder, R.id.video_total_time_tv, color2);
    }
}
