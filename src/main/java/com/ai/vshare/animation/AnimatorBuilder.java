/*
 * Gathers property animators for a fixed group of views into a list that its chain later plays
 * together. Duration and end action are stored on the chain, not here, and start hands control to
 * the chain.
 */
package com.ai.vshare.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class AnimatorBuilder {
    final View[] views;
    final List<Animator> animators = new ArrayList<>();
    private boolean scaleByDensity = false;
    public final AnimatorChain chain;
    boolean primary;

    public AnimatorBuilder(AnimatorChain chain, View... viewArr) {
        this.chain = chain;
        this.views = viewArr;
    }

    /**
     * Adds one animator per view; with density scaling on, each value is multiplied by the first
     * view's density, so 8 becomes 24 at density 3.
     */
    public final AnimatorBuilder animateProperty(String str, float... fArr) {
        for (View view : this.views) {
            List<Animator> list = this.animators;
            float[] values = fArr;
            if (this.scaleByDensity) {
                values = new float[fArr.length];
                for (int i = 0; i < fArr.length; i++) {
                    values[i] = fArr[i] * this.views[0].getContext().getResources().getDisplayMetrics().density;
                }
            }
            list.add(ObjectAnimator.ofFloat(view, str, values));
        }
        return this;
    }

    public final AnimatorBuilder setDuration(long j) {
        this.chain.duration = j;
        return this;
    }

    public final AnimatorBuilder withEndAction(AnimatorActions.EndAction endAction) {
        this.chain.endAction = endAction;
        return this;
    }

    public final AnimatorChain start() {
        this.chain.play();
        return this.chain;
    }

    /**
     * Adds scaleX animators for all views, then scaleY, so two views give four animators sharing
     * the same values.
     */
    public final AnimatorBuilder scale(float... fArr) {
        animateProperty("scaleX", fArr);
        return animateProperty("scaleY", fArr);
    }
}
