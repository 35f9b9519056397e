package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.LoadMoreRecyclerView;

/**
 * Near the end of the list the presenter loads more; its result sets the list's load state
 * through scrollWithDelay.
 */
final class StatusVideoPalyer$3 implements LoadMoreRecyclerView.LoadMoreListener {
    final StatusVideoPalyer this$0;

    StatusVideoPalyer$3(StatusVideoPalyer statusVideoPlayer) {
        this.this$0 = statusVideoPlayer;
    }

    @Override
    public final void onLoadMore() {
        this$0.presenter.loadStatuses();
    }

    @Override
    public final void onBottomReached() {
    }
}
