/*
 * Stacks a video slot, a cover image, a centred play button and a bottom loading bar in one
 * FrameLayout, with a transparent view on top that feeds every touch to a GestureDetector. Taps go
 * to the PlayerCallback given at construction. The player drives the layers through PlayerHost:
 * startPlayback maps player states to cover, loading-bar and dialog changes, and seekTo maps
 * message codes to play-button and cover visibility. PlayCardView writes currentItem and resizes
 * coverImage and containerView directly, while attachView and pause set and clear the video view
 * that hasVideoAttached checks.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.share.aio.R;
import com.dorrorex.util.ToastUtils;
import com.uc.muse.player.IPlayView;


public final class VideoPlayerView extends FrameLayout implements PlayerHost {
    /**
     * Parsed once per class; the loading bar is tinted with the first entry.
     */
    private final static int[] LOADING_COLORS = {
            Color.parseColor("#FF6D38"),
            Color.parseColor("#FF9c38")
    };
    /**
     * Slot that holds the video view; none of its descendants can take focus.
     */
    FrameLayout containerView;
    ThumbnailView coverImage;
    StatusItem currentItem;
    ImageView playButton;
    final PlayerCallback listener;
    private View videoView;
    private GestureDetector gestureDetector;
    private View loadingBar;
    /**
     * Wall-clock time of the last double tap, used to drop the single tap that follows it.
     */
    private long lastTapTime;

    public VideoPlayerView(Context context, PlayerCallback callback) {
        super(context);
        listener = callback;
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onDoubleTap(MotionEvent e) {
                lastTapTime = System.currentTimeMillis();
                listener.onDoubleTapped();
                return true;
            }

            @Override
            public final boolean onSingleTapConfirmed(MotionEvent e) {
                // Example: a double tap at 0 ms followed by a single-tap confirmation at 1,200 ms
                // is dropped, while one at 1,600 ms reaches onSingleTap.
                long now = System.currentTimeMillis();
                // single taps right after a double tap are ignored
                if (Math.abs(now - lastTapTime) < 1500L) {
                    return super.onSingleTapConfirmed(e);
                }
                listener.onSingleTap();
                return true;
            }
        });
        Context appContext = getContext();

        FrameLayout overlayRoot = new FrameLayout(appContext);

        // Keeps the cover and video, which PlayCardView.onBind resizes, drawn inside the overlay's
        // bounds.
        overlayRoot.setClipChildren(true);
        containerView = new FrameLayout(appContext);
        containerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        overlayRoot.addView(containerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        // The cover lies above the video slot and hides the video until it is set GONE; black
        // shows while the image loads and when loading fails.
        coverImage = new ThumbnailView(appContext, new ImageView(appContext));
        ColorDrawable drawable = new ColorDrawable(Color.BLACK);
        coverImage.setDefaultDrawable(drawable);
        coverImage.setErrorDrawable(drawable);

        overlayRoot.addView(coverImage, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        playButton = new ImageView(appContext);
        // Starts hidden; seekTo and the dialog started from startPlayback can show it.
        playButton.setVisibility(GONE);

        playButton.setImageDrawable(getResources().getDrawable(R.drawable.player_to_play_btn));

        int playBtnSize = getResources().getDimensionPixelSize(R.dimen.infoflow_item_video_card_play_btn_size);
        overlayRoot.addView(playButton, new FrameLayout.LayoutParams(playBtnSize, playBtnSize, Gravity.CENTER));

        // The UC loading bar is not to be had: the platform's indeterminate horizontal bar in the
        // first loading colour stands in for it.
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        // The bar is one stroke dimension high and anchored to the bottom edge.
        int strokeWidth = getResources()
                .getDimensionPixelSize(R.dimen.iflow_v_feed_progress_bar_stroke);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(LOADING_COLORS[0]));

        progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, strokeWidth, Gravity.BOTTOM));

        loadingBar = progressBar;
        overlayRoot.addView(loadingBar);

        addView(overlayRoot, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        // Added last, so it lies above the overlay and gets touches first; being clickable makes
        // it consume ACTION_DOWN even when the detector returns false, so the rest of the gesture
        // still reaches the listener.
        View touchView = new View(appContext);
        touchView.setClickable(true);
        touchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        addView(touchView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void pause() {
        // Clearing the reference makes hasVideoAttached false, so PlayCardView.attachPlayer no
        // longer reports or hands back this video.
        videoView = null;
        coverImage.setVisibility(VISIBLE);
    }

    @Override
    protected final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the view shows the play button only when the callback allows playback; becoming
        // visible again does not hide it.
        if (visibility != VISIBLE && listener.isPlaybackAllowed()) {
            playButton.setVisibility(VISIBLE);
        }
    }

    public final boolean hasVideoAttached() {
        // Both checks are needed: attachView only records the reference, and the view counts as
        // attached only while it is also a child of containerView.
        return videoView != null && getContainerView().indexOfChild(videoView) >= 0;
    }

    public final View getVideoView() {
        return videoView;
    }

    @Override
    public final void attachView(View view) {
        videoView = view;
    }

    @Override
    public final ViewGroup getContainerView() {
        return containerView;
    }

    @Override
    public final void seekTo(int msg) {
        // Code 1001 hides the play button, 1002 shows it and 1010 hides the cover after 200 ms;
        // other codes change nothing.
        if (msg != 1010) {
            switch (msg) {
                case 1001:
                    playButton.setVisibility(GONE);
                    break;
                case 1002:
                    playButton.setVisibility(VISIBLE);
                    break;
            }
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    coverImage.setVisibility(GONE);
                }
            }, 200L);
        }
    }

    @Override
    public final void startPlayback(int code, Activity activity) {
        // Default, FinishWifi and FinishError bring the cover back, every listed state except
        // Loading hides the loading bar, and unlisted states change nothing.
        switch (code) {
            case IPlayView.State.STATE_Default: {
                coverImage.setVisibility(VISIBLE);
                setLoadingProgressBarVisibility(GONE);
                break;
            }

            case IPlayView.State.STATE_Loading: {
                setLoadingProgressBarVisibility(VISIBLE);
                break;
            }
            case IPlayView.State.STATE_Playing: {
                setLoadingProgressBarVisibility(GONE);
                break;
            }
            case IPlayView.State.STATE_FinishWifi: {
                // Dialog 23 opens on the given activity; its shouldConfirm hook notifies
                // onVideoAttach and returns true, and onConfirm shows the play button and notifies
                // onVideoShown. The cover and loading bar are reset at once, without waiting for
                // the dialog.
                DialogHelper.showDialog(23, activity, new DialogHelper.Callback() {
                    @Override
                    public void onViewCreated(View dialogView) {
                    }

                    @Override
                    public final boolean shouldConfirm() {
                        listener.onVideoAttach();
                        return true;
                    }

                    @Override
                    public final void onConfirm() {
                        playButton.setVisibility(VISIBLE);
                        listener.onVideoShown();
                    }
                });
                coverImage.setVisibility(VISIBLE);
                setLoadingProgressBarVisibility(GONE);
                break;
            }

            case IPlayView.State.STATE_FinishError: {
                ToastUtils.showToast(getContext(), getResources().getString(R.string.infoflow_network_error_tip), 0);
                coverImage.setVisibility(VISIBLE);
                setLoadingProgressBarVisibility(GONE);
                break;
            }

            case IPlayView.State.STATE_FinishNormal:
                setLoadingProgressBarVisibility(GONE);
                break;
        }
    }

    final void setLoadingProgressBarVisibility(int visibility) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visibility);
        }
    }

    @Override
    public final StatusItem getCurrentDataItem() {
        return currentItem;
    }

    /**
     * PlayCardView maps a single tap to play and a double tap to a like; onVideoShown pauses the
     * controller, onVideoAttach releases it and hands over this view, and isPlaybackAllowed means
     * fullscreen.
     */
    public interface PlayerCallback {
        void onSingleTap();

        void onDoubleTapped();

        void onVideoShown();

        void onVideoAttach();

        boolean isPlaybackAllowed();
    }
}
