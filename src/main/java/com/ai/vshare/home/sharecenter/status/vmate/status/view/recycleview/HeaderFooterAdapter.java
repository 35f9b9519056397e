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
		int start = this.items.size();
		this.items.clear();
		this.items.addAll(items);
		// Example: with 2 headers and 10 old items, start is 12. end is the new list size.
		start += headerViews.size();
		int end = items.size();
		a.a(start, end);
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
		footerViews.a(START_INDEX_FOOTER + footerViews.size(), footerView);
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
			return headerViews.c(position);
		} else if (isFooterPosition(position)) {
			return footerViews.c(position - headerViews.size() - getDataSize());
		}
		return super.getItemViewType(position - headerViews.size());
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Each header or footer view exists once, so it is wrapped as is. Any type not found in
		// either map is a normal item.
		if (headerViews.a(viewType) != null) {
			return ItemViewHolder.create(parent.getContext(), headerViews.a(viewType));
		} else if (footerViews.a(viewType) != null){
			return ItemViewHolder.create(parent.getContext(), footerViews.a(viewType));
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
	public final void a(RecyclerView recyclerView) {
		super.a(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// Only grid layouts are adjusted here. Header and footer types get gridManager.b spans;
		// other positions defer to the lookup that was already installed, or to 1 if there was
		// none.
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
			final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridManager.mSpanSizeLookup;
			gridManager.mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					int itemViewType = HeaderFooterAdapter.this.getItemViewType(position);
					if (headerViews.a(itemViewType) != null) {
						return gridManager.b;
					} else if (footerViews.a(itemViewType) != null) {
						return gridManager.b;
					} else if (spanSizeLookup != null) {
						return spanSizeLookup.getSpanSize(position);
					}
					return 1;
				}
			};
			gridManager.a(gridManager.b);
		}
	}

	@Override
	public final void c(RecyclerView.ViewHolder holder) {
		super.c(holder);
		int position = holder.e();
		// In a staggered grid, header and footer views are marked full span so they stretch across
		// every column.
		if (isHeaderPosition(position) || isFooterPosition(position)) {
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
				StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
				p.mFullSpan = true;
			}
		}
	}
}
