/*
 * Shows status videos as a vertical list of full-screen pages, with pull-to-refresh and a back
 * button. onSetup takes the items held in PlayListHolder and the start position from the Intent,
 * then builds the presenter, adapter, list and player. It fills presenter.items, scrolls to the
 * start page, and after 200 ms asks the presenter once for statuses. Nested listeners pass page
 * changes, pulls, drags and load-more requests to the presenter, which calls back through
 * tryLoadMore, scrollToPosition, getStatusAt and scrollWithDelay. onPause pauses playback;
 * onCleanup reports viewing time and then stops and drops the player.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ai.vshare.home.sharecenter.local.BaseSwofActivity;
import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.adapter.PlayAdapter;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.player.PlayerArgs;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.player.StatusPlayer;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.LoadMoreRecyclerView;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.LoadStateUpdater;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ActivityResultRouter;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import com.share.aio.R;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.CommonUtils;
import com.uc.a.a.collection.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StatusVideoPalyer extends BaseSwofActivity {
    /**
     * This is the holder's own list object, not a copy; onSetup copies its items into
     * presenter.items.
     */
    private List<StatusItem> statusList;
    FrameLayout container;
    /**
     * Start index into the item list, taken from the play_position extra and 0 if absent; it is
     * mapped to an adapter position before scrolling.
     */
    public int playPosition;
    StatusPlayPresenter presenter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Read from key_video_type with a default of 0, and used only to construct the presenter.
     */
    private int videoType;
    LoadMoreRecyclerView videoList;
    PlayAdapter adapter;
    /**
     * Set when the user starts dragging the list; scrollWithDelay clears it.
     */
    boolean pendingScroll;

    /**
     * Always returns true; DragListener, its caller, ignores the result.
     */
    static boolean markScrollPending(StatusVideoPalyer activity) {
        activity.pendingScroll = true;
        return true;
    }

    @Override
    public final void onSetup(Bundle bundle) {
        super.onSetup(bundle);
        Intent intent = getIntent();
        // If CollectionUtils reports this list as empty, the initial fill and scroll below are
        // skipped, and only the delayed load can supply items.
        statusList = PlayListHolder.getPlayList();
        playPosition = intent.getIntExtra("play_position", 0);
        videoType = intent.getIntExtra("key_video_type", 0);
        this.presenter = new StatusPlayPresenter(videoType, this);
        setContentView(R.layout.activity_status_palyer);
        this.container = findViewById(R.id.player_container);
        this.container.setBackgroundColor(getResources().getColor(R.color.iflow_v_feed_bg));
        // The control is created here only if the presenter has none yet, so the adapter below
        // never receives a null control.
        if (presenter.control == null) {
            presenter.control = presenter.new ControlImpl(presenter.videoView);
        }
        this.adapter = new PlayAdapter(this, presenter.control);
        // The adapter shares the presenter's list object, so filling presenter.items below is
        // what makes items appear. If that field is replaced with a new list, the adapter keeps
        // showing the old one.
        this.adapter.items = this.presenter.items;
        this.videoList = new LoadMoreRecyclerView(this);
        // Pages stack vertically, so swiping up or down moves between videos.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.videoList.setTriggerOffset(0.15f);
        this.videoList.setFlingFactor(0.25f);
        this.videoList.setLayoutManager(linearLayoutManager);
        this.videoList.setSinglePageFling(true);
        this.videoList.setAdapter(adapter);
        this.videoList.setHasFixedSize(false);
        this.videoList.setLongClickable(true);
        this.videoList.setPrefetchLoadMoreCount(3);
        // The load-more listener hands end-of-list requests to the presenter, and the drag
        // listener sets pendingScroll.
        this.videoList.setOnLoadMoreListener(new LoadMoreHandler(this));
        this.videoList.addOnScrollListener(new DragListener(this));
        // Register the page change listener with the pager
        this.videoList.addOnPageChangedListener(new PageChangeListener(this));
        // 30 dp in pixels; the refresh circle comes to rest at three times this, 90 dp down from
        // the top.
        int indicatorSize = CommonUtils.dpToPx(30.0f);
        // The support library's refresh layout draws the indicator: a circle in the app's orange
        // that floats over the list while it is pulled.
        this.refreshLayout = new SwipeRefreshLayout(this);
        this.refreshLayout.setColorSchemeColors(getResources().getColor(R.color.default_orange));
        this.refreshLayout.setProgressViewEndTarget(false, indicatorSize * 3);
        this.refreshLayout.setOnRefreshListener(new RefreshListener(this));
        // The list fills the refresh layout.
        this.refreshLayout.addView(this.videoList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The refresh layout is added before the back button, and a FrameLayout draws children in
        // order, so the button appears on top of the list.
        this.container.addView(this.refreshLayout);
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.iflow_v_feed_back));
        imageView.setOnClickListener(new BackClickListener(this));
        // The top margin equals the status bar height, which keeps the back
        // button below the status bar because this activity does not set up the status bar.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = CommonUtils.getStatusBarHeight(this);
        this.container.addView(imageView, layoutParams);
        // A new player replaces any the presenter held. Its default args get the application
        // context, not this activity, wrapped in a weak reference.
        presenter.player = new StatusPlayer();
        PlayerArgs playerArgs = StatusPlayPresenter.defaultArgs();
        Context applicationContext = presenter.videoView.getApplicationContext();
        playerArgs.context = new WeakReference<>(applicationContext);
        // The tag becomes the player's config only when it has that config type; otherwise config
        // is left unchanged.
        Object tag = playerArgs.tag;
        if (tag instanceof com.uc.muse.a_2.a_3) {
            presenter.player.config = (com.uc.muse.a_2.a_3) tag;
        }
        presenter.player.load(playerArgs);
        // Start and end each have one slot, which these assignments overwrite; the other two
        // listeners are added through addListener.
        presenter.player.j = new PlayStartListener(presenter);
        presenter.player.addListener(new PlayerEventListener(presenter));
        presenter.player.endListener = new PlayEndListener(presenter);
        presenter.player.addListener(new PlaybackListener(presenter));
        // Copies the incoming items into the presenter's list and redraws the pages. Then it
        // jumps to playPosition after mapping it with toAdapterPosition.
        if (!CollectionUtils.isEmpty(statusList)) {
            // The pending position is set here and consumed a few lines below in the same block,
            // so hasPendingPosition is false again when the block ends; a pending value of -1
            // would skip the scroll.
            presenter.hasPendingPosition = true;
            presenter.pendingPosition = playPosition;
            presenter.items.clear();
            presenter.items.addAll(statusList);
            // The adapter is notified before the scroll, so the target position is within its item
            // count.
            presenter.videoView.tryLoadMore();
            if (presenter.hasPendingPosition) {
                presenter.hasPendingPosition = false;
                if (presenter.pendingPosition != -1) {
                    int adapterPosition = presenter.videoView.adapter.toAdapterPosition(presenter.pendingPosition);
                    presenter.videoView.scrollToPosition(adapterPosition);
                }
            }
        }
        // The guard skips the load if one was already requested; otherwise it loads and scrolls
        // back to the presenter's lastPosition.
        ThreadPools.postToMainDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!presenter.loadRequested) {
                    presenter.loadRequested = true;
                    presenter.loadStatuses();
                    presenter.scrollPending = true;
                    presenter.scrollTo(presenter.lastPosition);
                }
            }
        }, 200L);
    }

    @Override
    public final boolean shouldSetupStatusBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Receives a load's outcome. LoadStateUpdater applies loaded and hasMore to the list 100 ms
     * later, but pendingScroll is cleared right away, before that update runs.
     */
    public final void scrollWithDelay(boolean loaded, boolean hasMore) {
        videoList.postDelayed(new LoadStateUpdater(videoList, loaded, hasMore), 100L);
        this.pendingScroll = false;
    }

    /**
     * Redraws the pages from the presenter's list. Skipped while the list is computing a layout,
     * where a data change is not allowed.
     */
    public final void tryLoadMore() {
        if (!this.videoList.isComputingLayout()) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public final void scrollToPosition(int position) {
        this.videoList.scrollToPosition(position);
    }

    /**
     * Returns null when the page at that adapter position is not currently laid out.
     */
    public final RecyclerView.ViewHolder getViewHolder(int position) {
        return this.videoList.findViewHolderForAdapterPosition(position);
    }

    /**
     * Turns an adapter position into a data index by subtracting the header count; with 1 header,
     * position 3 gives items.get(2). Positions that isDataPosition rejects, and indexes outside
     * the list, give null.
     */
    public final StatusItem getStatusAt(int position) {
        StatusItem statusItem = null;
        if (adapter.isDataPosition(position)) {
            int index = position - adapter.headers.size();
            if (index >= 0 && adapter.items != null && index < adapter.items.size()) {
                statusItem = adapter.items.get(index);
            }
        }
        return statusItem;
    }

    @Override
    public final void onCleanup() {
        // The report runs before the player is stopped and before presenter.items is cleared
        // below; favorite is sent as "1" or "0".
        StatusItem currentItem = this.presenter.currentItem();
        long elapsedTime = CommonUtils.getElapsedTime("playStatusStart", System.currentTimeMillis());
        // Nothing is reported when the elapsed time is not positive or no item is current.
        if (elapsedTime > 0 && currentItem != null) {
            StatsReporter.reportViewEnd(String.valueOf(elapsedTime), currentItem.favorite ? "1" : "0", String.valueOf(currentItem.count));
        }
        super.onCleanup();
        if (presenter.player != null) {
            // b() and c() are the player's stop and release.
            presenter.player.b();
            presenter.player.c();
            // With the player null, a later onPause skips pausing.
            presenter.player = null;
        }
        // This is the same list object the adapter shows, so clearing it also empties the pages.
        presenter.items.clear();
        presenter.autoPlay = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result also goes to the shared ActivityResultRouter, with only the request and
        // result codes and not the Intent data.
        ActivityResultRouter.getInstance().dispatchResult(requestCode, resultCode);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter.player != null) {
            // Only the page player is paused; the player is kept, and onResume adds nothing beyond
            // the base class.
            presenter.player.pagePlayer.pause();
        }
    }

    /**
     * Near the end of the list the presenter loads more; its result sets the list's load state
     * through scrollWithDelay.
     */
    static final class LoadMoreHandler implements LoadMoreRecyclerView.LoadMoreListener {
        final StatusVideoPalyer activity;

        LoadMoreHandler(StatusVideoPalyer activity) {
            this.activity = activity;
        }

        @Override
        public final void onLoadMore() {
            activity.presenter.loadStatuses();
        }

        /**
         * Reaching the bottom does nothing; only onLoadMore asks the presenter for more.
         */
        @Override
        public final void onBottomReached() {
        }
    }

    /**
     * A drag of the list marks a scroll as pending; scrollWithDelay clears it when a load ends.
     */
    static final class DragListener extends RecyclerView.OnScrollListener {
        final StatusVideoPalyer activity;

        DragListener(StatusVideoPalyer activity) {
            this.activity = activity;
        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the start of a user drag counts; the settling and idle states leave
            // pendingScroll unchanged.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                StatusVideoPalyer.markScrollPending(activity);
            }
        }
    }

    /**
     * On a real page change, reports the direction of the swipe for the item being left and
     * records the new page. Moving from 4 to 5 sends "up", and from 5 to 4 sends "down".
     */
    static final class PageChangeListener implements RecyclerViewPager.OnPageChangedListener {
        final StatusVideoPalyer activity;

        PageChangeListener(StatusVideoPalyer activity) {
            this.activity = activity;
        }

        @Override
        public final void OnPageChanged(int from, int to) {
            StatusPlayPresenter presenter = this.activity.presenter;
            if (from != to) {
                // If from is a header or out of range, no report is sent, but userScrolled and
                // lastPosition are still updated.
                StatusItem statusAt = presenter.videoView.getStatusAt(from);
                if (statusAt != null) {
                    if (from > to) {
                        StatsReporter.reportPageEvent("1242.status_detail.0.0", "action", "down",
                                "md5", StatsReporter.buildStatusKey(statusAt));
                    } else {
                        StatsReporter.reportPageEvent("1242.status_detail.0.0", "action", "up",
                                "md5", StatsReporter.buildStatusKey(statusAt));
                    }
                }
                presenter.userScrolled = true;
                presenter.lastPosition = to;
            }
            // This runs even when from equals to, so the presenter is pointed at the current page
            // again.
            presenter.scrollTo(to);
        }
    }

    /**
     * A pull posts one silent refresh to the presenter's handler; while refreshing is true,
     * further pulls are ignored.
     */
    static final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final StatusVideoPalyer activity;

        RefreshListener(StatusVideoPalyer activity) {
            this.activity = activity;
        }

        @Override
        public final void onRefresh() {
            StatusPlayPresenter presenter = this.activity.presenter;
            if (!presenter.refreshing) {
                presenter.refreshing = true;
                presenter.handler.post(new StatusPlayPresenter.SilentRefreshTask(presenter));
            }
        }
    }

    /** The back button closes the player. */
    static final class BackClickListener implements View.OnClickListener {
        final StatusVideoPalyer activity;

        BackClickListener(StatusVideoPalyer activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            activity.finish();
        }
    }
}
