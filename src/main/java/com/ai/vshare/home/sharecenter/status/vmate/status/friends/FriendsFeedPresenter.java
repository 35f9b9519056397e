/*
 * Feed presenter for the friends page, serving statuses already held by the WhatsAppStatusLoader
 * singleton instead of fetching pages. start shows the loading state and then the loader's current
 * list at once. restart and stop ask the loader to rescan with this object as the callback.
 * onResult then hops to the main thread to show the new list or to clear the loading state. share,
 * download and openPlayer delegate to share, save and player components and send stats events
 * tagged with the item's key.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.friends;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.ResultCallback;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.WhatsAppStatusLoader;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.ActivityProvider;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.feed.FeedPresenter;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.feed.FeedView;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.PlayListHolder;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.StatusVideoPalyer;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareDownloader;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.WhatsAppShare;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.ToastUtils;

import java.util.List;

public final class FriendsFeedPresenter implements ResultCallback, FeedPresenter {

    /**
     * May return null; share checks for this before using it, but openPlayer does not.
     */
    private ActivityProvider activityProvider;
    /**
     * Set by attachView; start and onResult use it, so attachView must come first.
     */
    FeedView feedView;

    public FriendsFeedPresenter(ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void share(StatusItem item) {
        if (activityProvider.getActivity() == null) {
            return;
        }

        // On failure, the error text is shown as a short toast on the application context, which
        // does not depend on the activity still being alive.
        WhatsAppShare.share(activityProvider.getActivity(), "1242.status_friends.0.0", "ugc", item,
                new WhatsAppShare.ShareCallback() {
                    @Override
                    public void onResult(boolean success, String error) {
                        if (!success) {
                            ToastUtils.showToast(AppContext.appContext, error, Toast.LENGTH_SHORT);
                        }
                    }
                });

        // The event carries the item's key from buildStatusKey under the "md5" name.
        StatsReporter.reportPageEvent("1242.status_friends.video.share", "md5",
                StatsReporter.buildStatusKey(item));

        StatsReporter.reportShareClick("0");
    }

    @Override
    public void download(StatusItem item) {
        // Saving needs no activity, so unlike share there is no provider check here.
        ShareDownloader.ShareDownloaderHolder.getInstance().saveToGallery(item);

        StatsReporter.reportPageEvent("1242.status_friends.video.download", "md5",
                StatsReporter.buildStatusKey(item));
    }

    @Override
    public void openPlayer(List<StatusItem> items, int itemindex) {
        // The range check covers only the stats and mark-as-read step. The player launch below
        // runs for any index.
        if (itemindex < items.size() && itemindex >= 0) {
            final StatusItem item = items.get(itemindex);
            final String key = StatsReporter.buildStatusKey(item);

            StatEvent.Builder builder = StatsReporter.newVmStatusBuilder();
            builder.action = "2101";
            builder.addParam("spm", "1242.status.video.card").addParam("md5", key).build();

            StatsReporter.reportStatusDetailView(StatsReporter.buildStatusKey(item), "ugc");

            // Marks the item as read in the shared loader before the player opens.
            WhatsAppStatusLoader.LoaderHolder.getInstance().markAsRead(item);
        }

        Intent intent = new Intent(activityProvider.getActivity(), StatusVideoPalyer.class);
        // The list goes through the static PlayListHolder; only the start index and a video type
        // of 1 travel as extras.
        PlayListHolder.setPlayList(items);
        intent.putExtra("play_position", itemindex);
        intent.putExtra("key_video_type", 1);
        activityProvider.getActivity().startActivity(intent);
    }

    @Override
    public void attachView(FeedView view) {
        feedView = view;
    }

    @Override
    public void start() {
        // No scan happens here: the loader's current list is shown right after the loading state.
        feedView.showLoading();
        feedView.showItems(WhatsAppStatusLoader.LoaderHolder.getInstance().statuses);
    }

    @Override
    public void stop() {
        // Pull-to-refresh: rescans like restart, without the loading footer; onResult ends the
        // refresh either way.
        WhatsAppStatusLoader.LoaderHolder.getInstance().refresh(this);
    }

    @Override
    public void restart() {
        // The loader rescans and reports back through onResult with this presenter as the
        // callback.
        WhatsAppStatusLoader.LoaderHolder.getInstance().refresh(this);
    }

    @Override
    public void reportVisibleItems(RecyclerView view) {

    }

    @Override
    public void onScrollStateChanged(int dy) {

    }

    @Override
    public void onResult(final boolean success) {
        // View calls are posted to the main thread, whatever thread the loader uses to call back.
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    // The list is read again from the loader after a successful rescan.
                    feedView.showItems(WhatsAppStatusLoader.LoaderHolder.getInstance().statuses);
                } else {
                    // On failure the loading state is cleared and the previously shown items stay.
                    feedView.hideLoading();
                }
            }
        });
    }
}
