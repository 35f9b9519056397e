/*
 * Performs the swipe guide's dismissal as a Runnable, so it can be posted or run directly without
 * a click. The steps match the click listener: cancel both arrow animations and any content
 * animation, and run a 300 ms mask alpha animation from 0.3 to 1.0. In parallel, the content
 * column scales to 80% about its centre while fading to transparent under deceleration. Only the
 * end of the mask animation triggers the callback, which is posted to the main thread.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.dorrorex.thumb.ThreadPools;

public final class DismissRunnable implements Runnable {
    final SwipeGuideView swipeGuide;

    public DismissRunnable(SwipeGuideView swipeGuide) {
        this.swipeGuide = swipeGuide;
    }

    @Override
    public final void run() {
        swipeGuide.upArrowView.cancelAnimation();
        swipeGuide.downArrowView.cancelAnimation();
        swipeGuide.contentLayout.clearAnimation();

        AlphaAnimation fadeOut = new AlphaAnimation(0.3f, 1.0f);
        fadeOut.setDuration(300);

        // If no listener is present at run time, no end callback is installed, even if one is
        // assigned before the animation ends.
        if (swipeGuide.dismissListener != null) {
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    ThreadPools.postToMain(new Runnable() {
                        @Override
                        public final void run() {
                            // Re-read on the main thread, since dismissListener may have been
                            // cleared after the animation started.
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

        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.addAnimation(scaleOut);
        animSet.addAnimation(alphaOut);
        animSet.setDuration(300);
        animSet.setAnimationListener(null);
        swipeGuide.contentLayout.startAnimation(animSet);
    }
}
