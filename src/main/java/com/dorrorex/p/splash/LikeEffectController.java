/*
 * Plays a particle burst of like icons in a SplashParticleView, driven by touch events parsed from
 * a key=value string. dispatchTouch starts the effect on TouchDown and resets it on any other
 * phase. Starting positions and shows the emitter, sets the static running flag and calls tick,
 * which counts at most one frame per 100 ms and asks the layer to splash. The overridden callbacks
 * serve the overlay that holds this controller as its host. They share the frame counter, the last
 * frame time and a weak reference to the touched view, whose long click is turned off while the
 * effect runs.
 */
package com.dorrorex.p.splash;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.ui.splash.DrawableUtils;
import com.dorrorex.p.particle.ParticleOverlay;
import com.dorrorex.p.particle.ParticleSystem;
import com.uc.res.R;

import java.lang.ref.WeakReference;
import java.util.List;

public final class LikeEffectController implements SplashParticleView.SplashListener, ParticleOverlay.ParticleHost {

    /**
     * Static, so it is shared by all controllers. tick counts frames only while it is true.
     */
    public static volatile boolean running;
    private Drawable[] bonusDrawables;
    /**
     * Counts ticks since the last hide. It sets both the bonus phases and the level passed to the
     * layer, which is frame / 30.
     */
    private int frame;
    private Drawable[] likeDrawables;
    private final int touchSlop;
    /**
     * Starting from an empty string means the first action that differs from it resets the layer.
     */
    private String lastAction = "";
    private ParticleOverlay<Drawable> emitter;
    private long lastFrameTime;
    private SplashParticleView layer;
    /**
     * Held weakly so the controller does not keep a detached view alive.
     */
    private WeakReference<View> targetView;

    public LikeEffectController(Activity activity) {
        this.emitter = new ParticleOverlay<>(activity);
        this.layer = new SplashParticleView(activity, this);
        ParticleOverlay<Drawable> overlay = this.emitter;
        // The host and anchor are set before the ParticleSystem is built from this overlay.
        overlay.anchorView = this.layer;
        overlay.host = this;
        overlay.system = new ParticleSystem<>(overlay);
        ParticleSystem<Drawable> system = overlay.system;
        // Gravity scales with density squared and speed with density. At density 2 this gives
        // gravity 600 to 1600 and speed 200 to 1400, and the angle range covers a full turn of 2π.
        ParticleSystem.RandomRange gravityRange = new ParticleSystem.RandomRange(overlay.density * 150.0f * overlay.density, overlay.density * 400.0f * overlay.density);
        ParticleSystem.RandomRange speedRange = new ParticleSystem.RandomRange(overlay.density * 100.0f, overlay.density * 700.0f);
        ParticleSystem.RandomRange angleRange = new ParticleSystem.RandomRange(0.0f, 6.2831855f);
        ParticleSystem.RandomRange lifetimeRange = new ParticleSystem.RandomRange(0.3f, 0.8f);
        system.gravityRange = gravityRange;
        system.speedRange = speedRange;
        system.angleRange = angleRange;
        system.lifetimeRange = lifetimeRange;
        this.touchSlop = CommonUtils.dpToPx(10.0f);
    }

    @Override
    public final boolean onSplashEvent(int eventCode) {
        // Code 1 advances the particle system and code 2 resets; any other code is ignored. The
        // result is false in every case.
        if (eventCode == 1) {
            this.emitter.system.advance();
        } else if (eventCode == 2) {
            reset();
        }
        return false;
    }

    public final void dispatchTouch(View view, TouchEvent touchEvent) {
        // A null or unknown phase falls through to reset. On TouchDown, fromPos is used as the
        // action key.
        if (TextUtils.equals(touchEvent.phase, "TouchDown")) {
            startAnimation(touchEvent.pointX, touchEvent.pointY, touchEvent.fromPos);
            bindView(view);
            return;
        }
        reset();
    }

    // Parses "key=value&key=value" pairs after stripping the given prefix.
    public final TouchEvent parseTouchEvent(String url, String prefix) {
        // replace removes every occurrence of prefix, not just a leading one. For example,
        // "p:action=like&point=12.5|40&from_pos=feed" with prefix "p:" gives action "like", point
        // (12.5, 40) and fromPos "feed". phase is never set here.
        String[] pairs = url.replace(prefix, "").split("&");
        TouchEvent touchEvent = new TouchEvent();
        // A malformed number throws and ends the loop, but fields parsed before it are kept.
        try {
            for (String pair : pairs) {
                // A pair with no '=' or with an empty value splits into fewer than 2 parts and is
                // skipped. A value containing '=' is cut at that sign.
                String[] keyValue = pair.split("=");
                if (keyValue.length >= 2) {
                    String key = keyValue[0];
                    String value = keyValue[1];
                    if (TextUtils.equals(key, "action")) {
                        touchEvent.action = value;
                    } else if (TextUtils.equals(key, "point")) {
                        // The pipe is escaped because split takes a regular expression.
                        String[] point = value.split("\\|");
                        if (point.length >= 2) {
                            touchEvent.pointX = (float) Double.valueOf(point[0]).doubleValue();
                            touchEvent.pointY = (float) Double.valueOf(point[1]).doubleValue();
                        }
                    } else if (TextUtils.equals(key, "from_bus")) {
                        touchEvent.fromBus = value;
                    } else if (TextUtils.equals(key, "from_pos")) {
                        touchEvent.fromPos = value;
                    }
                }
            }
        } catch (Exception unused) {
        }
        return touchEvent;
    }

    private void startAnimation(float x, float y, String action) {
        // The action is set before the emitter moves so that a changed action clears the layer
        // first. running must be true before tick, or tick counts nothing.
        setAction(action);
        this.emitter.moveTo(x, y);
        this.emitter.show();
        running = true;
        tick();
    }

    private void reset() {
        // frame and lastAction are not cleared here; hide clears them.
        this.emitter.running = false;
        running = false;
        this.lastFrameTime = 0;
    }

    @Override
    public final void show() {
        boolean withinSlop;
        // With no bound view, or one already collected, the effect keeps ticking.
        if (this.targetView == null || this.targetView.get() == null) {
            withinSlop = true;
        } else {
            View view = this.targetView.get();
            // Example: a slop of 20 px (10 dp at density 2) with scrollY 25 fails the check, so
            // the effect resets.
            withinSlop = Math.abs(view.getScrollY()) <= this.touchSlop && Math.abs(view.getScrollX()) <= this.touchSlop;
        }
        if (withinSlop) {
            tick();
        } else {
            reset();
        }
    }

    @Override
    public final void hide() {
        // Also restores the long click that bindView turned off.
        this.frame = 0;
        this.lastAction = "";
        if (this.targetView != null && this.targetView.get() != null) {
            this.targetView.get().setLongClickable(true);
        }
    }

    @Override
    public final void moveTo(float x, float y) {
        this.layer.centerX = x;
        this.layer.centerY = y;
    }

    @Override
    public final void setParticles(List list) {
        StringBuilder sb = new StringBuilder("setParticles:");
        sb.append(list);
        // The list is stored on the layer as given.
        this.layer.particles = list;
    }

    private void tick() {
        long nanoTime = System.nanoTime();
        // 100000000 ns is 100 ms, so at most 10 frames are counted per second and frame 30 comes
        // after at least 3 s.
        if (nanoTime - this.lastFrameTime > 100000000 && running) {
            this.lastFrameTime = nanoTime;
            this.frame++;
            if (this.layer != null) {
                this.layer.splash(isBonusFrame(), this.frame / 30);
            }
        }
    }

    // After the first 30 frames, the first 10 frames of every 30 are bonus frames.
    private boolean isBonusFrame() {
        // Example: frame 35 gives 35 % 30 = 5, a bonus frame; frame 45 gives 15, not one; frames
        // below 30 never are.
        return this.frame >= 30 && this.frame % 30 < 10;
    }

    private void setAction(String action) {
        // Repeated touches with the same action keep the layer's state.
        if (!TextUtils.equals(this.lastAction, action)) {
            if (this.layer != null) {
                this.layer.reset();
            }
            this.lastAction = action;
        }
    }

    private void bindView(View view) {
        this.targetView = new WeakReference<>(view);
        // Turned off so that holding a finger down for the effect does not also fire the view's
        // long press.
        view.setLongClickable(false);
    }

    @Override
    public final Object[] getItems() {
        // Both arrays are built once from application resources on the first call and then reused.
        Resources resources = AppContext.appContext.getResources();
        if (this.likeDrawables == null) {
            this.likeDrawables = new Drawable[]{
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_0)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_1)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_2)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_3)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_4)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_5)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_6)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_7)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_8)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_9)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_10)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_11)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_12)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_13)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_14)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_15))
            };
        }
        if (this.bonusDrawables == null) {
            Drawable[] bonusOnly = {
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_bonus_0)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_bonus_1)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_bonus_2)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_bonus_3)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_bonus_4)),
                    DrawableUtils.prepareDrawable(resources.getDrawable(R.drawable.splash_like_bonus_5))
            };
            // likeDrawables was filled just above with 16 entries, so the combined branch is the
            // one taken.
            if (this.likeDrawables == null || this.likeDrawables.length <= 0) {
                this.bonusDrawables = bonusOnly;
            } else {
                // The result has 22 slots: the 16 like drawables in slots 0 to 15 and the 6 bonus
                // drawables in slots 16 to 21.
                this.bonusDrawables = new Drawable[(this.likeDrawables.length + 6)];
                System.arraycopy(this.likeDrawables, 0, this.bonusDrawables, 0, this.likeDrawables.length);
                System.arraycopy(bonusOnly, 0, this.bonusDrawables, this.likeDrawables.length, 6);
            }
        }
        // Bonus frames draw from the combined 22-item pool; other frames use only the 16 like
        // items.
        if (isBonusFrame()) {
            return this.bonusDrawables;
        }
        return this.likeDrawables;
    }

    /**
     * The parser does not fill phase; the caller sets it before dispatching. Points are parsed as
     * double and then narrowed to float.
     */
    public final class TouchEvent {
        public String action;
        public String fromBus;
        public String fromPos;
        public String phase;
        public float pointX;
        public float pointY;
    }

    /**
     * Changes the shared event's phase to TouchUp and dispatches it, so running this task resets
     * the effect.
     */
    public static final class PlayOnceTask implements Runnable {
        final LikeEffectController controller;
        final LikeEffectController.TouchEvent event;
        final View view;

        public PlayOnceTask(LikeEffectController controller, LikeEffectController.TouchEvent event, View view) {
            this.controller = controller;
            this.event = event;
            this.view = view;
        }

        @Override
        public final void run() {
            this.event.phase = "TouchUp";
            this.controller.dispatchTouch(this.view, this.event);
        }
    }
}
