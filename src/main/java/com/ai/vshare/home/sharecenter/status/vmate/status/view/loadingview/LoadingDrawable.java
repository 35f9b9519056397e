/*
 * Wraps a LoadingRenderer as an animatable Drawable. The constructor installs a Callback in the
 * renderer, so each animator frame invalidates this drawable. Bounds changes are forwarded to the
 * renderer, and drawing is delegated only while the bounds are non-empty. start, stop and
 * isRunning drive the renderer's animator, and the intrinsic size comes from the renderer's width
 * and height. With a null renderer, every operation does nothing and the size is zero.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * 加载指示器Drawable
 */
public final class LoadingDrawable extends Drawable implements Animatable {

    private final LoadingRenderer renderer;
    /**
     * Forwards to this drawable's own invalidate and schedule calls and ignores the Drawable
     * argument, which is why the renderer can pass null.
     */
    private final Callback callback = new Callback() {
        @Override
        public void invalidateDrawable(Drawable d) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable d, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable d, Runnable what) {
            unscheduleSelf(what);
        }
    };

    public LoadingDrawable(LoadingRenderer loadingRenderer) {
        renderer = loadingRenderer;
        if (renderer != null) {
            renderer.callback = callback;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (renderer != null) {
            renderer.setRenderBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips drawing until a size has been assigned, for example before the first layout.
        if (renderer != null && !getBounds().isEmpty()) {
            renderer.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // eat this
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // eat this
    }

    @Override
    public int getOpacity() {
        // Translucent because the renderers paint shapes and bitmaps that do not cover the whole
        // bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (renderer != null) {
            renderer.start();
        }
    }

    @Override
    public void stop() {
        if (renderer != null && renderer.running) {
            // Clearing running first lets a later start() restart the animation.
            renderer.running = false;
            // With the update listener removed, end() below does not push a final progress value
            // or trigger a redraw, so the last frame stays on screen.
            renderer.animator.removeUpdateListener(renderer.updateListener);
            // Zero repeats and zero duration make end() finish at once; start() restores both
            // values.
            renderer.animator.setRepeatCount(0);
            renderer.animator.setDuration(0);
            renderer.animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        if (renderer != null) {
            // Reports the animator's own state rather than the renderer's running flag.
            return renderer.animator.isRunning();
        }
        return false;
    }

    @Override
    public int getIntrinsicHeight() {
        if (renderer != null) {
            // Truncates the renderer's float pixel size to whole pixels.
            return (int) renderer.height;
        }
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        if (renderer != null) {
            return (int) renderer.width;
        }
        return 0;
    }
}
