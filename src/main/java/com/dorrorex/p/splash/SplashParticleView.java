/*
 * Draws, in one view, a particle list set from within the package and a number badge placed above
 * the particles' centre point. Each splash() increments a counter that the badge shows and
 * re-measures the badge. Drawing reports event 1 to the listener, and key presses report event 2.
 */
package com.dorrorex.p.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

import com.dorrorex.util.CommonUtils;
import com.dorrorex.p.particle.Particle;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数字粒子统一类
 * 1.绘制数字类
 * 2.显示粒子类
 * 3.接收事件类
 */
public final class SplashParticleView extends View {
    List<Particle<Drawable>> particles;
    float centerX;
    float centerY;
    /**
     * Counts splashes since the last reset; after reset() the next splash shows 1.
     */
    private AtomicInteger splashCount = new AtomicInteger(0);
    private SplashListener listener;
    private NumberBadgeView overlay;
    private float verticalOffset;

    public SplashParticleView(Context context, SplashListener listener) {
        super(context);
        this.listener = listener;
        this.overlay = new NumberBadgeView(context);
        // Lifts the badge 30 dp above the centre point.
        this.verticalOffset = CommonUtils.dpToPx(30.0F);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        listener.onSplashEvent(1);
        float overlayX = centerX - overlay.getMeasuredWidth() / 2;
        // The badge is centred on centerX and then clamped inside the view; with width 1080, badge
        // 200 and centerX 1050, 950 is clamped to 880.
        float actualX = Math.min(getWidth() - overlay.getMeasuredWidth(), Math.max(0, overlayX));
        float overlayY = centerY - overlay.getMeasuredHeight() / 2 - verticalOffset;
        // The top edge is kept below the status bar and the bottom edge inside the view.
        float actualY = Math.min(getHeight() - overlay.getMeasuredHeight(),
                Math.max(CommonUtils.getStatusBarHeight(getContext()), overlayY));
        List<Particle<Drawable>> particles = getParticles();
        new StringBuilder("LikeParticleView drawSplash: ").append(particles);
        if (particles != null) {
            for (Particle<Drawable> particle : particles) {
                if (particle != null) {
                    float x = particle.posX;
                    float y = particle.posY;
                    // Only particles past the right or bottom edge are skipped.
                    if (x > getWidth() || y > getHeight()) {
                        continue;
                    }
                    canvas.save();
                    canvas.translate(x, y);
                    // Opacity stays full until progress 0.7 and then fades; for example, progress
                    // 1.2 gives 0.5, which is alpha 127.
                    float alpha = Math.max(Math.min((float) (1.7 - particle.getProgress()), 1f), 0f) * 255f;
                    particle.value.setAlpha((int) alpha);
                    particle.value.draw(canvas);
                    canvas.restore();
                }
            }
        }
        canvas.save();
        // The badge is drawn last, so it sits above the particles.
        canvas.translate(actualX, actualY);
        overlay.draw(canvas);
        canvas.restore();
    }


    public final void splash(boolean redDot, int badgeType) {
        int count = splashCount.incrementAndGet();
        overlay.showBadge(count, redDot, badgeType);
        layoutOverlay();
    }

    public final void reset() {
        splashCount.set(0);
    }


    private void layoutOverlay() {
        // Mode 0 is UNSPECIFIED, so the badge measures at its own desired size.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        overlay.measure(wSpec, hSpec);
        // Layout is skipped when the measured size is unchanged.
        if (overlayWidth == overlay.getMeasuredWidth() && overlayHeight == overlay.getMeasuredHeight()) {
            return;
        }
        overlayWidth = overlay.getMeasuredWidth();
        overlayHeight = overlay.getMeasuredHeight();
        overlay.layout(0, 0, overlayWidth, overlayHeight);
    }

    public interface SplashListener {
        boolean onSplashEvent(int eventCode);
    }

    private int overlayWidth;
    private int overlayHeight;

    private List<Particle<Drawable>> getParticles() {
        return particles;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports event 2 and then falls through to the default key handling.
        listener.onSplashEvent(2);
        return super.onKeyDown(keyCode, event);
    }
}
