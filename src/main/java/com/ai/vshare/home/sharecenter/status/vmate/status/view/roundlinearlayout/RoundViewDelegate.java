/*
 * Contract RoundLinearLayout drives: read attributes, build and set the background, change normal
 * and pressed gradient colours, and switch to circle rounding from a measured height.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.roundlinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface RoundViewDelegate {

    void loadAttributes(Context context, AttributeSet attrs);

    void applyBackground(View view);

    void setNormalGradient(int normalStartColor, int normalEndColor);

    void setPressedGradient(int pressedStartColor, int pressedEndColor);

    void setCircle(boolean isCircle, int measuredHeight);

    boolean isCircle();

}
