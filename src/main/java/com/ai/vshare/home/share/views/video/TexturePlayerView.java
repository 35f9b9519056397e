/*
 * A video surface view that hands its texture lifecycle to the shared player manager. It turns a
 * finger-down during playback into a request to show the playback controls.
 */
package com.ai.vshare.home.share.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

/**
 * 视频播放View，负责手势的处理
 */
public class TexturePlayerView extends TextureView {
    private PlaybackControls menuView; // 控制View

    private OnTouchListener touchListener = (view, motionEvent) -> {
        // The event is consumed only on ACTION_DOWN while playing; any other event returns false
        // and passes on. setMenuView must be called before the first such touch.
        if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN) && VideoPlayerManager.getInstance().player.state == PlayerWrapper.PLAYING) {
            menuView.showControls();
            return true;
        }
        return false;
    };

    public TexturePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(VideoPlayerManager.getInstance());
        setOnTouchListener(touchListener);
    }

    public void setMenuView(PlaybackControls controlsView) {
        this.menuView = controlsView;
    }
}
