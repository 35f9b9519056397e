/*
 * Shows a list of TransportBean entries as rows, each with an icon, a name, a size and a select
 * mark, and ties row selection to the TransferManager3 queue. setItems2 swaps in new data,
 * updateSelectStates resets each check flag from that queue, and getView builds rows whose
 * handlers depend on whether the check listener reports editing mode. In editing mode a tap
 * toggles queue membership. Otherwise taps and long presses go to the check listener, and a long
 * press also passes the last touch X.
 */
package com.ai.vshare.function.filemanager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ai.vshare.home.share.contract.ShareContract;
import com.ai.vshare.home.share.views.adapter.ShareListAdapter;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.ViewHolder;

import java.util.Collections;
import java.util.List;

public final class FileListAdapter extends ShareListAdapter<TransportBean> {

    /**
     * Context used to inflate or reuse row views through ViewHolder.get.
     */
    protected Context context2;

    /**
     * Tab number fixed at construction; getView reads it to pick the row layout.
     */
    private int viewType;

    public FileListAdapter(Context ctx, ShareContract.SharePresenter presenter, int tab) {
        super(ctx, presenter);
        context2 = ctx;
        viewType = tab;
    }

    /**
     * 更新列表数据
     *
     * @param items 列表数据
     */
    public void setItems2(List<TransportBean> items) {
        // Nulls are removed from the caller's list in place before copying, so the passed list is
        // changed and no null row reaches getView.
        items.removeAll(Collections.singleton(null));
        this.items.clear();
        this.items.addAll(items);
        // 处理特殊状态
        updateSelectStates();
        // Called after the check flags are synced, so redrawn rows show the current selection.
        notifyDataSetChanged();
    }

    /**
     * 更新多选状态
     */
    public void updateSelectStates() {
        // Each flag is recomputed from whether the TransferManager3 queue holds the bean's hash
        // code, so selections made before a reload stay marked.
        for (TransportBean bean : this.items) {
            bean.isChecked = TransferManager3.getInstance().containsQueued(bean.getHashCode());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when setItems2 reorders the
        // data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int resId = R.layout.file_list_item;
        // For example, tab 3 or 5 uses the video row layout, and any other tab, such as 2 or 4,
        // keeps file_list_item; both layouts must contain the view ids looked up below.
        switch (viewType) {
            case 3:
            case 5:
                resId = R.layout.swof_item_list_file_manager_video;
                break;
        }
        ViewHolder holder = ViewHolder.get(context2, convertView, parent, resId);
        final TransportBean item = items.get(position);
        ImageView iv = (ImageView) holder.findView(R.id.file_item_img);
        FileIconLoader.show(iv, item, null, false);
        holder.setText(R.id.file_name, item.nameKey);
        holder.setText(R.id.file_size, item.getDisplaySize());
        final SelectView selectView = (SelectView) holder.findView(R.id.file_item_check);
        selectView.setSelectState(item.isChecked);
        selectView.setVisibility(checkListener.isEditing() ? View.VISIBLE : View.GONE);
        final View itemView = holder.itemView;
        if (checkListener.isEditing()) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and the TransferManager3 queue are changed together, keeping the
                    // state that updateSelectStates reads back consistent.
                    item.isChecked = !item.isChecked;
                    if (item.isChecked) {
                        TransferManager3.getInstance().addFileEntry(item);
                    } else {
                        TransferManager3.getInstance().removeFileEntry(item);
                    }
                    selectView.setSelectState(item.isChecked);
                }
            });
            // A recycled row may still carry a preview long-click handler from non-editing mode,
            // so it is cleared here.
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch listener only records X; returning false lets the click and
                    // long-click handlers still fire.
                    touchX = event.getX();
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkListener.onItemClick(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (item != null) {
                        // The preview receives the X of the latest touch; returning true consumes
                        // the long press so no click follows it.
                        checkListener.onItemPreview(item, FileListAdapter.this, itemView, touchX);
                    } else {
                        return false;
                    }
                    return true;
                }
            });
        }
        return holder.itemView;
    }

    /**
     * All rows share this one field, which holds the X of the most recent touch on any row,
     * measured within that row.
     */
    float touchX;
}
