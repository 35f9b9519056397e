package com.dorrorex.p.splash;

import android.view.View;

/**
 * Ends a touch by overwriting the shared event's phase with "TouchUp", which makes dispatchTouch
 * stop the effect. The event is changed in place.
 */
public final class LikeEffectController$1 implements Runnable {
    final LikeEffectController controller;
    final LikeEffectController.TouchEvent event;
    final View view;

    public LikeEffectController$1(LikeEffectController likeEffectController, LikeEffectController.TouchEvent touchEvent, View view2) {
        this.controller = likeEffectController;
        this.event = touchEvent;
        this.view = view2;
    }

    @Override
    public final void run() {
        this.event.phase = "TouchUp";
        this.controller.dispatchTouch(this.view, this.event);
    }
}
