/*
 * Takes a silent reload's result and, on the main thread, replaces the presenter's list and stops
 * the refresh spinner. For a non-empty list it also jumps to the first page and arms
 * scrollPending, so refreshPosition binds that page once.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.dorrorex.thumb.ThreadPools;
import com.uc.a.a.collection.CollectionUtils;

import java.util.List;

final class LoadCallbackAdapter implements StatusPlayPresenter.LoadCallback {

    private final StatusPlayPresenter presenter;

    LoadCallbackAdapter(StatusPlayPresenter p) {
        presenter = p;

    }

    @Override
    public final void onLoaded(boolean ignored, final List<StatusItem> data) {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public final void run() {
                presenter.items.clear();
                presenter.items.addAll(data);
                presenter.videoView.tryLoadMore();
                presenter.refreshing = false;
                presenter.videoView.refreshLayout.setRefreshing(false);
                if (!CollectionUtils.isEmpty(presenter.items)) {
                    presenter.videoView.scrollToPosition(0);
                    presenter.scrollPending = true;
                }
            }
        });
    }
}
