/*
 * Extends RecyclerView to turn scroll events into higher-level callbacks and to remember the
 * visible position range. One listener, installed by setOnScrollCallback, forwards scroll state
 * changes and scroll direction. It then reads the first and last visible adapter positions from
 * the attached grid, linear or staggered layout manager and stores them in fields that the getters
 * read. It compares those positions with the adapter's item count to report reaching the top,
 * nearing the end, and needing more data.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewWithHeaderAndFooter extends RecyclerView {
	/**
	 * These fields are only written by onScrolled, so the getters return the range from the latest
	 * scroll event, not the current layout.
	 */
	private int firstVisiblePosition;
	private int lastVisiblePosition;
	/**
	 * Item count for which onLoadMore last fired; another request is made only once the adapter
	 * reports a different count.
	 */
	private int lastItemCount;
	private int[] firstVisiblePositions;
	private int[] lastVisiblePositions;

	public interface ScrollCallback {
		void onScrollStateChanged(int state);
		void onScrolledUp();
		void onScrolledDown(int distance);
		void onTop();
		void onNearEnd();
		void onLoadMore();
	}

	private ScrollCallback scrollCallback;

	public RecyclerViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollCallback(ScrollCallback callback) {
		// Resetting the remembered count lets the first qualifying scroll after a new callback
		// fire onLoadMore even if the item count has not changed.
		lastItemCount = 0;
		this.scrollCallback = callback;
		setOnScrollListener(scrollListener);
	}

	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (null == scrollCallback) return;
			scrollCallback.onScrollStateChanged(newState);
		}

		@Override
		public final void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (scrollCallback != null) {
				// A positive dy is reported with its distance, a negative one without it, and zero
				// reports neither.
				if (dy > 0) {
					scrollCallback.onScrolledDown(dy);
				} else if (dy < 0) {
					scrollCallback.onScrolledUp();
				}
			}

			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (null == layoutManager) {
				return;
			} else {
				// GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested
				// first; the staggered manager reports one position per span, so its range is
				// folded down below.
				if (layoutManager instanceof GridLayoutManager) {
					GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
					RecyclerViewWithHeaderAndFooter.this.firstVisiblePosition = gridManager.findFirstVisibleItemPosition();
					RecyclerViewWithHeaderAndFooter.this.lastVisiblePosition = gridManager.findLastVisibleItemPosition();
				} else if (layoutManager instanceof LinearLayoutManager) {
					LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
					RecyclerViewWithHeaderAndFooter.this.firstVisiblePosition = linearManager.findFirstVisibleItemPosition();
					RecyclerViewWithHeaderAndFooter.this.lastVisiblePosition = linearManager.findLastVisibleItemPosition();
				} else if (layoutManager instanceof StaggeredGridLayoutManager) {
					StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) layoutManager;
					// The per-span arrays are allocated on first use or when the span count changes,
					// and reused on later scroll events, so a scroll frame does not allocate.
					if (RecyclerViewWithHeaderAndFooter.this.firstVisiblePositions == null
							|| RecyclerViewWithHeaderAndFooter.this.firstVisiblePositions.length != staggeredManager.getSpanCount()) {
						RecyclerViewWithHeaderAndFooter.this.firstVisiblePositions = new int[staggeredManager.getSpanCount()];
					}

					// First visible position of every span, taking the layout direction into account.
					staggeredManager.findFirstVisibleItemPositions(RecyclerViewWithHeaderAndFooter.this.firstVisiblePositions);

					int[] positions = RecyclerViewWithHeaderAndFooter.this.firstVisiblePositions;
					// The smallest first position over all spans is kept; for example, spans
					// reporting 4 and 3 give 3.
					int minPosition = positions[0];
					int count = positions.length;

					for (int index = 0; index < count; ++index) {
						int position = positions[index];
						if (position < minPosition) {
							minPosition = position;
						}
					}

					RecyclerViewWithHeaderAndFooter.this.firstVisiblePosition = minPosition;
					if (RecyclerViewWithHeaderAndFooter.this.lastVisiblePositions == null
							|| RecyclerViewWithHeaderAndFooter.this.lastVisiblePositions.length != staggeredManager.getSpanCount()) {
						RecyclerViewWithHeaderAndFooter.this.lastVisiblePositions = new int[staggeredManager.getSpanCount()];
					}

					staggeredManager.findLastVisibleItemPositions(RecyclerViewWithHeaderAndFooter.this.lastVisiblePositions);
					positions = RecyclerViewWithHeaderAndFooter.this.lastVisiblePositions;
					// The largest last position over all spans is kept, so the stored range covers
					// every visible column.
					int maxPosition = positions[0];
					count = positions.length;

					for (int index = 0; index < count; ++index) {
						int position = positions[index];
						if (position > maxPosition) {
							maxPosition = position;
						}
					}

					RecyclerViewWithHeaderAndFooter.this.lastVisiblePosition = maxPosition;
				}

				int spanCount;
				if (layoutManager instanceof GridLayoutManager) {
					spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
				} else if (layoutManager instanceof StaggeredGridLayoutManager) {
					spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
				} else {
					// Linear layouts count as one item per row.
					spanCount = 1;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				int itemCount;
				if (adapter != null) {
					itemCount = adapter.getItemCount();
				} else {
					itemCount = 0;
				}

				// onTop needs both position 0 on screen and that view's top edge at 0, so a partly
				// scrolled first item does not count.
				if (RecyclerViewWithHeaderAndFooter.this.firstVisiblePosition == 0) {
					View firstView = layoutManager.findViewByPosition(RecyclerViewWithHeaderAndFooter.this.firstVisiblePosition);
					if (firstView != null && firstView.getTop() == 0 && RecyclerViewWithHeaderAndFooter.this.scrollCallback != null) {
						RecyclerViewWithHeaderAndFooter.this.scrollCallback.onTop();
					}
				}

				// Position of the last item in the second to last full row.
				int threshold = (itemCount / spanCount - 1) * spanCount - 1;
				// For example, 20 items in 2 spans give (10 - 1) * 2 - 1 = 17. With fewer items
				// than one row, such as 3 items in 4 spans, the formula goes negative and the last
				// index, 2, is used instead.
				if (threshold < 0) {
					threshold = itemCount - 1;
				}

				// onNearEnd fires on every scroll event while the threshold is visible, not just
				// once.
				if (RecyclerViewWithHeaderAndFooter.this.lastVisiblePosition >= threshold
						&& RecyclerViewWithHeaderAndFooter.this.scrollCallback != null) {
					RecyclerViewWithHeaderAndFooter.this.scrollCallback.onNearEnd();
				}

				// Load-more fires when the last visible position is within 4 of the threshold.
				// Storing the count first stops it from firing again until the adapter's count
				// changes.
				if (itemCount != RecyclerViewWithHeaderAndFooter.this.lastItemCount
						&& RecyclerViewWithHeaderAndFooter.this.lastVisiblePosition + 4 >= threshold) {
					RecyclerViewWithHeaderAndFooter.this.lastItemCount = itemCount;
					if (RecyclerViewWithHeaderAndFooter.this.scrollCallback != null) {
						RecyclerViewWithHeaderAndFooter.this.scrollCallback.onLoadMore();
					}
				}

				return;
			}
		}
	};

	public int getFirstVisibleItemPosition() {
		return firstVisiblePosition;
	}

	public int getLastVisibleItemPosition() {
		return lastVisiblePosition;
	}

	public int getVisibleItemCount() {
		// Clamped at 0 for a range where the last position lies before the first; for example,
		// first 3 and last 7 give 5.
		return Math.max(lastVisiblePosition - firstVisiblePosition + 1, 0);
	}
}
