/*
 * Configures the inherited Bezier easing with control points that keep the output low until late
 * in the curve.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview.easing;

public final class EaseInBezier extends CubicBezierEasing {

    public EaseInBezier() {
        super();

        setControlPoints(0.895, 0.030, 0.685, 0.220);
    }
}
