/*
 * Draws a row of dots that turn the active color from left to right, one more on each step, and
 * then start over. A repeating animator counts from -1 to the dot count over one second and stores
 * the value in activeIndex, which onDraw compares with each dot index. Cancelling the animator
 * resets the row to all inactive.
 */
package com.ai.vshare.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ai.vshare.ResourceIds;
import com.dorrorex.util.CommonUtils;

public class LoadingView extends View {
    public ValueAnimator animator;
    private int activeIndex = -1;
    private int activeColor;
    private int dotCount;
    private float dotRadius;
    private int inactiveColor;
    private Paint paint;
    public boolean running = false;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.LoadingView);
        // Styleable indexes: 2 is the radius (default 5 dp), 1 the dot count (default 5), 3 the
        // inactive color (default gray), and 0 the active color (default blue).
        this.dotRadius = typedArray.getDimension(2, CommonUtils.dpToPx(5));
        this.dotCount = typedArray.getInt(1, 5);
        this.inactiveColor = typedArray.getColor(3, Color.GRAY);
        this.activeColor = typedArray.getColor(0, Color.BLUE);
        typedArray.recycle();
        this.paint = new Paint();

        this.animator = new ValueAnimator();
        // Starting at -1 gives frames with no active dot, and ending at dotCount gives frames with
        // every dot active.
        this.animator.setIntValues(new int[]{-1, this.dotCount});
        this.animator.setDuration(1000);
        // -1 is ValueAnimator.INFINITE, so the cycle repeats until cancelled.
        this.animator.setRepeatCount(-1);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                LoadingView.this.activeIndex = intValue;
                LoadingView.this.invalidate();
            }
        });
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationCancel(Animator animator) {
                // Resetting to -1 redraws every dot inactive after a cancel.
                LoadingView.this.activeIndex = -1;
                LoadingView.this.invalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot is 2r wide with a 2r gap, so n dots need 2r times (2n-1); radius 10 with 5 dots
        // gives 180 px wide and 20 px high.
        int viewWidth = (int) ((this.dotRadius * 2.0f) * ((float) ((this.dotCount * 2) - 1)));
        setMeasuredDimension(resolveSizeAndState(viewWidth, widthMeasureSpec, 0), resolveSizeAndState((int) (this.dotRadius * 2.0f), heightMeasureSpec, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startY = this.dotRadius;
        for (int i = 0; i < this.dotCount; i++) {
            // Centers sit 4r apart starting at r; with r 10, the fifth dot's center is at 170 and
            // its right edge at 180, matching the measured width.
            float left = ((float) (i * 4)) * this.dotRadius;
            float cx = this.dotRadius + left;
            float cy = startY;
            // Every dot up to activeIndex is active, so the filled run grows by one dot per step.
            if (i <= this.activeIndex) {
                this.paint.setColor(this.activeColor);
            } else {
                this.paint.setColor(this.inactiveColor);
            }
            canvas.drawCircle(cx, cy, this.dotRadius, this.paint);
        }
    }

    public final void stop() {
        // Acts only while running is set; it clears the flag and cancels the animator, whose
        // cancel listener resets activeIndex.
        if (!this.running) {
            return;
        }
        this.running = false;
        this.animator.cancel();
    }
}
