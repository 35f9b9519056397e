/*
 * Builds one full-screen status card: a VideoPlayerView filling the card, with a column of like,
 * share and download buttons in the bottom-right corner. It sends their taps to the PlayControl
 * set through setCallback. onBind copies a StatusItem into the buttons and sizes the cover from
 * it. onUnbind and detaching from the window hand any attached video back through the callback and
 * report viewing time. A like can come from a tap, a long press or a double tap on the video; each
 * changes the item's favorite flag and count in place, updates the button and sends an animation
 * request placed at the button's window position.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.WhatsAppShare;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.PlayControl;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.adapter.PositionedItem;
import com.dorrorex.util.CommonUtils;
import com.share.aio.R;
import com.dorrorex.util.ToastUtils;

@SuppressLint({"ViewConstructor"})
public final class PlayCardView extends LinearLayout implements ICardView {
    // Item last accepted by onBind and read by every handler; it stays as it was when onBind
    // rejects its input.
    StatusItem item;
    protected PositionedItem list;
    private LikeButton likeButton;
    IconCountView shareButton;
    // Set by setCallback and cleared in onUnbind; while it is null, animations, like reports,
    // playback and share or download actions do nothing.
    private PlayControl callback;
    private IconCountView downloadButton;
    private VideoPlayerView playerView;
    // URL of the last bound item, which lets onBind notice when the card is rebound to a different
    // video.
    private String currentUrl;
    // True from a long press on the like button until the next ACTION_UP or ACTION_CANCEL, so
    // touchListener knows to send the stop request.
    private boolean longPressed = false;
    // Uptime in milliseconds of the last tap that liked the item or replayed the animation; with
    // likeArmed it opens a 700 ms window.
    private long lastLikeTime;
    // Set when a tap likes the item and cleared when a later tap falls outside the 700 ms window.
    private boolean likeArmed;

    public PlayCardView(Context context) {
        super(context);
        onCreate(context);
    }

    // Falls back to 0 while no positioned item has been bound.
    public final int getPosition() {
        return list != null ? list.getPosition() : 0;
    }

    // Reads the like button's window position into a two-element array and puts x and y into the
    // pattern's %1$d and %2$d; a button at (950, 1600) gives point=950|1600.
    private void dispatchAnimation(String pattern) {
        PlayControl callbackCopy = callback;
        if (callbackCopy == null) {
            return;
        }
        int[] array = new int[2];
        likeButton.getLocationInWindow(array);
        String formatted = String.format(pattern, array[0], array[1]);
        callback.loadUrl(formatted);
    }

    // Sends the current item to PlayControl.playItem after each new like.
    private void reportItem() {
        PlayControl callbackCopy = callback;
        if (callbackCopy == null) {
            return;
        }
        callback.playItem(item);
    }

    public final void setCallback(PlayControl value) {
        this.callback = value;
    }

    private StatusItem getContent() {
        return item;
    }

    // A single listener serves all three buttons, which it tells apart by comparing the clicked
    // view.
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (view == likeButton) {
                StatusItem status = getContent();
                if (status != null) {
                    // a repeated tap shortly after liking replays the animation instead of unliking
                    if (likeArmed) {
                        // Example: a like at uptime 10,000 arms the window; a tap at 10,500 is 500
                        // ms later, so it only replays the animation and moves the window to
                        // 10,500; a tap at 11,300 is 800 ms later, so the window is disarmed and
                        // the tap unlikes.
                        if (lastLikeTime != 0L && SystemClock.uptimeMillis() - lastLikeTime < 700L) {
                            dispatchAnimation("ext:like_animate:action=playonce&point=%1$d|%2$d&from_bus=status&from_pos=card");
                            lastLikeTime = SystemClock.uptimeMillis();
                            return;
                        } else {
                            likeArmed = false;
                        }
                    }

                    // Unliking decrements the count and redraws without the animation flag; liking
                    // uses incrementCount, animates, arms the replay window and reports the item.
                    if (status.favorite) {
                        status.favorite = false;
                        status.count -= 1;
                        likeButton.updateLikeState(false, false);
                        likeButton.setCount(status.count);
                    } else {
                        status.favorite = true;
                        status.incrementCount();
                        likeButton.updateLikeState(true, true);
                        likeButton.setCount(status.count);
                        dispatchAnimation("ext:like_animate:action=playonce&point=%1$d|%2$d&from_bus=status&from_pos=card");
                        lastLikeTime = SystemClock.uptimeMillis();
                        likeArmed = true;
                        reportItem();
                    }
                }
                return;
            }

            if (view == shareButton) {
                PlayControl control = callback;
                if (control != null) {
                    // Captured so the result updates the item that was shared even if the card has
                    // been rebound since.
                    final StatusItem shared = item;
                    control.playItemWithCallback(shared, new WhatsAppShare.ShareCallback() {
                        @Override
                        public final void onResult(boolean success, String message) {
                            if (success) {
                                // width is the number the share button shows, so a successful
                                // share raises it by one; the button is redrawn only if this card
                                // still shows that same item.
                                shared.width++;
                                if (item == shared) {
                                    shareButton.setCount(shared.width);
                                }
                            } else {
                                ToastUtils.showToast(getContext(), message, 0);
                            }
                        }
                    });
                }
                return;
            }

            if (view == downloadButton) {
                PlayControl control = callback;
                if (control != null) {
                    control.removeItem(item);
                }
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View v) {
            // Set first, so the touch listener sends the stop request when the finger lifts, even
            // if no item is bound.
            longPressed = true;
            StatusItem it = getContent();
            if (it != null) {
                // Uses action=play, which touchListener ends with action=stop; the like is added
                // only when the item is not yet a favourite, so a long press never unlikes.
                dispatchAnimation("ext:like_animate:action=play&point=%1$d|%2$d&from_bus=status&from_pos=card");
                if (!it.favorite) {
                    it.favorite = true;
                    it.incrementCount();
                    likeButton.updateLikeState(true, true);
                    likeButton.setCount(it.count);
                    reportItem();
                }
            }
            // Returning true consumes the long click, so Android does not also deliver a click on
            // release, which would toggle the like again.
            return true;
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (longPressed) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    dispatchAnimation("ext:like_animate:action=stop&point=%1$d|%2$d&from_bus=status&from_pos=card");
                    longPressed = false;
                }
            }
            // Returns false so the button's own click and long-click handling still sees every
            // event.
            return false;
        }
    };

    @Override
    public final void onViewDetachedFromWindow() {
        // Leaving the window hands back any attached video through the callback, as onUnbind does.
        attachPlayer();
    }

    @Override
    public final int getCardType() {
        return 0;
    }

    @Override
    public final void onCreate(Context context) {
        // Called once from the constructor: a full-size FrameLayout holds the player, and the
        // button column is added over it, pinned to the bottom-right corner.
        FrameLayout container = new FrameLayout(context);
        addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.playerView = new VideoPlayerView(context, new VideoPlayerView.PlayerCallback() {
            @Override
            public final void onSingleTap() {
                // togglePlay(true) ignores a single tap while the controller is already playing.
                togglePlay(true);
            }

            @Override
            public final void onDoubleTapped() {
                // Does nothing before the first bind; unlike a tap on the like button it only adds
                // a like and never removes one.
                if (item == null || likeButton == null) {
                    return;
                }
                dispatchAnimation("ext:like_animate:action=playonce&point=%1$d|%2$d&from_bus=status&from_pos=card");
                if (!item.favorite) {
                    item.favorite = true;
                    item.incrementCount();
                    likeButton.updateLikeState(true, true);
                    likeButton.setCount(item.count);
                    reportItem();
                }
            }

            @Override
            public final void onVideoShown() {
                if (callback != null)
                    callback.pause();
            }

            @Override
            public final void onVideoAttach() {
                // The controller releases what it holds before it is given this card's player
                // view.
                if (callback != null) {
                    callback.release();
                    callback.setItemView(playerView);
                }
            }

            @Override
            public final boolean isPlaybackAllowed() {
                // VideoPlayerView shows its play button when hidden only while this returns true,
                // that is, in fullscreen.
                return callback != null && callback.isFullscreen();
            }
        });
        container.addView(playerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        likeButton = new LikeButton(context);
        likeButton.setIconImage(getResources().getDrawable(R.drawable.iflow_v_ucshow_like));
        // Initial counts: onBind replaces the share count on every bind, but the like count only
        // while the controller reports loading.
        likeButton.setCount(999);
        likeButton.setOnClickListener(clickListener);
        likeButton.setOnLongClickListener(longClickListener);
        likeButton.setOnTouchListener(touchListener);
        rightLayout.addView(likeButton, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        shareButton = new IconCountView(context);
        shareButton.setCount(99999);
        shareButton.setOnClickListener(clickListener);
        shareButton.setIcon(getResources().getDrawable(R.drawable.iflow_v_feed_whatsapp));
        LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shareParams.topMargin = (int) getResources().getDimension(R.dimen.wa_status_play_detail_button_margin);
        rightLayout.addView(shareButton, shareParams);

        downloadButton = new IconCountView(context);
        downloadButton.setOnClickListener(clickListener);
        downloadButton.setIcon(getResources().getDrawable(R.drawable.wa_status_detail_download));
        downloadButton.setText(getResources().getString(R.string.download_tab_name_dwonload));
        // Reuses shareParams, so the download button gets the same top margin as the share button.
        rightLayout.addView(downloadButton, shareParams);

        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        int margin = (int) getResources().getDimension(R.dimen.iflow_v_feed_action_margin);
        rightParams.setMargins(0, 0, margin,
                (int) getResources().getDimension(R.dimen.wa_status_play_detail_container_margin));
        container.addView(rightLayout, rightParams);
    }

    @Override
    public final void onBind(StatusItem status, PositionedItem positioned) {
        // Items without a summary are rejected outright, leaving the previous item, position and
        // views in place.
        if (status == null || TextUtils.isEmpty(status.getSummary())) {
            return;
        }
        String url = status.getUrl();
        // A new non-empty URL first hands back any video still attached; item is replaced only at
        // the end, so that view-end report uses the old item's like flag and count.
        if (!TextUtils.isEmpty(url) && !url.equals(currentUrl)) {
            currentUrl = url;
            attachPlayer();
        }

        PlayControl callbackCopy = callback;
        // The like button is shown only while a callback exists and reports isLoading; otherwise
        // GONE takes it out of the layout.
        if (callbackCopy != null && callbackCopy.isLoading()) {
            likeButton.setVisibility(View.VISIBLE);
            boolean isFavorite = status.favorite;
            likeButton.updateLikeState(isFavorite, false);
            likeButton.setCount(status.count);
        } else {
            likeButton.setVisibility(View.GONE);
        }

        shareButton.setCount(status.width);

        VideoPlayerView playerViewCopy = playerView;
        if (status == null) {
            playerViewCopy.coverImage.setImageUrl(null);
            StatsReporter.reportPhotoLoad("0");
            StatsReporter.reportPhotoLoad("2");
        } else {
            // Cover and video container get one size: screen width by a height scaled by duration
            // over position when both are positive, else screen height. Example: width 1080,
            // position 720, duration 1280 gives 1080 * 1280 / 720 = 1920.
            int viewWidth = CommonUtils.getScreenWidth();
            int viewHeight;
            boolean hasSize = status.position > 0 && status.duration > 0;
            if (!hasSize) {
                viewHeight = CommonUtils.getScreenHeight();
            } else {
                viewHeight = (int) ((viewWidth * status.duration) / (float) status.position);
            }
            ViewGroup.LayoutParams coverParams = playerViewCopy.coverImage.getLayoutParams();
            coverParams.width = viewWidth;
            coverParams.height = viewHeight;
            // ThumbnailView keeps its own width and height besides its layout params, so both are
            // set.
            playerViewCopy.coverImage.width = viewWidth;
            playerViewCopy.coverImage.height = viewHeight;
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) playerViewCopy.containerView.getLayoutParams();
            containerParams.width = viewWidth;
            containerParams.height = viewHeight;
            String authorUrl = status.getAuthor();
            String reportKey = "0";
            StatsReporter.reportPhotoLoad(reportKey);
            // The cover is loaded from getAuthor(), after a photo-load report with key 0.
            playerViewCopy.coverImage.setImageUrl(authorUrl);
        }

        playerViewCopy.setLoadingProgressBarVisibility(View.GONE);
        // Item and position are stored only after every view has been updated.
        playerViewCopy.currentItem = status;
        item = status;
        list = positioned;
    }

    // With false, this always shows the item's summary and gives the controller this card's player
    // view; with true, it does so only when the controller is not already playing.
    public final void togglePlay(boolean shouldPlay) {
        if (callback == null || item == null) {
            return;
        }
        if (!shouldPlay || !callback.isPlaying()) {
            item.getUrl();
            callback.showMessage(item.getSummary());
            callback.setItemView(playerView);
        }
    }

    @Override
    public final void onUnbind(PositionedItem positioned) {
        // Must run before callback is cleared, because attachPlayer does nothing without a
        // callback.
        attachPlayer();
        playerView.coverImage.recycle();
        playerView.currentItem = null;
        callback = null;
    }

    // Acts only when the player's video view is both recorded and still inside its container. It
    // reports the time since the playStatusStart mark with the item's like flag and count,
    // skipping the report when that time is 0 or less, and then passes the video view and player
    // to bindItemView. A bound item is needed whenever a video is attached.
    private void attachPlayer() {
        if (callback == null) {
            return;
        }

        VideoPlayerView playerViewCopy = playerView;
        if (playerViewCopy.hasVideoAttached()) {
            long elapsed = CommonUtils.getElapsedTime("playStatusStart", System.currentTimeMillis());
            if (elapsed > 0) {
                String duration = String.valueOf(elapsed);
                String favorite = item.favorite ? "1" : "0";
                StatsReporter.reportViewEnd(duration, favorite, String.valueOf(item.count));
            }
            callback.bindItemView(playerViewCopy.getVideoView(), playerViewCopy);
        }
    }

    @Override
    public final void onViewAttachedToWindow() {
    }

    @Override
    public final View getView() {
        return this;
    }

    public final VideoPlayerView getCurrentPlayerView() {
        return playerView;
    }
}
