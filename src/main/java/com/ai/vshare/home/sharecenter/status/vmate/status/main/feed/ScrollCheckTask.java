package com.ai.vshare.home.sharecenter.status.vmate.status.main.feed;

import com.uc.base.util.network.NetworkStatus;

class ScrollCheckTask implements Runnable {
    ScrollCheckTask(StatusFeedLayout layout) {
        this.feedLayout = layout;
    }

    final StatusFeedLayout feedLayout;


    @Override
    public void run() {
        if (!feedLayout.loading && feedLayout.loadingView != null && feedLayout.loadingView.getVisibility() != android.view.View.VISIBLE
                && NetworkStatus.isConnected()) {
            feedLayout.presenter.restart();
        }
    }
}
