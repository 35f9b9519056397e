/*
 * Drives the status video player screen. It loads the status list through a PlayAction chosen by
 * type, keeps the items, and binds playback to the card at the selected page. loadStatuses fills
 * the list, and pull-to-refresh fills it through SilentRefreshTask with LoadCallbackAdapter.
 * ControlImpl serves the cards: it moves the single page player's view into the host being played,
 * gates playback on network state, and routes share, download, like-animation and URL-switch
 * requests. The listener classes in this package read and write its viewStarted, viewPending and
 * scrollPending flags.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ai.vshare.home.sharecenter.status.vmate.status.data.WhatsAppStatusLoader;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.action.PgcAction;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.action.PlayAction;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.action.UgcAction;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.player.BasePlayer;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.player.MediaItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.player.PlayerArgs;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.player.StatusPlayer;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.preload.PreloadManager;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.PlayCardView;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.PlayerHost;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.Bootstrap;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareDownloader;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.WhatsAppShare;
import com.share.aio.R;
import com.dorrorex.p.splash.LikeEffectController;
import com.dorrorex.p.splash.LikeEffectController.PlayOnceTask;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.ToastUtils;
import com.uc.muse.player.IPlayView;

import java.util.ArrayList;
import java.util.List;

public final class StatusPlayPresenter {

    int retryCount;

    int loadPhase;

    /**
     * Cleared by LoadCallbackAdapter once a pull-to-refresh result is in place.
     */
    boolean refreshing;

    /**
     * The page player shared by all cards. While it is null, ControlImpl's bind, play, toggle and
     * message calls return without doing anything.
     */
    StatusPlayer player;

    /**
     * The load callbacks clear and refill this same list object instead of assigning a new one.
     */
    List<StatusItem> items;

    /**
     * Chosen once in the constructor; it decides how loading, sharing, downloading and favorites
     * are done.
     */
    PlayAction action;

    /**
     * Set after a reload scrolls to page 0; refreshPosition consumes it to bind that page once.
     */
    public boolean scrollPending;

    boolean paused;

    boolean hasFeedback;

    boolean inDetail;

    boolean loadingMore;

    /**
     * Static, so once any ControlImpl.release sets it, every presenter in the process skips the
     * non-Wi-Fi stop in setItemView. Nothing in this class clears it.
     */
    private static boolean suppressAutoPlay;

    /**
     * Set when the player is prepared. Together with viewPending it decides whether
     * PlayEndListener reports an end, and that report clears both.
     */
    boolean viewStarted;

    boolean viewPending;

    PlayControl control;

    StatusVideoPalyer videoView;

    /** Set by the player screen: a start position to scroll to once the list is filled. */
    boolean hasPendingPosition;

    int pendingPosition = -1;

    /** The first load of the screen runs once. */
    boolean loadRequested;

    /** The page last selected by the user, played again after the first load. */
    int lastPosition;

    boolean userScrolled;

    boolean autoPlay = true;

    final Handler handler = new Handler(Looper.getMainLooper());

    public StatusPlayPresenter(int type, StatusVideoPalyer view) {
        Bootstrap.init();
        videoView = view;
        // Type 0 selects PgcAction and every other value selects UgcAction. With type 1, for
        // example, setItemView also marks each played item as read.
        if (type == 0) {
            action = new PgcAction();
        } else {
            action = new UgcAction();
        }
        items = new ArrayList<>();
    }

    final void refreshPosition(int targetPosition) {
        // The flag is cleared before binding, so later calls return until LoadCallbackAdapter arms
        // it again after the next non-empty reload.
        if (!scrollPending) {
            return;
        }
        scrollPending = false;
        bindPosition(targetPosition);
    }

    final void preloadNext() {
        // Looks one page past the current one. When no status is returned for that page, nothing
        // is queued.
        int pos = videoView.videoList.getCurrentPosition() + 1;
        StatusItem item = videoView.getStatusAt(pos);
        if (item == null) {
            return;
        }
        PreloadManager.PreloadTask task = new PreloadManager.PreloadTask();
        // The item's summary is used both as the page URL and as the video URI of the preload
        // task.
        task.pageUrl = item.getSummary();
        task.videoUri = item.getSummary();
        PreloadManager.ManagerHolder.getInstance().addTask(task);
    }

    /**
     * A page was selected: its card starts playing and the next video is queued for preload.
     */
    final void scrollTo(int position) {
        bindPosition(position);
        preloadNext();
    }

    public final StatusItem currentItem() {
        int pos = videoView.videoList.getCurrentPosition();
        return videoView.getStatusAt(pos);
    }

    public final void loadStatuses() {
        // The success branch posts its list and adapter work to the main thread. The failure
        // branch calls scrollWithDelay(false, false) on whatever thread the callback runs on.
        action.checkPermission(new LoadCallback() {
            @Override
            public final void onLoaded(final boolean loaded, final List<StatusItem> data) {
                if (loaded) {
                    ThreadPools.postToMain(new Runnable() {
                        @Override
                        public final void run() {
                            int newSize = data.size();
                            // oldSize is read before clearing; after the clear it would be 0 and
                            // every comparison below would be lost.
                            int oldSize = items.size();
                            boolean shouldScroll = false;
                            // Scroll-in is only for a list that was already non-empty and grew. A
                            // first fill from 0 takes the tryLoadMore path instead.
                            if (oldSize > 0 && newSize > oldSize) {
                                shouldScroll = true;
                            }
                            items.clear();
                            items.addAll(data);
                            // Going from 5 to 8 items inserts 3 rows starting at the adapter
                            // position of index 5. Going from 0 to 4 or from 6 to 3 calls
                            // tryLoadMore, and equal sizes do neither. scrollWithDelay gets true
                            // as its second argument only when the list grew.
                            if (items.size() < oldSize) {
                                videoView.tryLoadMore();
                            } else {
                                if (shouldScroll) {
                                    StatusVideoPalyer palyer = videoView;
                                    int count = items.size();
                                    RecyclerView.Adapter adapter = palyer.adapter;
                                    int start = palyer.adapter.toAdapterPosition(oldSize);
                                    adapter.notifyItemRangeInserted(start, count - oldSize);
                                } else if (items.size() != oldSize) {
                                    videoView.tryLoadMore();
                                }
                            }
                            videoView.scrollWithDelay(true, newSize > oldSize);
                        }
                    });
                } else {
                    videoView.scrollWithDelay(false, false);
                }
            }
        });
    }

    final void bindPosition(int position) {
        // Does nothing for a negative position, for a position with no bound holder, or when the
        // holder's view is not a PlayCardView; otherwise the card is toggled with false.
        if (position < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = videoView.getViewHolder(position);
        if (holder == null) {
            return;
        }
        View itemView = holder.itemView;
        if (!(itemView instanceof PlayCardView)) {
            return;
        }
        ((PlayCardView) itemView).togglePlay(false);
    }

    static PlayerArgs defaultArgs() {
        // Builds a fresh PlayerArgs on each call, with every listed feature key set to false
        // beside the three integer entries.
        PlayerArgs args = new PlayerArgs();
        args.putInt("play_from", 0);
        args.putInt("web_window_id", -1);
        args.putInt("video_element_id", 0);
        args.putBoolean("feature_add_fav", false);
        args.putBoolean("feature_share", false);
        args.putBoolean("feature_video_recommend", false);
        args.putBoolean("feature_related_video", false);
        args.putBoolean("feature_download", false);
        args.putBoolean("feature_play_with_others", false);
        args.putBoolean("feature_video_preview", false);
        args.putBoolean("feature_relative_recommend", false);
        args.putBoolean("feature_check_mobile_network", false);
        args.putBoolean("feature_subtitle", false);
        args.putBoolean("feature_little_win", false);
        args.putBoolean("feature_play_error_handle", false);
        args.putBoolean("feature_show_play_controls", false);
        args.putBoolean("feature_dnt_loop_playback", false);
        args.putBoolean("feature_auto_play", false);
        args.putBoolean("feature_playback_speed", false);
        args.putBoolean("feature_bg_playing", false);
        return args;
    }

    public interface LoadCallback {
        /**
         * loadStatuses reads success to choose its branch, but LoadCallbackAdapter ignores it.
         */
        void onLoaded(boolean success, List<StatusItem> list);
    }

    /**
     * 播放控制接口实现类
     */
    final class ControlImpl implements PlayControl {

        /**
         * One per activity; loadUrl dispatches like-animation touches through it onto the player
         * container.
         */
        LikeEffectController likeEffect;

        ControlImpl(Activity activity) {
            likeEffect = new LikeEffectController(activity);
        }

        @Override
        public final void playItemWithCallback(StatusItem item, WhatsAppShare.ShareCallback callback) {
            // Hands the item and callback to the action's share, passing the player screen.
            action.share(videoView, item, callback);
        }

        @Override
        public final void playItem(StatusItem item) {
            // Only reports an exposure for the item through the action; playback is not started
            // here.
            action.reportExposure(item);
        }

        @Override
        public final void removeItem(StatusItem item) {
            // Downloads the item through the action and shows a short success or failure toast on
            // the application context.
            action.download(videoView, item, new ShareDownloader.DownloadListener() {
                @Override
                public final void onSaved(String path) {
                    ToastUtils.showToast(AppContext.appContext, R.string.download_success, Toast.LENGTH_SHORT);
                }

                @Override
                public final void onFailed() {
                    ToastUtils.showToast(AppContext.appContext, R.string.download_failed, Toast.LENGTH_SHORT);
                }
            });
        }

        @Override
        public final void bindItemView(View container, PlayerHost player) {
            // Without a page player nothing is paused or detached.
            if (StatusPlayPresenter.this.player == null) {
                return;
            }
            StatusPlayer player1 = StatusPlayPresenter.this.player;
            // The shared player is paused first; detachView then removes the container from its
            // parent, removes the host item's favorite and pauses the host.
            player1.pagePlayer.pause();
            // 停止播放，从View树中移除播放View
            detachView(container, player);
        }

        @Override
        public final void loadUrl(String url) {
            LikeEffectController controller = likeEffect;
            View container = videoView.findViewById(R.id.player_container);
            // Only URLs starting with the like-animation prefix are handled; null, empty or other
            // URLs return at once.
            if (TextUtils.isEmpty(url) || !url.startsWith("ext:like_animate:")) {
                return;
            }
            LikeEffectController.TouchEvent ev = controller.parseTouchEvent(url, "ext:like_animate:");
            // playonce sends TouchDown now and queues a PlayOnceTask 100 ms later. play sends only
            // TouchDown, and stop sends TouchUp. Any other action is ignored.
            if (TextUtils.equals(ev.action, "playonce")) {
                ev.phase = "TouchDown";
                controller.dispatchTouch(container, ev);
                ThreadPools.postToMainDelayed(new PlayOnceTask(controller, ev, container), 100L);
            } else if (TextUtils.equals(ev.action, "play")) {
                ev.phase = "TouchDown";
                controller.dispatchTouch(container, ev);
            } else if (TextUtils.equals(ev.action, "stop")) {
                ev.phase = "TouchUp";
                controller.dispatchTouch(container, ev);
            }
        }

        @Override
        public final void setItemView(PlayerHost player) {
            // Without a page player the host is left untouched.
            if (StatusPlayPresenter.this.player == null) {
                return;
            }
            // The host starts in the default state. Each later exit replaces that with an error,
            // Wi-Fi or loading state, except the exit for a missing player view.
            player.startPlayback(IPlayView.State.STATE_Default, videoView);
            Context context = videoView;
            NetworkInfo activeNetworkInfo;
            boolean available;
            // The player screen serves as the Context for the connectivity service. With no active
            // network, available is false.
            if (context != null && (activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo()) != null) {
                available = activeNetworkInfo.isAvailable();
            } else {
                available = false;
            }
            // Offline with the current item's visible flag false gives the error state and no
            // playback. A visible item goes on to the network class check.
            if (!available && !currentItem().visible) {
                player.startPlayback(IPlayView.State.STATE_FinishError, videoView);
                return;
            }
            // 网络类型归类：-1 无网络，5 为 WiFi
            NetworkInfo info = ((ConnectivityManager) videoView.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            int networkType;
            if (info == null) {
                networkType = -1;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = 5;
            } else {
                // Mobile subtypes are grouped into classes 1, 2, 3, 4 or 6, and an unlisted
                // subtype keeps its raw value. For example, subtype 13 becomes 6, while subtype 20
                // stays 20 here.
                networkType = info.getSubtype();
                switch (networkType) {
                    case 1:
                        networkType = 2;
                        break;
                    case 2:
                    case 7:
                        networkType = 3;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                    case 17:
                        networkType = 4;
                        break;
                    case 4:
                    case 11:
                    case 16:
                        networkType = 1;
                        break;
                    case 13:
                    case 18:
                        networkType = 6;
                        break;
                    default:
                        break;
                }
            }
            // Any value outside 1 to 6 becomes 0, so subtype 20 ends as 0; -1 is left as is.
            if (networkType != -1) {
                switch (networkType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        break;
                    default:
                        networkType = 0;
                        break;
                }
            }
            // Every class but 5, including -1 and 0, stops here with the Wi-Fi state. The
            // exceptions are when release has set suppressAutoPlay or the current item is visible.
            if (networkType != 5 && !suppressAutoPlay && !currentItem().visible) {
                player.startPlayback(IPlayView.State.STATE_FinishWifi, videoView);
                return;
            }
            View view = StatusPlayPresenter.this.player.pagePlayer.getView();
            // With no player view the host stays in the default state and nothing is attached.
            if (view == null) {
                return;
            }
            player.startPlayback(IPlayView.State.STATE_Loading, videoView);
            // 播放前，把view树中之前的View移除
            detachView(view, player);
            // 添加目前要播放的View到空的容器，并开始播放
            player.attachView(view);
            // Android throws when a view that still has a parent is added to another ViewGroup;
            // detachView above removes that parent first.
            player.getContainerView().addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The favorite is added for the host's item after detachView removed it, then playback
            // starts. Only the UGC action also marks the item as read.
            action.addFavorite(player.getCurrentDataItem());
            StatusPlayer player1 = StatusPlayPresenter.this.player;
            player1.startPlaying();
            if (action instanceof UgcAction) {
                WhatsAppStatusLoader.LoaderHolder.getInstance().markAsRead(player.getCurrentDataItem());
            }
        }

        @Override
        public final void pause() {
            // Calls finish() on the player screen; the page player itself is not touched here.
            videoView.finish();
        }

        @Override
        public final void release() {
            // Only sets the shared flag; the player and its view are left as they are.
            suppressAutoPlay = true;
        }

        private void detachView(View currentView, PlayerHost player) {
            // A null view skips the removal, but the host's favorite is still removed and the host
            // is still paused.
            if (currentView != null) {
                ViewParent parent = currentView.getParent();
                // 首先从View树中移除正在播放的VideoView
                if (parent != null) {
                    ViewGroup parentView = (ViewGroup) parent;
                    parentView.removeView(currentView);
                }
            }
            // The play-end report of the action.
            action.removeFavorite(player.getCurrentDataItem());
            player.pause();
        }

        @Override
        public final boolean isFullscreen() {
            // True only while a page player exists and is playing.
            return StatusPlayPresenter.this.player != null && StatusPlayPresenter.this.player.pagePlayer.isPlaying();
        }

        @Override
        public final boolean isLoading() {
            return action.supportsDownload();
        }

        @Override
        public final boolean isPlaying() {
            // Works as a toggle. With no player or no player view it returns false and does
            // nothing.
            if (StatusPlayPresenter.this.player == null || StatusPlayPresenter.this.player.pagePlayer.getView() == null) {
                return false;
            }
            // A player that is playing is paused, and true is returned.
            if (StatusPlayPresenter.this.player.pagePlayer.isPlaying()) {
                StatusPlayPresenter.this.player.pagePlayer.pause();
                return true;
            }
            // 如果已经有播放View的存在，那么再次播放
            if (StatusPlayPresenter.this.player.pagePlayer.getView().getParent() != null) {
                StatusPlayer player = StatusPlayPresenter.this.player;
                player.startPlaying();
                return true;
            }
            // A view with no parent is neither paused nor started.
            return false;
        }

        @Override
        public final void showMessage(String msg) {
            if (StatusPlayPresenter.this.player == null) {
                return;
            }
            StatusPlayer player = StatusPlayPresenter.this.player;
            // b() is the player's stop.
            player.b();
            // The bundle holds only the two URLs, so title reads back null. With no extra bundle,
            // app is null too, and page_title and video_from_business are stored as null.
            Bundle bundle = new Bundle();
            bundle.putString("videoUrl", msg);
            bundle.putString("pageUrl", msg);
            String videoUrl = bundle.getString("videoUrl");
            String pageUrl = bundle.getString("pageUrl");
            String title = bundle.getString("title");
            Bundle extra = bundle.getBundle("extra");
            String app = extra != null ? extra.getString("app") : null;
            PlayerArgs args = player.pagePlayer.getArgs();
            args.putString("page_url", pageUrl);
            args.putString("page_title", title);
            args.putString("video_url", videoUrl);
            args.putString("video_from_business", app);
            // The arguments are loaded first; the URI below is then loaded only for a non-empty
            // msg.
            player.load(args);
            StatusPlayer player1 = StatusPlayPresenter.this.player;
            if (!TextUtils.isEmpty(msg)) {
                Uri uri = Uri.parse(msg);
                if (uri != null) {
                    BasePlayer pagePlayer = player1.pagePlayer;
                    String uriString = uri.toString();
                    if (pagePlayer.mediaItem != null) {
                        MediaItem mediaItem = pagePlayer.mediaItem;
                        // With three URLs and currentIndex 2, the last URL is replaced. An index
                        // of -1 or 3 leaves the list unchanged, but loadUri still runs.
                        int index = mediaItem.currentIndex;
                        // 替换当前播放项的地址
                        if (index >= 0 && index < mediaItem.urls.size()) {
                            mediaItem.urls.set(index, uriString);
                        }
                    }
                    player1.pagePlayer.loadUri(uri);
                }
            }
        }
    }

    /**
     * Pull-to-refresh of the player: reloads the list without asking the user; LoadCallbackAdapter
     * puts the new items in place and stops the spinner.
     */
    static final class SilentRefreshTask implements Runnable {
        private final StatusPlayPresenter presenter;

        SilentRefreshTask(StatusPlayPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void run() {
            // Uses checkPermissionSilently where loadStatuses uses checkPermission. The adapter
            // replaces the list whatever the success flag says.
            presenter.action.checkPermissionSilently(new LoadCallbackAdapter(presenter));
        }
    }
}
