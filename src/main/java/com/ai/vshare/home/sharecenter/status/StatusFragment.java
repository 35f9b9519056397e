/*
 * A fragment that hosts a StatusMainView inside its status_container layout and ties page
 * visibility to ConfigStore.Config2.enabled, friend list refreshes and exposure statistics.
 * onViewReady builds the main view. setUserVisibleHint behaves one way before the view exists and
 * another way after. onResume reloads friend statuses when the watcher reports a change.
 */
package com.ai.vshare.home.sharecenter.status;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.WhatsAppStatusLoader;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.ActivityProvider;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.StatusMainView;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.friend.FriendStatusView;
import com.ai.vshare.home.sharecenter.status.vmate.status.api.ConfigStore;
import com.share.aio.R;
import com.dorrorex.stat.StatEvent;

/**
 * 状态Fragment
 */
public final class StatusFragment extends BaseFragment {

    private FrameLayout statusContainer;
    private StatusMainView statusView;

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && null != statusView) {
            ConfigStore.Config2.enabled = true;
            if (statusView.friendStatusView != null) {
                statusView.friendStatusView.startOpenAnimation();
            }
            if (statusView.friendStatusView != null) {
                // Refreshes the friend items on screen and reports that the friends were shown
                // whenever the page becomes visible.
                FriendStatusView friendView = statusView.friendStatusView;
                friendView.refreshVisibleItems();
                friendView.reportFriendsShown();
            }
            StatEvent.Builder builder = StatsReporter.newVmStatusBuilder();
            // Exposure event action 2001 with fixed spm and entry parameters; the other parameters
            // are sent empty.
            builder.action = "2001";
            builder.addParam("spm", "1242.status.0.0")
                    .addParam("entry", "sticker")
                    .addParam("tag", "0")
                    .addParam("label", "")
                    .addParam("show_status", "")
                    .addParam("spm-url", "").build();
            StatsReporter.reportExposure();
            return;
        }
        if (!isVisibleToUser && null != statusView) {
            ConfigStore.Config2.enabled = false;
            if (statusView.friendStatusView != null) {
                // While the page is hidden, the friend view's statsReported flag is cleared.
                statusView.friendStatusView.statsReported = false;
            }
            return;
        }
        // With no view built yet, only the enabled flag and the exposure report are handled.
        if (isVisibleToUser) {
            ConfigStore.Config2.enabled = true;
            StatsReporter.reportExposure();
        } else {
            ConfigStore.Config2.enabled = false;
        }
    }

    @Override
    public final void onViewReady(View v) {
        super.onViewReady(v);
        statusContainer = v.findViewById(R.id.status_container);
        // The provider looks up the fragment's current activity on each call instead of keeping
        // one captured here.
        statusView = new StatusMainView(getContext(), new ActivityProvider() {
            @Override
            public final Activity getActivity() {
                return StatusFragment.this.getActivity();
            }
        });
        statusContainer.addView(statusView);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // statusView is dereferenced without a null check, so this relies on onViewReady having
        // run before onResume.
        if (statusView.friendStatusView != null) {
            FriendStatusView friendView = statusView.friendStatusView;
            // 数据有变化时重新加载并回到列表顶部
            if (friendView.statusWatcher.hasChanged()) {
                friendView.setStatusList(WhatsAppStatusLoader.LoaderHolder.getInstance().statuses);
                friendView.recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_status;
    }

    @Override
    public final String getPageId() {
        // No page id or category is supplied; both return null.
        return null;
    }

    @Override
    public final String getCategory() {
        return null;
    }

}
