package com.ai.vshare.home.sharecenter.local.view;

import android.animation.ValueAnimator;

/**
 * Update listener of the connect-success animation: grows the centre dot, then lays the dots
 * out again and redraws.
 */
final class ConnectingProgressView$1 implements ValueAnimator.AnimatorUpdateListener {
    final ConnectingProgressView view;

    ConnectingProgressView$1(ConnectingProgressView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.centerDotRadius = (Float) animation.getAnimatedValue();
        view.layoutDots();
        view.invalidate();
    }
}
