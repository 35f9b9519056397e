/*
 * An overlay that shows play/pause, a seek bar, position and duration over the video, and drives
 * the shared player manager from user input. Showing the controls posts message 100 to hideHandler
 * after 2500 ms, which fades the overlay out while playing; each interaction clears and reposts
 * it. Vertical drags between the title bar and bottom menu change screen brightness on the left
 * half of the screen and volume on the right, and show a percentage. Seek bar progress is in
 * thousandths of the duration, and it is divided by 10 into a percent before it goes to the
 * manager.
 */
package com.ai.vshare.home.share.views.video;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ai.vshare.animation.AnimatorActions;
import com.ai.vshare.animation.AnimatorChain;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FormatUtils;
import com.share.aio.R;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;

/**
 * 播放控制菜单View
 */
public class VideoMenuView extends RelativeLayout implements PlaybackControls {
    /**
     * The URL last passed with needOpen; it is reused to reload when playback is neither running
     * nor paused.
     */
    private String videoUrl;

    private TextView brightnessVoiceText;
    public SeekBar seekBar;
    private View controlMenu;
    private TextView positionText, durationText;
    private View titleBar, bottomMenu;
    private ImageView playButton;

    /**
     * Screen-space Y bounds of the gesture area, refreshed on every layout.
     */
    private float titleBarBottom;
    private float bottomMenuTop;
    /**
     * True after a user pause or a completion; togglePlay uses it to choose resume over reload.
     */
    boolean paused = false;
    /**
     * Set on ACTION_DOWN inside the gesture area; MOVE and UP return false unless it is set.
     */
    private boolean gestureActive = false;
    /**
     * Raw position of the gesture's down event; its X alone decides brightness or volume for the
     * whole drag.
     */
    private Point touchStart = new Point();
    private boolean verticalDirection = true;
    /**
     * Y where the last step was applied; the next step fires once the finger is more than stepSize
     * away from it.
     */
    private float lastTouchY = 0;
    /**
     * Cached maximum volume; 0 means it has not been read yet or there is no volume to adjust.
     */
    private float maxVolume = 0;
    /**
     * Pixels per brightness or volume step; it stays 10 until setScreenDirection loads a
     * dimension.
     */
    private float stepSize = 10;
    /**
     * True once a drag has changed brightness or volume; while set, message 100 does nothing,
     * until the finger lifts.
     */
    private boolean adjusting = false;

    public VideoMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Every child looked up here must exist in the inflated layout, because the other methods
        // use these fields directly.
        super.onFinishInflate();
        brightnessVoiceText = findViewById(R.id.brightness_voice_tv);
        bottomMenu = findViewById(R.id.video_bottom_menu);
        titleBar = findViewById(R.id.video_titlebar);
        seekBar = findViewById(R.id.video_play_seekbar);
        controlMenu = findViewById(R.id.video_control_menu);
        playButton = findViewById(R.id.video_play_btn);
        positionText = findViewById(R.id.video_play_time);
        durationText = findViewById(R.id.video_duration_tv);
    }

    // 在播放过程中，底部的控制栏会自动隐藏
    // 我们设置一个handler来处理这个事件
    Handler hideHandler = new Handler() {
        // Message 100 fades the menu out over 500 ms, but only while playing and not during a
        // brightness or volume drag. FadeOutListener then decides the final visibility.
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 100 && !adjusting && VideoPlayerManager.getInstance() != null
                    && VideoPlayerManager.getInstance().player.state == PlayerWrapper.PLAYING) {
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(500);
                animation.setInterpolator(new LinearInterpolator());
                animation.setAnimationListener(new FadeOutListener(VideoMenuView.this));
                startAnimation(animation);
            }
        }
    };

    @Override
    public void showControls() {
        // Both branches restart the 2500 ms hide timer; only a hidden overlay is faded in first,
        // so repeated taps on a visible overlay just extend the timeout.
        if (getVisibility() == VISIBLE) {
            //reset timer
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler.sendEmptyMessageDelayed(100, 2500);
        } else {
            setControlsVisible(true);
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler.sendEmptyMessageDelayed(100, 2500);
        }
    }

    /**
     * Shows the overlay, control menu and play button, and cancels any fade and pending hide. fade
     * picks a 500 ms fade-in over an immediate alpha of 1. No new hide message is posted, so the
     * controls stay until a caller reposts one.
     */
    void setControlsVisible(boolean fade) {
        clearAnimation();
        hideHandler.removeCallbacksAndMessages(null);
        setVisibility(VISIBLE);
        controlMenu.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        if (fade) {
            AlphaAnimation inAlphaAnimation = new AlphaAnimation(0f, 1f);
            inAlphaAnimation.setDuration(500);
            inAlphaAnimation.setInterpolator(new LinearInterpolator());
            startAnimation(inAlphaAnimation);
        } else {
            setAlpha(1);
        }
    }

    /**
     * Returns true when a load was started (a forced open or a reload) and false for pause or
     * resume. Branches are checked in order: forced open, pause if playing, resume if paused,
     * otherwise reload the last URL.
     */
    public final boolean togglePlay(boolean needOpen, String url) {
        boolean open = false;
        if (needOpen) {//不需要判断状态，一定重新播放
            open = true;
            videoUrl = url;
            // Release and load go through the manager's single handler thread in order, so the old
            // player is released before the new one is set up.
            VideoPlayerManager.getInstance().release();
            showPauseIcon();
            // If no surface is ready yet, this only records the URL, and the player is built once
            // the texture becomes available.
            VideoPlayerManager.getInstance().loadVideo(videoUrl);
        } else if (VideoPlayerManager.getInstance().isPlaying()) {//暂停和继续播放分开处理
            pauseVideo(false);
        } else if (paused) {
            // Resuming restarts the hide timer without showing the controls again.
            hideHandler.sendEmptyMessageDelayed(100, 2500);
            VideoPlayerManager.getInstance().resume();
            paused = false;
            playButton.setImageResource(R.drawable.video_controls_pause);
        } else {
            // Neither playing nor paused, so the last URL is loaded again from the start.
            open = true;
            showPauseIcon();
            VideoPlayerManager.getInstance().loadVideo(videoUrl);
        }
        return open;
    }

    /**
     * Sets the pause icon and restarts the hide timer; it is used whenever playback is started or
     * restarted.
     */
    void showPauseIcon() {
        playButton.setImageResource(R.drawable.video_controls_pause);
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.sendEmptyMessageDelayed(100, 2500);
    }

    @Override
    public void updateProgress(int pos, int pg, int total) {
        // pos and total are milliseconds from the player; pg is the position in thousandths, e.g.
        // 30000 of 120000 ms gives 250.
        positionText.setText(FormatUtils.formatDuration(pos));
        seekBar.setProgress(pg);
        durationText.setText(FormatUtils.formatDuration(total));
    }

    /**
     * With showControl, the current position is kept so that a player which prepares later is
     * paused there instead of playing on. The controls are then shown without a fade and stay,
     * because no hide message is posted.
     */
    public void pauseVideo(boolean showControl) {
        // Progress 437 becomes 43, i.e. 43 percent; any progress under 10 gives 0, which
        // setPendingSeek ignores.
        if (showControl)
            VideoPlayerManager.getInstance().setPendingSeek(seekBar.getProgress() / 10);
        VideoPlayerManager.getInstance().pause();
        setControlsVisible(false);
        playButton.setImageResource(R.drawable.video_controls_play);
        paused = true;
    }

    @Override
    public void onPrepared() {
        //初始化时自动开始
        showPauseIcon();
    }

    @Override
    public void onCompletion() {
        // paused is set so that the next togglePlay resumes the existing player instead of
        // reloading it; the overlay stays up with the seek bar and time reset.
        paused = true;
        setControlsVisible(false);
        playButton.setImageResource(R.drawable.video_controls_play);
        seekBar.setProgress(0);
        positionText.setText("00:00");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Read again on each layout in screen coordinates, since they are compared with raw
        // screen Y below.
        int[] location = new int[2];
        titleBar.getLocationOnScreen(location);
        // The gesture area starts at the title bar's bottom edge and ends at the bottom menu's top
        // edge.
        titleBarBottom = location[1] + titleBar.getHeight();
        bottomMenu.getLocationOnScreen(location);
        bottomMenuTop = location[1];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN always returns true so that later events of the gesture arrive here; MOVE and UP
        // return false when no gesture was started.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Only a down strictly between the two bars starts an adjustment, so touches on
                // the bars never change brightness or volume.
                if (event.getRawY() > titleBarBottom && event.getRawY() < bottomMenuTop) {
                    touchStart.x = (int) event.getRawX();
                    touchStart.y = (int) event.getRawY();
                    lastTouchY = touchStart.y;
                    gestureActive = true;
                } else {
                    gestureActive = false;
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (!gestureActive) return false;
                // On release the percentage label fades over 500 ms, then it is hidden and its
                // alpha restored to 1 for the next time it is shown.
                AnimatorChain.of(brightnessVoiceText, brightnessVoiceText)
                        .animateProperty("alpha", 1, 0)
                        .setDuration(500)
                        .withEndAction(new AnimatorActions.EndAction() {
                            @Override
                            public void onEnd() {
                                brightnessVoiceText.setVisibility(GONE);
                                brightnessVoiceText.setAlpha(1f);
                            }
                        })
                        .start();
                // Clearing adjusting and reposting message 100 lets the overlay auto-hide 2500 ms
                // after the drag ends.
                adjusting = false;
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler.sendEmptyMessageDelayed(100, 2500);
            }
            break;
            case MotionEvent.ACTION_MOVE:
                if (!gestureActive) return false;
                // Raw Y grows downward, so moving down lowers and moving up raises. Each event
                // applies at most one step and resets the reference, so a 35 px jump with stepSize
                // 10 still gives a single step.
                float yDistance = event.getRawY() - lastTouchY;
                if (yDistance > stepSize) {
                    setBrightness(false);
                    lastTouchY = event.getRawY();
                    adjusting = true;
                } else if (yDistance < -stepSize) {
                    setBrightness(true);
                    lastTouchY = event.getRawY();
                    adjusting = true;
                }
                break;
        }
        return true;
    }

    public void setScreenDirection(boolean vertical) {
        verticalDirection = vertical;
        // Loads the per-orientation step size in pixels from dimension resources.
        stepSize = getContext().getResources().getDimension(verticalDirection ? R.dimen.video_move_step_vertical : R.dimen.video_move_step_horizontal);
    }

    /**
     * 设置视频亮度或音量
     */
    private void setBrightness(boolean isAdd) {
        //左侧为亮度
        boolean leftSide = touchStart.x < CommonUtils.getScreenWidth() / 2;
        int percentage;
        if (leftSide) {
            // Brightness moves in steps of 17 on a clamped 0..255 scale; e.g. 250 + 17 = 267
            // clamps to 255 and shows 100%, while 100 shows 39%.
            int near = AppUtils.getScreenBrightness() + (isAdd ? 17 : -17);
            near = Math.max(Math.min(near, 255), 0);
            AppUtils.setScreenBrightness(near);
            percentage = (int) (near / Float.valueOf(255.0F) * 100);

            //统计
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "v_play";
            builder.ckUrl = "v_light";
            builder.send();
        } else {
            // The volume is changed first and then read back, so the label shows the level after
            // the step; e.g. 7 of 15 shows 46%.
            AppUtils.adjustVolume(isAdd);
            if (maxVolume == 0) {
                maxVolume = AppUtils.getMaxVolume();
            }
            //没有音量直接返回
            if (maxVolume == 0) {
                return;
            }
            int current = AppUtils.getVolume();
            percentage = (int) (current * 1.0f / maxVolume * 100);

            //统计
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "v_play";
            builder.ckUrl = "v_voice";
            builder.send();
        }
        // leftSide also picks the brightness or the volume icon beside the percentage.
        brightnessVoiceText.setVisibility(VISIBLE);
        brightnessVoiceText.setText(percentage + "%");
        brightnessVoiceText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(leftSide ? R.drawable.icon_brightness : R.drawable.icon_voice), null, null, null);
    }

    /**
     * Connects the seek bar to the player: user changes seek at once, and the auto-hide timer is
     * held off while the thumb is being dragged.
     */
    public static final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        final VideoMenuView videoMenu;
        private boolean tracking;

        public SeekListener(VideoMenuView videoMenu) {
            this.videoMenu = videoMenu;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user changes seek; updateProgress also sets the progress, and that must not
            // seek back.
            if (fromUser) {
                this.videoMenu.showControls();
                // showControls has just reposted the hide message, so while tracking it is removed
                // again at once.
                if (this.tracking) {
                    this.videoMenu.hideHandler.removeMessages(100);
                }
                // progress / 10 turns thousandths into the percent that the manager's handler
                // scales by the duration.
                VideoPlayerManager.getInstance().seekTo(seekBar.getProgress() / 10);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            this.tracking = true;
            this.videoMenu.hideHandler.removeMessages(100);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            this.tracking = false;
            this.videoMenu.showControls();
            int progress = seekBar.getProgress() / 10;
            VideoPlayerManager.getInstance().seekTo(progress);
            // A playing video gets the pause icon and a fresh hide timer; a paused one keeps its
            // play icon.
            if (!this.videoMenu.paused) {
                this.videoMenu.showPauseIcon();
            }
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "v_play";
            builder.ckUrl = "v_seek";
            builder.send();
        }
    }

    /**
     * Finishes the auto-hide fade. If playback stopped during the 500 ms fade, the controls come
     * back at full alpha; otherwise the overlay becomes INVISIBLE, so the next tap fades it back
     * in through showControls.
     */
    static final class FadeOutListener implements Animation.AnimationListener {
        final VideoMenuView videoMenu;

        FadeOutListener(VideoMenuView videoMenu) {
            this.videoMenu = videoMenu;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            if (VideoPlayerManager.getInstance().player.state != PlayerWrapper.PLAYING) {
                this.videoMenu.setControlsVisible(false);
            } else {
                this.videoMenu.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }
}
