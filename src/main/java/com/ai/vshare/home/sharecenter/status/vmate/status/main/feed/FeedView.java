/*
 * View side of the feed presenter: it shows or hides loading, displays items, scrolls to the top
 * and exposes a network flag.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.feed;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

import java.util.List;

public interface FeedView {

    void showItems(List<StatusItem> items);

    void hideLoading();

    void scrollToTop();

    void showLoading();

    boolean isNetworkAvailable();
}
