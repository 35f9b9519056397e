/*
 * Configures the inherited Bezier easing so the output climbs steeply early and then flattens near
 * one.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview.easing;

public final class EaseOutExpo extends CubicBezierEasing {

    public EaseOutExpo() {
        super();

        setControlPoints(0.190, 1.000, 0.220, 1.000);
    }
}
