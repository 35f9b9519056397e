/*
 * Holds the shared item list and the selection handling for the share-center list adapters;
 * subclasses build the row views. Items enter through setItems, which matches each bean's
 * isChecked to TransferManager3's queue, calls controller.onLoadFinished and then refreshes the
 * list. Select-all, delete and the all-selected check are delegated to TransferManager3, and
 * checkbox changes on rows reach the controller through onSelectChanged.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.widget.SelectView;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFileAdapter<T extends TransportBean> extends BaseAdapter {
    protected Context context;
    /**
     * setItems refills this list in place, so getItems hands out the live list rather than a copy.
     */
    protected List<T> items = new ArrayList<>();
    public LoadListener controller;

    public BaseFileAdapter(Context context, LoadListener controller) {
        this.context = context;
        this.controller = controller;
    }

    public void addItems(List<TransportBean> files) {
        for (TransportBean item : files) {
            CommonUtils.removeMatchingItem(items, item);
        }
        // The copy is needed because setItems clears items before adding the list; passing items
        // itself would leave it empty.
        ArrayList<T> list = new ArrayList<>();
        list.addAll(items);
        setItems(list);
    }

    public final int itemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<T> list) {
        items.clear();

        // update checked state
        for (T item : list) {
            // A null bean is skipped here but is still added to items below.
            if (item != null) {
                item.isChecked = TransferManager3.getInstance().containsQueued(item.getHashCode());
            }
        }

        items.addAll(list);
        controller.onLoadFinished();
        notifyDataSetChanged();
    }

    public final void onSelectChanged(SelectView view, boolean checked, TransportBean model) {
        controller.onItemSelected(view, checked, model);
    }

    public void updateSelectStates(boolean force) {
        for (T item : items) {
            // Only beans with a non-null filePath are matched again to the queue; the others keep
            // their current flag.
            if (item.filePath != null) {
                item.isChecked = TransferManager3.getInstance().containsQueued(item.getHashCode());
            }
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void selectAll() {
        TransferManager3.getInstance().addFileEntries(items, true);
    }

    public void deleteSelected() {
        TransferManager3.getInstance().removeFileEntries(items);
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // An empty list counts as not all selected.
        if (items.size() == 0) {
            return false;
        }
        for (T item : items) {
            if (!TransferManager3.getInstance().containsQueued(item.getHashCode())) {
                return false;
            }
        }
        return true;
    }

    protected static void setTitleColor(ViewHolder holder, int titleId, int titleColor) {
        TextView titleView = (TextView) holder.findView(titleId);
        titleView.setTextColor(titleColor);
    }
}
