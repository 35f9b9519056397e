/*
 * Screen container for one status feed: a pull-to-refresh RecyclerView whose layout and card type
 * depend on feedType (0 gives a vertical list, any other value a two-column staggered grid), plus
 * a loading footer. It implements FeedView so the presenter can push items and loading state, and
 * ItemClickListener so card buttons reach the presenter. The loading flag is set by showLoading
 * and pull-to-refresh and cleared by finishLoading, and ScrollCheckTask reads it to avoid a second
 * load. setStatusFeedPresent must be called before any scroll, click or refresh callback fires,
 * since presenter is used without a null check.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.feed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.api.ConfigStore;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.pullrefreshlayout.PullRefreshLayout;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview.HeaderFooterAdapter;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview.RecyclerViewWithHeaderAndFooter;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview.StatusItemView;
import com.share.aio.R;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.CommonUtils;

import java.util.List;

public final class StatusFeedLayout extends FrameLayout implements FeedView, StatusItemView.ItemClickListener {
    private LayoutInflater inflater;
    private int pageIndex = 1;
    private RecyclerViewWithHeaderAndFooter recyclerView;
    private PullRefreshLayout refreshLayout;
    private View contentView;
    private View loadingMoreView;
    private LinearLayoutManager layoutManager;
    private StatusFeedAdapter adapter;
    FeedPresenter presenter;
    boolean loading;
    View loadingView;
    private int feedType = 0;
    /**
     * Time of the last scroll-direction stat, shared by both scroll directions, so together they
     * send at most one report per reportIntervalMs.
     */
    private long lastReportTime;
    /**
     * 汇报时间间隔
     */
    private int reportIntervalMs = 2000;

    public StatusFeedLayout(Context context, int type) {
        super(context);
        feedType = type;
        inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(R.layout.status_feed_content_list, null);
        // findView has to come first because initView uses the recyclerView, refreshLayout and
        // loadingMoreView it looks up.
        findView();
        initView();
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void findView() {
        refreshLayout = (PullRefreshLayout) contentView.findViewById(R.id.pullRefreshLayout);
        recyclerView = (RecyclerViewWithHeaderAndFooter) contentView.findViewById(R.id.rv_ugc_videos);
        loadingMoreView = inflater.inflate(R.layout.loading_more_lottie, null);
        // loadingView sits inside the footer view; showLoading and finishLoading change both
        // together.
        loadingView = loadingMoreView.findViewById(R.id.loading_view);
    }

    void initView() {
        if (feedType == 0) {
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new StatusFeedAdapter(getContext(), 0, this);
        } else {
            adapter = new StatusFeedAdapter(getContext(), 1, this);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            int margin = CommonUtils.dpToPx(8f);
            // Grid mode pads only the top and left, by 8dp each.
            recyclerView.setPadding(margin, margin, 0, 0);
        }
        adapter.addFooterView(loadingMoreView);
        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<StatusItem>() {
            @Override
            public void onItemClick(StatusItem item, int position) {
                if (feedType == 1) {
                    StatsReporter.reportPageEvent("1242.status.video.card", new String[]{"md5", StatsReporter.buildStatusKey(item)});
                } else {
                    StatsReporter.reportPageEvent("1242.status_friends.video.card", new String[]{"md5", StatsReporter.buildStatusKey(item)});
                }
                // Passes the adapter's whole list with the clicked position, not just the clicked
                // item.
                presenter.openPlayer(adapter.getItems(), position);
            }
        });
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollCallback(new RecyclerViewWithHeaderAndFooter.ScrollCallback() {
            @Override
            public void onScrollStateChanged(int newState) {
                // Exposure is reported only when the scroll state becomes 0, not on every scroll
                // step.
                if (newState == 0) {
                    presenter.reportVisibleItems(recyclerView);
                }
            }

            @Override
            public void onTop() {
                presenter.onLoadMore();
            }

            @Override
            public void onNearEnd() {
                // Posted rather than run inline, so the check runs after this callback returns; it
                // restarts loading only if ScrollCheckTask's conditions hold.
                post(new ScrollCheckTask(StatusFeedLayout.this));
            }

            @Override
            public void onScrolledUp() {
                if (feedType != 1) return;
                // For example, after a report at t=0, a scroll at 1500 ms sends nothing and one at
                // 2100 ms sends a report and resets the clock; the list feed returns before
                // reaching this check.
                if (System.currentTimeMillis() - lastReportTime > reportIntervalMs) {
                    lastReportTime = System.currentTimeMillis();
                    StatsReporter.reportInternalEvent("1242.status.0.0", "action", "down");
                }
            }

            @Override
            public void onScrolledDown(int value) {
                if (System.currentTimeMillis() - lastReportTime > reportIntervalMs) {
                    lastReportTime = System.currentTimeMillis();
                    StatsReporter.reportInternalEvent("1242.status.0.0", "action", "up");
                }
                // Relayed to the presenter on every call, even when the stat is throttled.
                presenter.onScrollStateChanged(value);
            }


            @Override
            public void onLoadMore() {
                if (pageIndex >= 2) {
                    post(new ScrollCheckTask(StatusFeedLayout.this));
                }
            }
        });
        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a load as running before the presenter reloads, so a near-end
                // ScrollCheckTask does not start another one meanwhile.
                loading = true;
                presenter.stop();
            }
        });
    }

    public void setStatusFeedPresent(FeedPresenter presenter) {
        this.presenter = presenter;
        presenter.attachView(this);
    }

    @Override
    public void showItems(List<StatusItem> items) {
        // Grows the list in place only when the adapter already holds data and the new list is
        // longer; for example, 10 held and 20 received updates, while 0 held, or 20 held and 20 or
        // fewer received, resets.
        if ((adapter.getDataSize() < items.size()) && adapter.getDataSize() != 0) {
            adapter.updateItems(items);

        } else {
            adapter.resetItems(items);
        }
        finishLoading();
    }

    @Override
    public void hideLoading() {
        finishLoading();
    }

    @Override
    public void scrollToTop() {
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void showLoading() {
        loading = true;
        loadingView.setVisibility(VISIBLE);
        loadingMoreView.setVisibility(VISIBLE);
    }

    @Override
    public boolean isNetworkAvailable() {
        // Returns the ConfigStore.Config2 flag; FeedPresenterImpl combines it with the device
        // connection state before it shows the network error toast.
        return ConfigStore.Config2.enabled;
    }

    /**
     * Shared by showItems and hideLoading, so success and failure both clear loading, stop the
     * refresh spinner and hide the footer views.
     */
    private void finishLoading() {
        loading = false;
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(INVISIBLE);
        loadingMoreView.setVisibility(INVISIBLE);
        // Exposure for the cards on screen after the load is reported 300 ms later on a work
        // thread.
        ThreadPools.postToWorkDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.reportVisibleItems(recyclerView);
            }
        }, 300L);
    }

    @Override
    public void onPrimaryClick(StatusItem item) {
        presenter.share(item);
    }

    @Override
    public void onSecondaryClick(StatusItem item) {
        presenter.download(item);
    }
}
