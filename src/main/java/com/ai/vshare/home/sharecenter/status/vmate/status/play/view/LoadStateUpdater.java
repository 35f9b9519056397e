/*
 * Maps the outcome of a load-more request to a loading state on the target list, as a Runnable so
 * the update can be posted.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

/**
 * 根据加载结果更新列表的加载状态
 */
public final class LoadStateUpdater implements Runnable {
    final LoadMoreRecyclerView target;
    final boolean success;
    final boolean hasMore;

    public LoadStateUpdater(LoadMoreRecyclerView target, boolean success, boolean hasMore) {
        this.target = target;
        this.success = success;
        this.hasMore = hasMore;
    }

    @Override
    public final void run() {
        // Failure wins over hasMore: an unsuccessful load gives NETWORK_ERROR whatever hasMore
        // says.
        if (!success) {
            target.setLoadingState(LoadMoreRecyclerView.LoadState.NETWORK_ERROR);
        } else if (!hasMore) {
            target.setLoadingState(LoadMoreRecyclerView.LoadState.NO_MORE_DATA);
        } else {
            target.setLoadingState(LoadMoreRecyclerView.LoadState.IDLE);
        }
    }
}
