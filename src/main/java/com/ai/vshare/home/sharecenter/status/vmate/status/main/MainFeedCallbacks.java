/*
 * Relays events between the main feed, the friends strip and the page. Feed load-more triggers a
 * friends refresh, and a large scroll pauses friends. Loaded data reveals the page, and a friends
 * action refreshes the feed. friendFeed may be null, so its uses are null-checked.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main;

import com.ai.vshare.home.sharecenter.status.vmate.status.main.feed.FeedPresenter;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.friend.FriendStatusPresenter;

public final class MainFeedCallbacks implements FeedPresenter.FeedListener,FriendStatusPresenter.Callback {

    private final Refreshable refresher;
    private final FriendStatusPresenter friendFeed;
    private final FeedPresenter feedPresenter;

    public MainFeedCallbacks(Refreshable refresher, FriendStatusPresenter friendFeed, FeedPresenter feedPresenter) {
        this.refresher = refresher;
        this.friendFeed = friendFeed;
        this.feedPresenter = feedPresenter;
    }

    @Override
    public void onLoadMore() {
        FriendStatusPresenter presenter = friendFeed;
        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    @Override
    public void onScrollStateChanged(int dy) {
        // Only scrolls of more than 20 in either direction pause: dy 25 or -25 pauses, dy 15 does
        // nothing.
        if (friendFeed != null && Math.abs(dy) > 20) {
            friendFeed.onPause();
        }
    }

    @Override
    public void onDataLoaded() {
        refresher.refresh();
    }

    @Override
    public void onAction() {
        feedPresenter.refresh();
    }
}
