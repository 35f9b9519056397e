/*
 * Configures the inherited Bezier easing so the output changes slowly near both ends and fastest
 * in the middle.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview.easing;

public final class EaseInOutBezier extends CubicBezierEasing {

    public EaseInOutBezier() {
        super();

        setControlPoints(0.785, 0.135, 0.150, 0.860);
    }
}
