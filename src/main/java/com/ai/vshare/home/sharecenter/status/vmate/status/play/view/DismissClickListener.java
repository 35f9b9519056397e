/*
 * On a click, tears down the swipe guide with a 300 ms exit animation and then reports the
 * dismissal. It first stops both arrow animations and any running content animation. It then
 * animates the mask's alpha from 0.3 to 1.0 while the content column shrinks to 80% around its
 * centre and fades out. Only the mask animation carries the end callback, which posts onDismissed
 * to the main thread.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.dorrorex.thumb.ThreadPools;

public final class DismissClickListener implements View.OnClickListener {
    final SwipeGuideView swipeGuide;

    public DismissClickListener(SwipeGuideView swipeGuide) {
        this.swipeGuide = swipeGuide;
    }

    @Override
    public final void onClick(View v) {
        swipeGuide.upArrowView.cancelAnimation();
        swipeGuide.downArrowView.cancelAnimation();
        swipeGuide.contentLayout.clearAnimation();

        AlphaAnimation fadeOut = new AlphaAnimation(0.3f, 1.0f);
        fadeOut.setDuration(300);

        // The listener is checked at click time: if none is set then, no end callback is attached,
        // and a listener assigned later is never told.
        if (swipeGuide.dismissListener != null) {
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    ThreadPools.postToMain(new Runnable() {
                        @Override
                        public final void run() {
                            // Checked again because the listener may be cleared during the 300 ms
                            // animation or before the posted task runs.
                            if (swipeGuide.dismissListener != null) {
                                swipeGuide.dismissListener.onDismissed();
                            }
                        }
                    });
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationStart(Animation animation) {
                }
            });
        }
        swipeGuide.maskView.startAnimation(fadeOut);

        ScaleAnimation scaleOut = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);

        // Passing true makes both children use the set's decelerate interpolator, and setDuration
        // on the set gives each child 300 ms.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.addAnimation(scaleOut);
        animSet.addAnimation(alphaOut);
        animSet.setDuration(300);
        animSet.setAnimationListener(null);
        swipeGuide.contentLayout.startAnimation(animSet);
    }
}
