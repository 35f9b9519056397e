/*
 * Draws a filled red disk with a white ring whose arc sweep is driven by the repeating 0-to-1
 * progress that LoadingRenderer's animator supplies. updateProgress turns progress into elapsed
 * milliseconds of an 825 ms cycle and maps that to sweepAngle, from 0 to 720 over two eased 330 ms
 * halves, then holds 720. draw passes sweepAngle - 360 as the sweep, so the ring goes from a full
 * counter-clockwise circle (-360) through nothing (0) to a full clockwise circle (+360).
 * resetState and the start listener both zero sweepAngle so each run begins from the full
 * counter-clockwise ring.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview.easing.CubicBezierEasing;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview.easing.EaseInBezier;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview.easing.EaseOutExpo;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

/**
 * 圆圈加载指示器动画
 */
public class CircleLoadingRenderer extends LoadingRenderer {

    int sweepAngle;
    boolean hasStarted;
    private Context context;
    private int padding;
    private final CubicBezierEasing leadInterpolator = new EaseOutExpo();
    private final CubicBezierEasing sweepInterpolator = new EaseInBezier();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds2 = new RectF();
    private RectF arcBounds = new RectF();

    /**
     * LoadingRenderer's constructor has already run initDefaults, which here sets only the
     * duration, so the 32dp size assigned below replaces the base class's 56dp default.
     */
    public CircleLoadingRenderer(Context context) {
        this.context = context;
        this.width = CommonUtils.dpToPx(32f);
        this.padding = CommonUtils.dpToPx(2f);

        this.height = this.width;

        // The arc rectangle sits 2dp padding plus 3dp inside each edge. Because the 3dp stroke is
        // centred on that rectangle, the ring covers about 3.5dp to 6.5dp in from the edge.
        int strokeInset = CommonUtils.dpToPx(3f);
        arcBounds.set(strokeInset + padding,
                padding + strokeInset,
                width - strokeInset - padding,
                height - strokeInset - padding
        );

        strokePaint.setColor(context.getResources().getColor(R.color.white_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeInset);
        hasStarted = false;

        fillPaint.setColor(context.getResources().getColor(R.color.app_red));
        fillPaint.setStyle(Paint.Style.FILL);

        // animatorListener is a field initializer, so it is already assigned when the constructor
        // body reaches this line.
        addAnimatorListener(animatorListener);
    }

    /**
     * Called from the superclass constructor before this class's fields are initialized, so it may
     * only touch inherited fields and constants.
     */
    @Override
    protected void initDefaults() {
        duration = ANIMATION_DURATION;
    }

    @Override
    protected void draw(Canvas canvas) {
        // Uses width for both centre coordinates and the radius, which relies on height equalling
        // width. It draws at the renderer's own origin, not at the bounds offset.
        canvas.drawCircle(width / 2, width / 2, width / 2, fillPaint);
        final int saveCount = canvas.save();
        canvas.drawArc(arcBounds, -90.0F, sweepAngle - 360, false, strokePaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void updateProgress(float progress) {
        //time为动画已经过的毫秒数
        float time = progress * duration;
        // Example: progress 0.5 gives time 412.5, so the second branch runs with fraction 82.5 /
        // 330 = 0.25 and sweepAngle = 360 + eased(0.25) * 360.
        if (time < 660.0F) {
            float sweep;
            float lead;
            if (time <= 330.0F) {
                sweep = sweepInterpolator.interpolate(time * 1f / 330.0F) * 660.0F;
                lead = 0;
            } else {
                sweep = sweepInterpolator.interpolate((time - 330.0F) * 1f / 330.0F) * 660.0F;
                lead = 360;
            }
            // Scaling by 360 / 660 turns each half's 0-660 range into 0-360 degrees, added to the
            // 0 or 360 base for that half.
            sweepAngle = (int) (lead + sweep * 1f * 360 / 660);
        } else {
            // From 660 ms to the 825 ms end of the cycle the ring stays a full clockwise circle
            // before the animator restarts.
            sweepAngle = 720;
        }
    }

    @Override
    protected void resetState() {
        sweepAngle = 0;
        hasStarted = false;
    }

    /**
     * Per-cycle length in milliseconds; the thresholds of 330 and 660 in updateProgress are
     * measured against it.
     */
    private final static int ANIMATION_DURATION = 825;

    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            sweepAngle = 0;
            hasStarted = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
        }
    };
}
