/*
 * Contract between the status feed screen and its presenter: the view layer forwards lifecycle,
 * scroll, click and exposure events, and FeedListener receives the scroll, load-more and
 * data-loaded notifications the presenter passes on.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.feed;

import android.support.v7.widget.RecyclerView;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

import java.util.List;

public interface FeedPresenter {
    void attachView(FeedView feedView);

    void start();

    void restart();

    void download(StatusItem item);

    void openPlayer(List<StatusItem> items, int position);

    void share(StatusItem item);

    void stop();

    void onLoadMore();

    void onScrollStateChanged(int newY);

    void refresh();

    /**
     * 记录列表中当前可见条目的曝光数据
     */
    void reportVisibleItems(RecyclerView recyclerView);

    interface FeedListener {
        void onScrollStateChanged(int value);

        void onLoadMore();

        void onDataLoaded();
    }
}
