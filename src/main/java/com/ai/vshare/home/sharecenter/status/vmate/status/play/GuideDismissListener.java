package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.SwipeGuideView;

/**
 * Takes the swipe guide off the player screen once its dismiss animation has ended.
 */
final class GuideDismissListener implements SwipeGuideView.DismissListener {
    private final StatusVideoPalyer activity;
    private final SwipeGuideView guide;

    GuideDismissListener(StatusVideoPalyer activity, SwipeGuideView guide) {
        this.activity = activity;
        this.guide = guide;
    }

    @Override
    public void onDismissed() {
        guide.dismissListener = null;
        if (activity.container != null) {
            activity.container.removeView(guide);
        }
    }
}
