package com.ai.vshare.home.share.views.video;

import android.view.animation.Animation;

final class VideoMenuView$3 implements Animation.AnimationListener {
    final VideoMenuView videoMenu;

    VideoMenuView$3(VideoMenuView videoMenu) {
        this.videoMenu = videoMenu;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (VideoPlayerManager.getInstance().player.state != 1) {
            this.videoMenu.setControlsVisible(false);
        } else {
            this.videoMenu.setVisibility(4);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
