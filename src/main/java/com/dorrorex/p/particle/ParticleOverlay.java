/*
 * Runs a particle effect over an Activity. show() adds the anchor view as a full-screen,
 * untouchable, translucent window and starts a loop that emits particles from the host's items
 * every 200 ms at the current position, schedules their expiry and advances the system. The system
 * calls back onUpdate, which hands live particles to the host and keeps pushing a 200 ms hide
 * timer forward; hide() detaches the window and hides the host. system, host and anchorView must
 * be set before show(), and both runnables stop acting once running is false.
 */
package com.dorrorex.p.particle;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.dorrorex.util.CommonUtils;

import java.util.List;
import java.util.Random;

public final class ParticleOverlay<T> implements ParticleSystem.EmitterListener<T> {

    public boolean running;
    public ParticleSystem<T> system;
    public ParticleHost<T> host;
    public View anchorView;
    public float density = 0f;
    /**
     * Emission point, read by emitRunnable on each tick and updated through moveTo.
     */
    float posX;
    float posY;
    private Context context;
    private LayoutParams layoutParams;

    public ParticleOverlay(Context context) {
        this.context = context;
        density = this.context.getResources().getDisplayMetrics().density;
    }

    public final void show() {
        running = true;
        // This must come first because it creates the params object that addToWindow attaches.
        initLayoutParams();
        addToWindow(context, anchorView, layoutParams);
        // A hide timer left from an earlier session is cancelled so it cannot remove the window
        // just added.
        anchorView.removeCallbacks(hideRunnable);
        // Each run reposts itself. Any pending run is cancelled first, so only one 200 ms chain runs.
        anchorView.removeCallbacks(emitRunnable);
        anchorView.post(emitRunnable);
    }

    /**
     * 添加到Window（仅当context是Activity且view尚未添加时）
     */
    private static void addToWindow(Context context, View view, ViewGroup.LayoutParams params) {
        // A view that already has a parent is treated as attached and is not added twice;
        // non-Activity contexts get no window at all.
        if (!(context instanceof Activity) || view == null || view.getParent() != null) {
            return;
        }
        adjustLayoutParams(context, params);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        // A failed addView is swallowed, so the emit loop still starts even when no window
        // appeared.
        try {
            windowManager.addView(view, params);
        } catch (Throwable throwable) {
            // Do nothing
        }
    }

    /**
     * 调整layoutParams：清除应用窗口的token，并根据状态栏高度设置全屏标志
     */
    private static void adjustLayoutParams(Context context, ViewGroup.LayoutParams params) {
        if (!(params instanceof LayoutParams)) {
            return;
        }
        LayoutParams windowParams = (LayoutParams) params;
        // Types 1 to 99 are the application window range; their token is cleared before adding.
        if (windowParams.type > 0 && windowParams.type <= 99) {
            windowParams.token = null;
        }
        if (windowParams.type == LayoutParams.TYPE_APPLICATION) {
            int statusBarHeight = CommonUtils.getStatusBarHeight(context);
            // FULLSCREEN and FORCE_NOT_FULLSCREEN exclude each other, so the opposite flag is
            // cleared before one is set, depending on whether a status bar height is reported.
            if (statusBarHeight == 0) {
                windowParams.flags &= ~LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                windowParams.flags |= LayoutParams.FLAG_FULLSCREEN;
            } else {
                windowParams.flags &= ~LayoutParams.FLAG_FULLSCREEN;
                windowParams.flags |= LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            }
        }
    }

    /**
     * Stores the point for the next emission and forwards it to the host.
     */
    public final void moveTo(float x, float y) {
        posX = x;
        posY = y;
        host.moveTo(x, y);
    }

    /**
     * 初始化布局
     */
    private void initLayoutParams() {
        layoutParams = new LayoutParams();
        // TYPE_APPLICATION makes adjustLayoutParams apply both its token rule and its fullscreen
        // rule.
        layoutParams.type = LayoutParams.TYPE_APPLICATION;
        // Touches pass through the overlay to the Activity below.
        layoutParams.flags |= LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags |= LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    @Override
    public final void onUpdate(List<Particle<T>> particles) {
        new StringBuilder("ParticleDelegate:").append(particles);
        // Each non-empty update pushes the hide timer 200 ms further out. Because ticks also come
        // every 200 ms, the window is hidden only once updates stop arriving or the list stays
        // empty for longer than that.
        if (!particles.isEmpty()) {
            host.show();
            host.setParticles(particles);
            anchorView.invalidate();
            anchorView.removeCallbacks(hideRunnable);
            anchorView.postDelayed(hideRunnable, 200);
        } else if (!running) {
            hide();
        }
    }

    final void hide() {
        removeFromWindow(context, anchorView);
        host.hide();
    }

    private static void removeFromWindow(Context context, View view) {
        // Removes the view only when it is attached, matching the check in addToWindow.
        if (context instanceof Activity && view != null && view.getParent() != null) {
            WindowManager windowManager = ((Activity) context).getWindowManager();
            windowManager.removeView(view);
        }
    }

    /**
     * Runs each 200 ms tick of the emission loop started by show().
     */
    final Runnable emitRunnable = new Runnable() {
        @Override
        public final void run() {
            if (running) {
                // Reposting first keeps the 200 ms cadence regardless of the work that follows.
                anchorView.postDelayed(emitRunnable, 200);
                moveTo(posX, posY);
                float x = posX;
                float y = posY;
                T[] items = host.getItems();
                ParticleSystem<T> particleSystem = system;
                if (items != null && items.length > 0) {
                    Random random = new Random();
                    // 平均每次发射约12个粒子
                    float probability = 12.0F / items.length;
                    for (T item : items) {
                        // The item is emitted when the draw is less than or equal to the
                        // probability.
                        if (item != null && !(random.nextFloat() > probability)) {
                            Particle<T> particle = new Particle<>(item, x, y,
                                    particleSystem.gravityRange.nextValue(),
                                    particleSystem.speedRange.nextValue(),
                                    particleSystem.angleRange.nextValue(),
                                    particleSystem.lifetimeRange.nextValue());
                            particleSystem.particles.add(particle);
                        }
                    }
                }
                /*
                在880ms后，移除。
                 */
                anchorView.postDelayed(new ExpiredParticleRemover(ParticleOverlay.this), 880);
                // Updates every particle's position, then calls back onUpdate on this overlay.
                system.advance();
            }
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            if (running) {
                hide();
            }
        }
    };

    @Override
    public final boolean shouldRemove(Particle<T> particle) {
        // A particle expires once its elapsed time exceeds its lifetime.
        double progress = particle.getProgress();
        return progress > 1.0;
    }

    /**
     * Receives particles to display and the window's position, and supplies the items to emit.
     */
    public interface ParticleHost<T> {

        void show();

        void setParticles(List<Particle<T>> particles);

        void moveTo(float x, float y);

        void hide();

        /**
         * Returns items to be emitted as particles
         */
        T[] getItems();
    }
}
