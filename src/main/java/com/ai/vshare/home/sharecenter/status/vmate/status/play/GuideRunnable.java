/*
 * Shows a swipe guide over the player once the presenter's player container is visible, and sets a
 * flag so that runs after that return early. The guide fills the container. Its mask dims while
 * its content pops in, both arrow animations loop, and a tap or a timer removes it.
 * PlayerEventListener posts it three seconds after playback starts.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.DismissClickListener;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.DismissRunnable;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.SwipeGuideView;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareSettings;

/**
 * Reads the player screen through the presenter when it runs, not when it is posted, so the
 * visibility check sees the state after the delay.
 */
final class GuideRunnable implements Runnable {

    final StatusPlayPresenter presenter;

    GuideRunnable(StatusPlayPresenter p) {
        presenter = p;
    }

    @Override
    public final void run() {
        if (ShareSettings.getFlag("flag_status_has_show_player_guide_view")) {
            return;
        }
        StatusVideoPalyer view = presenter.videoView;
        // A missing or hidden container returns before the flag is set, so a later post can still
        // show the guide.
        if (view.container == null || view.container.getVisibility() != View.VISIBLE) {
            return;
        }
        // The flag is set before the view is built. One GuideRunnable is posted per onPlay, so
        // every run after the first that passes the check returns at the top.
        ShareSettings.setFlag("flag_status_has_show_player_guide_view");
        SwipeGuideView guide = new SwipeGuideView(view);
        view.container.addView(guide, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        GuideDismissListener dismissListener = new GuideDismissListener(view, guide);
        StatsReporter.reportActionEvent("1242.status_detail.guide.0", new String[]{});
        guide.dismissListener = dismissListener;
        // The mask fades from full to 0.3 alpha over 300 ms. fillAfter keeps it at 0.3 when the
        // animation ends instead of snapping back to opaque.
        AlphaAnimation visibility = new AlphaAnimation(1f, 0.3f);
        visibility.setDuration(300);
        visibility.setFillBefore(false);
        visibility.setFillAfter(true);
        guide.maskView.startAnimation(visibility);

        // The content grows from 80% to full size about its centre while fading in. Both parts
        // share one decelerating interpolator and the 300 ms duration set on the AnimationSet.
        ScaleAnimation scale = new ScaleAnimation(0.8f, 1f, 0.8f, 1f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        AnimationSet animatorSet = new AnimationSet(true);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addAnimation(scale);
        animatorSet.addAnimation(alpha);
        animatorSet.setDuration(300);
        guide.contentLayout.startAnimation(animatorSet);
        // Both arrows are rewound to progress 0 before looping, so each starts from its first
        // frame.
        guide.upArrowView.setProgress(0f);
        guide.downArrowView.setProgress(0f);
        guide.upArrowView.loop(true);
        guide.upArrowView.playAnimation();
        guide.downArrowView.loop(true);
        guide.downArrowView.playAnimation();
        // The guide dismisses itself after 3 s. A tap is handled by DismissClickListener.
        guide.postDelayed(new DismissRunnable(guide), 3000);
        guide.setOnClickListener(new DismissClickListener(guide));
    }
}
