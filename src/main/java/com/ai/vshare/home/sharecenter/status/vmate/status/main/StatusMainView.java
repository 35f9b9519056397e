/*
 * Main status page: a vertical container, hidden at first, under a full-size loading spinner. The
 * container holds a friends status strip, added only when WhatsApp is installed, and the status
 * feed. A MainFeedCallbacks object links the feed presenter, the optional friends presenter and
 * this view. When data loads, refresh swaps the spinner for the container. An ExposureTracker
 * follows window and view visibility and reports stay time through StayTimeReporter.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ai.vshare.home.sharecenter.status.vmate.stat.ExposureTracker;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.feed.FeedPresenterImpl;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.feed.StatusFeedLayout;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.friend.FriendStatusView;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.friend.FriendsPresenter;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.InstalledPackages;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareSettings;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview.CircleProgressLayout;

public final class StatusMainView extends FrameLayout implements Refreshable{

    private LinearLayout container;
    private StatusFeedLayout feedView;
    public FriendStatusView friendStatusView;
    private View loadingView;
    private ActivityProvider activityProvider;

    private ExposureTracker.ExposureCallback stayListener;
    private ExposureTracker tracker;

    public StatusMainView(Context context, ActivityProvider provider) {
        super(context);
        this.activityProvider = provider;
        container = new LinearLayout(getContext());
        // INVISIBLE hides the content until refresh() runs, while it still takes part in layout.
        container.setVisibility(INVISIBLE);
        container.setOrientation(LinearLayout.VERTICAL);

        // Stays null when WhatsApp is not installed; MainFeedCallbacks checks for null before each
        // use.
        FriendsPresenter friendsPresenter = null;
        if (InstalledPackages.getInstance().isInstalled("com.whatsapp")) {
            friendStatusView = new FriendStatusView(getContext());
            friendsPresenter = new FriendsPresenter(activityProvider);
            friendStatusView.setFriendStatusPresenter(friendsPresenter);
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(friendStatusView, layoutParams);
        }

        feedView = new StatusFeedLayout(getContext(),1);
        container.addView(feedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        FeedPresenterImpl feedPresenter = new FeedPresenterImpl(activityProvider);
        feedView.setStatusFeedPresent(feedPresenter);

        // This view is passed as the Refreshable, so the callbacks' onDataLoaded reveals the
        // content.
        MainFeedCallbacks callbacks = new MainFeedCallbacks(this, friendsPresenter, feedPresenter);

        // Listeners are set before feedPresenter.start() so events raised from start onward reach
        // the callbacks.
        feedPresenter.listener = callbacks;
        if (friendsPresenter != null) {
            friendsPresenter.listener = callbacks;
        }

        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the container, so the spinner draws on top of it until refresh() hides it.
        loadingView = new CircleProgressLayout(getContext());
        addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        feedPresenter.start();
        // The visit flag is set each time this view is constructed.
        ShareSettings.setFlag("flag_status_has_visit");

        stayListener = new StayTimeReporter();
        tracker = new ExposureTracker(this);
        tracker.addListener(stayListener);
    }

    @Override
    public void refresh() {
        // Calling this again after the first time changes nothing.
        loadingView.setVisibility(GONE);
        container.setVisibility(VISIBLE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility changes go straight to the tracker; changes to this view's own
        // visibility only ask it to re-check exposure.
        tracker.onVisibilityChanged(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        tracker.refreshExposure();
    }
}
