/*
 * Base class for loading animations. It owns a linear ValueAnimator from 0 to 1 that restarts
 * forever. Each frame passes the animated value to updateProgress and then asks callback to
 * invalidate, and the drawable's redraw calls draw. Subclasses choose duration and size in
 * initDefaults, keep state in updateProgress and clear it in resetState. callback must be
 * assigned, as LoadingDrawable's constructor does, before the animator produces a frame.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.dorrorex.util.CommonUtils;

/**
 * 执行指示器动画的渲染器
 */
public abstract class LoadingRenderer {

    protected final Rect bounds = new Rect();
    protected long duration;
    Drawable.Callback callback;
    ValueAnimator animator;
    boolean running;
    protected float width;
    protected float height;
    final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animator was built with ofFloat, so the animated value is always a Float between
            // 0 and 1.
            updateProgress((float) animation.getAnimatedValue());
            callback.invalidateDrawable(null);
        }
    };

    public LoadingRenderer() {
        // Runs before setDuration so a subclass's duration is used. Because it runs inside this
        // constructor, an override executes before the subclass's own field initializers.
        initDefaults();
        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(updateListener);
    }

    protected void addAnimatorListener(Animator.AnimatorListener animatorListener) {
        animator.addListener(animatorListener);
    }

    /**
     * Start the animation
     */
    final void start() {
        // Repeat calls while running are ignored, so callers may call start freely.
        if (!running) {
            running = true;
            resetState();
            // Removing before adding keeps exactly one copy of the listener, whether or not stop()
            // removed it earlier.
            animator.removeUpdateListener(updateListener);
            animator.addUpdateListener(updateListener);
            // Undoes the zero repeat count and zero duration that LoadingDrawable.stop leaves on
            // the animator.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(duration);
            animator.start();
        }
    }

    final void setRenderBounds(Rect bounds) {
        // Copies the coordinates, so later changes to the caller's Rect do not affect the
        // renderer.
        this.bounds.set(bounds);
    }

    protected void initDefaults() {
        width = CommonUtils.dpToPx(56f);
        height = CommonUtils.dpToPx(56f);
        duration = ANIMATION_DURATION;
    }

    /**
     * @param progress 动画进度，范围0f-1f
     */
    protected abstract void updateProgress(float progress);

    protected void draw(Canvas canvas) {

    }

    /**
     * 重置状态，主要是重置累积的变量
     */
    protected abstract void resetState();

    /**
     * Cycle length in milliseconds, used only when a subclass keeps the base initDefaults.
     */
    protected final static int ANIMATION_DURATION = 1333;
}
