/*
 * Presenter for the status feed: start and restart show the loading state and ask the
 * StatusRepository singleton to load, and the repository answers through onResult, which moves to
 * the main thread to push items or an error into the attached FeedView and then notifies the
 * optional FeedListener. Share, download and player actions use the Activity from the
 * ActivityProvider and also send stats. attachView must run before start, restart, refresh or any
 * load result, because view is used without a null check.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.feed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.ResultCallback;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.StatusRepository;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.WhatsAppStatusLoader;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.ActivityProvider;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.PlayListHolder;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.StatusVideoPalyer;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.BatchReportTask;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareDownloader;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.WhatsAppShare;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview.StatusItemView;
import com.share.aio.R;
import com.dorrorex.network.download.database.entity.DownloadTask;
import com.dorrorex.network.download.task.DownloadManager;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FeedPresenterImpl implements ResultCallback, FeedPresenter {


    /**
     * Set by attachView and read inside the main-thread runnable that onResult posts.
     */
    FeedView view;
    /**
     * Optional; while it is null, scroll, load-more and data-loaded events are dropped.
     */
    public FeedListener listener;
    private ActivityProvider host;

    public FeedPresenterImpl(ActivityProvider host) {
        this.host = host;
    }

    @Override
    public void stop() {
        // Runs the same repository load as start(), with the same false flag, but without calling
        // showLoading; StatusFeedLayout calls it from pull-to-refresh.
        StatusRepository.RepositoryHolder.getInstance().loadStatuses(this, false);
    }

    @Override
    public void share(StatusItem item) {
        // Without a live Activity nothing is shared and no stats are sent.
        if (host.getActivity() == null) {
            return;
        }
        WhatsAppShare.share(host.getActivity(), "1242.status.0.0",
                "pgc", item, new WhatsAppShare.ShareCallback() {
                    @Override
                    public void onResult(final boolean share, final String shareInfo) {
                        // Only a failed share gives feedback, with shareInfo as the toast text.
                        if (!share) ToastUtils.showToast(AppContext.appContext, shareInfo, 0);
                    }
                });

        // The share-click stats are sent right after the share call, whatever its outcome, keyed
        // by the item's status key.
        String key = StatsReporter.buildStatusKey(item);
        StatEvent.Builder builder = StatsReporter.newVmStatusBuilder();
        builder.action = "2101";
        builder.addParam("spm", "1242.status.video.share").addParam("md5", key).build();
        StatsReporter.reportShareClick("0");
    }

    @Override
    public void download(StatusItem item) {
        if (host.getActivity() == null) {
            return;
        }
        DownloadManager.getInstance();
        // Looks for earlier tasks with the same summary; a task in state 4 whose file still exists
        // stops the new download with an already-downloaded toast, while a state-4 task whose file
        // was deleted, or a task in any other state, does not block it.
        for (DownloadTask task : DownloadManager.getTasks(item.getSummary())) {
            if (task == null) continue;
            if (task.state == 4 && new File(task.path).exists()) {
                ToastUtils.showToast(AppContext.appContext, R.string.already_download, 0);
                return;
            }
        }
        ShareDownloader.ShareDownloaderHolder.getInstance().startDownload(host.getActivity(), item, new ShareDownloader.DownloadListener() {
            @Override
            public void onSaved(String savePath) {
                ToastUtils.showToast(AppContext.appContext, R.string.download_success, 0);
            }

            @Override
            public void onFailed() {
                ToastUtils.showToast(AppContext.appContext, R.string.download_failed, 0);
            }
        }, "0");

        // Counted when the download starts, before onSaved or onFailed can arrive.
        StatsReporter.reportVideoDownload(StatsReporter.buildStatusKey(item));
    }


    @Override
    public void start() {
        view.showLoading();
        StatusRepository.RepositoryHolder.getInstance().loadStatuses(this, false);
    }

    @Override
    public void restart() {
        view.showLoading();
        // Same as start except that loadStatuses gets true; ScrollCheckTask calls this when the
        // list nears its end.
        StatusRepository.RepositoryHolder.getInstance().loadStatuses(this, true);
    }


    @Override
    public void attachView(FeedView feedView) {
        this.view = feedView;
    }


    @Override
    public void onLoadMore() {
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int newY) {
        if (listener != null) {
            listener.onScrollStateChanged(newY);
        }
    }

    @Override
    public void refresh() {
        // Only scrolls the list to the top; it does not reload data.
        view.scrollToTop();
    }

    @Override
    public void reportVisibleItems(RecyclerView recyclerView) {
        // Only views currently attached to the RecyclerView are seen, so partly visible cards
        // count, and the loading footer and any other non-StatusItemView children are skipped.
        int count = recyclerView.getChildCount();
        ArrayList<StatusItem> items = new ArrayList<>(8);
        for (int i = 0; i < count; i++) {
            View view = recyclerView.getChildAt(i);
            if (view instanceof StatusItemView) {
                items.add(((StatusItemView) view).getStatusItem());
            }
        }
        // A pass that finds no cards, for example before any data is bound, starts no
        // BatchReportTask.
        if (items.size() > 0) {
            BatchReportTask task = new BatchReportTask(items);
            ThreadPools.execute(task);
        }
    }

    @Override
    public void onResult(final boolean success) {
        // View updates have to run on the main thread, so the result is handled in a posted
        // runnable.
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    // On success the full list is read back from the repository rather than
                    // carried in the callback.
                    List<StatusItem> items = StatusRepository.RepositoryHolder.getInstance().getItems();
                    view.showItems(items);
                } else {
                    // The network error toast needs both the device offline and the view's
                    // isNetworkAvailable flag true; otherwise a failure only hides the loading
                    // views.
                    if (!CommonUtils.isNetworkConnected(AppContext.appContext) && view.isNetworkAvailable())
                        ToastUtils.showToast(AppContext.appContext, R.string.infoflow_network_error_tip, 0);
                    view.hideLoading();
                }
                // The listener hears about every finished load, successful or not.
                if (listener != null) {
                    listener.onDataLoaded();
                }

            }
        });
    }

    @Override
    public void openPlayer(List<StatusItem> items, int position) {

        // Only an index inside items reports the detail view and marks that item read; for example
        // position 3 of 10 does, -1 does not.
        if (position < items.size() && position >= 0) {
            StatusItem exposureItem = items.get(position);
            StatsReporter.reportStatusDetailView(StatsReporter.buildStatusKey(exposureItem), "pgc");
            WhatsAppStatusLoader.LoaderHolder.getInstance().markAsRead(exposureItem);
        }

        Intent videoPlayWindow = new Intent(host.getActivity(), StatusVideoPalyer.class);
        // The list travels through PlayListHolder, not the Intent; only the start position and
        // video type 0 go in as extras.
        PlayListHolder.setPlayList(items);
        videoPlayWindow.putExtra("play_position", position);
        videoPlayWindow.putExtra("key_video_type", 0);
        host.getActivity().startActivity(videoPlayWindow);
    }



}
