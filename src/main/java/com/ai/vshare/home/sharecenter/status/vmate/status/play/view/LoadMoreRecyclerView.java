/*
 * A paging RecyclerView that asks its listener for more items as the list nears its end. On every
 * scroll event a listener checks whether the last attached child reaches the bottom edge and lies
 * within the prefetch window. If so, it moves loadState to LOADING before calling onLoadMore, so
 * further scrolls do nothing until the caller sets another state. A separate check on fling
 * reports onBottomReached. Loading is skipped while NO_MORE_DATA is set or loading is disabled.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 实现上滑加载更多的逻辑
 */
public final class LoadMoreRecyclerView extends com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager {
    private LoadState loadState = LoadState.IDLE;
    private LoadMoreListener loadMoreListener;
    /**
     * 是否启用上滑加载更多的功能
     */
    private boolean loadMoreEnabled = true;
    /**
     * How many items before the end loading starts. With 20 items and 1, the check fires once the adapter
     * position of the last child reaches 19.
     */
    private int prefetchCount = 1;

    public LoadMoreRecyclerView(final Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // NETWORK_ERROR is not excluded here, so after a failed load the next scroll past
                // the threshold tries again.
                if (!loadMoreEnabled || loadState == LoadState.NO_MORE_DATA) {
                    return;
                }

                if (loadState != LoadState.LOADING && isLastItemVisible(LoadMoreRecyclerView.this)) {
                    // Set before the callback, so a listener that finishes synchronously and sets
                    // IDLE is not overwritten.
                    setLoadingState(LoadState.LOADING);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Reports onBottomReached when a fling starts while the last child's bottom is at or above the
     * view's bottom edge; the check is skipped while a layout pass is being computed. The fling
     * itself always proceeds.
     */
    @Override
    public final boolean fling(int velocityX, int velocityY) {
        if (loadMoreListener != null) {
            boolean reachedBottom = false;
            if (!isComputingLayout()) {
                int count = getChildCount();
                if (count > 0) {
                    View child = getChildAt(count - 1);
                    if (child.getBottom() <= getHeight()) {
                        reachedBottom = true;
                    }
                }
            }
            if (reachedBottom) {
                loadMoreListener.onBottomReached();
            }
        }
        return super.fling(velocityX, velocityY);
    }

    public final void setLoadingState(LoadState loadState) {
        this.loadState = loadState;
    }

    public final void setLoadMoreEnable(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public final void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Negative values are ignored and the previous count is kept; 0 is stored, but the visibility
     * check treats it as 1.
     */
    public final void setPrefetchLoadMoreCount(int prefetchCount) {
        if (prefetchCount < 0) {
            return;
        }
        this.prefetchCount = prefetchCount;
    }

    /**
     * Both conditions must hold: the last attached child reaches the view's bottom edge, and the adapter
     * position of it is within prefetchCount of the adapter's item count. An empty list never triggers.
     */
    private static boolean isLastItemVisible(LoadMoreRecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            View lastChild = recyclerView.getChildAt(childCount - 1);
            if (lastChild.getBottom() >= recyclerView.getHeight()
                    && recyclerView.getChildAdapterPosition(lastChild) >= recyclerView.getAdapter().getItemCount() - Math.max(1, recyclerView.prefetchCount)) {
                return true;
            }
        }
        return false;
    }

    public interface LoadMoreListener {
        void onLoadMore();
        void onBottomReached();
    }

    public enum LoadState {
        IDLE,
        LOADING,
        NETWORK_ERROR,
        NO_MORE_DATA
    }
}
