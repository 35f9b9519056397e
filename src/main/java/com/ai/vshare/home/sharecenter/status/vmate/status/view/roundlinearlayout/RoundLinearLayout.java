/*
 * LinearLayout whose background is a state-dependent gradient built by a RoundViewDelegateImpl.
 * The constructor reads the XML attributes and applies the background, and every measure pass sets
 * the corner radius to half the measured height when the circle flag is on.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.roundlinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLinearLayout extends LinearLayout {

    protected RoundViewDelegate delegate = new RoundViewDelegateImpl();

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        delegate.loadAttributes(context, attrs);
        delegate.applyBackground(this);
    }

    /**
     * Stores colours only; they show after refreshBackground rebuilds the drawables.
     */
    public final void setNormalGradient(int normalStartColor, int normalEndColor) {
        delegate.setNormalGradient(normalStartColor, normalEndColor);
    }

    public final void setPressedGradient(int pressedStartColor, int pressedEndColor) {
        delegate.setPressedGradient(pressedStartColor, pressedEndColor);
    }

    public final void refreshBackground() {
        delegate.applyBackground(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (delegate != null) {
            delegate.setCircle(delegate.isCircle(), getMeasuredHeight());
        }
    }
}
