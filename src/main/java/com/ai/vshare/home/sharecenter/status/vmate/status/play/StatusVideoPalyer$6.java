package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import android.support.v4.widget.SwipeRefreshLayout;

final class StatusVideoPalyer$6 implements SwipeRefreshLayout.OnRefreshListener {
    final StatusVideoPalyer this$0;

    StatusVideoPalyer$6(StatusVideoPalyer statusVideoPlayer) {
        this.this$0 = statusVideoPlayer;
    }

    @Override
    public final void onRefresh() {
        StatusPlayPresenter statusPlayPresenter = this.this$0.presenter;
        // refreshing keeps a second refresh from being queued. The task is posted to the
        // presenter's handler rather than run inline.
        if (!statusPlayPresenter.refreshing) {
            statusPlayPresenter.refreshing = true;
            StatusPlayPresenter.SilentRefreshTask refreshTask = new StatusPlayPresenter.SilentRefreshTask(statusPlayPresenter);
            statusPlayPresenter.handler.post(refreshTask);
        }
    }
}
