/*
 * Runnable posted by StatusFeedLayout that asks the presenter to restart loading only when no load
 * is marked running, the loading view exists and is not visible, and the device reports a network
 * connection.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.feed;

import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;

class ScrollCheckTask implements Runnable {
    ScrollCheckTask(StatusFeedLayout layout) {
        this.feedLayout = layout;
    }

    final StatusFeedLayout feedLayout;


    @Override
    public void run() {
        if (!feedLayout.loading && feedLayout.loadingView != null && feedLayout.loadingView.getVisibility() != android.view.View.VISIBLE
                && CommonUtils.isNetworkConnected(AppContext.appContext)) {
            feedLayout.presenter.restart();
        }
    }
}
