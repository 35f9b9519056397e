package com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds header and footer feature to RecyclerView.
 *
 * @param <T> type of item.
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Footer view type keys start here, above header keys and above the default item type of 0.
	 * Each footer takes the next key in the order it was added.
	 */
	private static final int START_INDEX_FOOTER = 200000;

	protected SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
	protected SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

	protected List<T> items = new ArrayList<>();

	/**
	 * Replaces all elements and notifies the range after the previous ones.
	 * @param items to replace all elements.
	 */
	public final void updateItems(List<T> items) {
		int oldSize = this.items.size();
		this.items.clear();
		this.items.addAll(items);
		// Example: with 2 headers, 10 old items and 15 new ones, the 5 rows from 12 are inserted.
		int start = oldSize + headerViews.size();
		notifyItemRangeInserted(start, this.items.size() - oldSize);
	}

	/**
	 * Replaces elements in given order.
	 * @param items to replace all elements.
	 */
	public final void resetItems(List<T> items) {
		this.items.clear();
		if (items != null && !items.isEmpty()) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * @return list of all elements.
	 */
	public final List<T> getItems() {
		return items;
	}

	public interface OnItemClickListener<T> {
		void onItemClick(T t, int position);
	}

	protected OnItemClickListener<T> itemClickListener;

	/**
	 * Sets click listener for every items.
	 *
	 * @param listener to run same code when an item was clicked.
	 */
	public final void setOnItemClickListener(OnItemClickListener<T> listener) {
		this.itemClickListener = listener;
	}

	public final void addFooterView(View footerView) {
		// The first footer gets 200000, the second 200001, and so on.
		footerViews.put(START_INDEX_FOOTER + footerViews.size(), footerView);
	}

	private boolean isHeaderPosition(int position) {
		return position < headerViews.size();
	}

	private boolean isFooterPosition(int position) {
		return position >= headerViews.size() + getDataSize();
	}

	public final int getDataSize() {
		return items.size();
	}

	@Override
	public final int getItemViewType(int position) {
		if (isHeaderPosition(position)) {
			return headerViews.keyAt(position);
		} else if (isFooterPosition(position)) {
			return footerViews.keyAt(position - headerViews.size() - getDataSize());
		}
		return super.getItemViewType(position - headerViews.size());
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Each header or footer view exists once, so it is wrapped as is. Any type not found in
		// either map is a normal item.
		if (headerViews.get(viewType) != null) {
			return ItemViewHolder.create(parent.getContext(), headerViews.get(viewType));
		} else if (footerViews.get(viewType) != null){
			return ItemViewHolder.create(parent.getContext(), footerViews.get(viewType));
		}
		return createBaseHolder();
	}

	public abstract RecyclerView.ViewHolder createBaseHolder();

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isHeaderPosition(position)) {
			return;
		} else if (isFooterPosition(position)) {
			// no binding for footer view
			return;
		}
		// The item index is fixed at bind time but read at click time, so the list must still hold
		// that index when the click arrives. A listener set after binding reaches only items bound
		// afterwards.
		final int itemPosition = position - headerViews.size();
		if (itemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(items.get(itemPosition), itemPosition);
				}
			});
		}
		bindItem(holder, itemPosition);
	}

	public abstract void bindItem(RecyclerView.ViewHolder itemViewHolder, int itemPosition);

	@Override
	public final int getItemCount() {
		return headerViews.size() + getDataSize() + footerViews.size();
	}

	@Override
	public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// Only grid layouts are adjusted here. Header and footer types get all spans;
		// other positions defer to the lookup that was already installed, or to 1 if there was
		// none.
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
			final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridManager.getSpanSizeLookup();
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					int itemViewType = HeaderFooterAdapter.this.getItemViewType(position);
					if (headerViews.get(itemViewType) != null) {
						return gridManager.getSpanCount();
					} else if (footerViews.get(itemViewType) != null) {
						return gridManager.getSpanCount();
					} else if (spanSizeLookup != null) {
						return spanSizeLookup.getSpanSize(position);
					}
					return 1;
				}
			});
			gridManager.setSpanCount(gridManager.getSpanCount());
		}
	}

	@Override
	public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		int position = holder.getLayoutPosition();
		// In a staggered grid, header and footer views are marked full span so they stretch across
		// every column.
		if (isHeaderPosition(position) || isFooterPosition(position)) {
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
				StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
				p.setFullSpan(true);
			}
		}
	}
}
