/*
 * Plays the animators gathered by its builders as one AnimatorSet that runs them together. play
 * merges every builder's list and applies the chain's repeat settings, duration, start delay and
 * interpolator. It then starts the set at once, or on the next pre-draw of a primary builder's
 * first view. A chain with a delegate forwards play to it instead, and a follow-up chain is played
 * when this set ends, after its delegate is cleared.
 */
package com.ai.vshare.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AnimatorChain {
    private List<AnimatorBuilder> builders = new ArrayList<>();
    AnimatorSet animatorSet;
    long duration = 3000;
    private long startDelay = 0;
    public Interpolator interpolator = null;
    private int repeatCount = 0;
    private int repeatMode = 1;
    View preDrawView = null;
    AnimatorChain delegate = null;
    AnimatorChain followUp = null;
    AnimatorActions.EndAction endAction;

    /**
     * Creates a new chain with one builder for the given views and returns that builder, so
     * callers configure it and then call start.
     */
    public static AnimatorBuilder of(View... viewArr) {
        AnimatorChain chain = new AnimatorChain();
        AnimatorBuilder animatorBuilder = new AnimatorBuilder(chain, viewArr);
        chain.builders.add(animatorBuilder);
        return animatorBuilder;
    }

    public final AnimatorChain play() {
        // A delegate takes over entirely; this chain's own animators are not built.
        if (this.delegate != null) {
            this.delegate.play();
            return this;
        }
        List<Animator> animators = new ArrayList<>();
        for (AnimatorBuilder animatorBuilder : this.builders) {
            animators.addAll(animatorBuilder.animators);
        }
        for (AnimatorBuilder animatorBuilder : this.builders) {
            if (animatorBuilder.primary) {
                this.preDrawView = animatorBuilder.views[0];
                break;
            }
        }
        Iterator<Animator> it = animators.iterator();
        while (it.hasNext()) {
            Animator animator = it.next();
            // ObjectAnimator extends ValueAnimator, so every animator added by the builders gets
            // the chain's repeat count and mode; the default mode 1 is ValueAnimator.RESTART.
            if (animator instanceof ValueAnimator) {
                ValueAnimator valueAnimator = (ValueAnimator) animator;
                valueAnimator.setRepeatCount(this.repeatCount);
                valueAnimator.setRepeatMode(this.repeatMode);
            }
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // The set's duration overrides each child's, so all run for the chain's duration, which is
        // 3000 ms unless setDuration changed it.
        animatorSet.setDuration(this.duration);
        animatorSet.setStartDelay(this.startDelay);
        if (this.interpolator != null) {
            animatorSet.setInterpolator(this.interpolator);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                if (endAction != null) {
                    endAction.onEnd();
                }
                if (AnimatorChain.this.followUp != null) {
                    // Clearing the follow-up's delegate first makes its play build its own set
                    // rather than forward.
                    AnimatorChain.this.followUp.delegate = null;
                    AnimatorChain.this.followUp.play();
                }
            }

            @Override
            public final void onAnimationStart(Animator animator) {
            }
        });
        this.animatorSet = animatorSet;
        if (this.preDrawView != null) {
            // Start only once the view is about to be drawn
            this.preDrawView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public final boolean onPreDraw() {
                    // Returning false cancels the current draw pass; removing the listener keeps
                    // the set from being started again on later frames.
                    AnimatorChain.this.animatorSet.start();
                    AnimatorChain.this.preDrawView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        } else {
            this.animatorSet.start();
        }
        return this;
    }
}
