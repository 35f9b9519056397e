/*
 * Shows a NumberView and an image next to each other in a centered horizontal row. showBadge sets
 * the number and chooses the image. It uses a cycling bonus hint in bonus mode, and otherwise one
 * of two text drawables chosen by whether the count is above 1. When the bonus flag flips, a 300
 * ms bounce animation fades the image in and grows it from half size to full size.
 */
package com.dorrorex.p.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrorex.util.AppContext;
import com.dorrorex.ui.splash.DrawableUtils;
import com.uc.res.R;

public final class NumberBadgeView extends LinearLayout {
    private ValueAnimator animator;
    private Drawable[] bonusDrawables;
    private ImageView imageView;
    private boolean lastBonus;
    private Drawable[] numberDrawables;
    private NumberView numberView;

    public NumberBadgeView(Context context) {
        super(context);
        this.numberDrawables = new Drawable[]{AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_text0), AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_text1)};
        this.bonusDrawables = new Drawable[]{AppContext.appContext.getResources().getDrawable(R.drawable.splash_hint_bonus_0), AppContext.appContext.getResources().getDrawable(R.drawable.splash_hint_bonus_1), AppContext.appContext.getResources().getDrawable(R.drawable.splash_hint_bonus_2)};
        // 0 is LinearLayout.HORIZONTAL and 17 is Gravity.CENTER; the -2 sizes used below are
        // WRAP_CONTENT.
        setOrientation(0);
        setGravity(17);
        this.numberView = new NumberView(getContext());
        addView(this.numberView, -2, -2);
        this.imageView = new ImageView(getContext());
        addView(this.imageView, -2, -2);
        this.animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        this.animator.setInterpolator(new BounceInterpolator());
        this.animator.setDuration(300);
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                // Leaves the image at scale 1 once the animation ends, whatever fraction the last
                // update used.
                NumberBadgeView.this.imageView.setAlpha(255);
                NumberBadgeView.this.imageView.setScaleX(1.0f);
                NumberBadgeView.this.imageView.setScaleY(1.0f);
            }
        });
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated fraction has already passed through the bounce interpolator.
                // Fraction 0 gives scale 0.5, 0.6 gives 0.8 and 1 gives 1.0.
                float scale = valueAnimator.getAnimatedFraction() * 0.5f + 0.5f;
                NumberBadgeView.this.imageView.setAlpha(valueAnimator.getAnimatedFraction());
                NumberBadgeView.this.imageView.setScaleX(scale);
                NumberBadgeView.this.imageView.setScaleY(scale);
            }
        });
    }

    /**
     * The animation starts only when the bonus flag changes, no run is in progress and bonus
     * drawables exist. lastBonus is updated even when the start is skipped.
     */
    public final void showBadge(int i, boolean z, int i2) {
        Drawable drawable;
        this.numberView.setNumber(i);
        if (this.lastBonus != z) {
            if (!this.animator.isRunning() && hasBonusDrawables()) {
                this.animator.start();
            }
            this.lastBonus = z;
        }
        if (z && hasBonusDrawables()) {
            Drawable[] drawableArr = this.bonusDrawables;
            // i2 must be non-negative. It cycles through the 3 hints, so i2 = 4 picks index 1.
            drawable = DrawableUtils.prepareDrawable(drawableArr[i2 % drawableArr.length]);
        } else if (i > 1) {
            drawable = DrawableUtils.prepareDrawable(this.numberDrawables[0]);
        } else {
            drawable = DrawableUtils.prepareDrawable(this.numberDrawables[1]);
        }
        if (drawable != null) {
            // The width cap comes from the drawable's bounds, so those bounds must already be set.
            this.imageView.setMaxWidth(drawable.getBounds().width());
            this.imageView.setImageDrawable(drawable);
        }
    }

    private boolean hasBonusDrawables() {
        Drawable[] drawableArr = this.bonusDrawables;
        // Only the first entry is checked for null.
        return drawableArr != null && drawableArr.length > 0 && drawableArr[0] != null;
    }
}
