/*
 * Base adapter holding a list of TransportBean subclasses and the presenter. Its shared operations
 * replace, remove and refresh items and select or deselect all of them through the
 * TransferManager3 queue by hash code.
 */
package com.ai.vshare.home.share.views.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ai.vshare.contract.ItemListProvider;
import com.ai.vshare.home.share.contract.ShareContract.SharePresenter;
import com.ai.vshare.util.AppUtils;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.transport.TransferManager3;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ShareListAdapter<T extends TransportBean> extends BaseAdapter implements
		ItemListProvider {
	/**
	 * Copy-on-write, so the loops here iterate a snapshot and do not throw if the list changes
	 * meanwhile.
	 */
	protected List<T> items = new CopyOnWriteArrayList<>();
	protected Context context;
	public SharePresenter checkListener;

	public ShareListAdapter(Context context, SharePresenter listener) {
		this.context = context;
		checkListener = listener;
	}

	public final void removeItem(TransportBean item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	public final void addItems(List<TransportBean> entries) {
		for (TransportBean entry : entries) {
			AppUtils.removeItem(items, entry);
		}

		notifyDataSetChanged();
	}

	/**
	 * Strips nulls from the caller's own list, replaces the contents and syncs each checked flag
	 * from the queue. It then redraws and asks the presenter to clear its selection.
	 */
	public final void setItems(List<T> entries) {
		entries.removeAll(Collections.singleton(null));
		items.clear();
		items.addAll(entries);
		for (T i : items) {
			if (i != null) {
				i.isChecked = TransferManager3.getInstance().containsQueued(i.getHashCode());
			}
		}
		notifyDataSetChanged();
		checkListener.clearSelection();
	}

	public final void refreshStates() {
		for (T entry : items) {
			// Entries without a path keep their current flag.
			if (entry.filePath != null) {
				entry.isChecked = TransferManager3.getInstance().containsQueued(entry.getHashCode());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public final List<T> getItems() {
		return items;
	}

	public boolean isAllSelected() {
		if(items.size() == 0){
			return false;
		}
		for (T entry : items) {
			// folders are not counted
			if(entry.fileType == 4){
				continue;
			}
			if (!TransferManager3.getInstance().containsQueued(entry.getHashCode())) {
				return false;
			}
		}

		return true;
	}

	public void selectAll() {
		// Queues every item, folders included, passing true as the flag; rows reread the queue
		// when redrawn.
		TransferManager3.getInstance().addFileEntries(items, true);
		notifyDataSetChanged();
	}

	public void unselectAll() {
		TransferManager3.getInstance().removeFileEntries(items);
		notifyDataSetChanged();
	}
}
