/*
 * A LinearLayout that sweeps a diagonal gradient highlight across itself, painted as a rounded
 * rectangle in LIGHTEN mode. The shader and its matrix are built once, on the first size change
 * with a non-zero width. start() runs a ValueAnimator whose updates shift the shader's local
 * matrix and invalidate the view. onDraw paints only while the running flag is set, and the end
 * listener clears that flag. The radius, repeat count and delay setters can be called before
 * start.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.friend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 炫光效果的LinearLayout
 */
public class GradiendLinearLayout extends LinearLayout {

    /**
     * Captured once, on the first size change; a width of zero means the shader has not been built
     * yet.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    private float translateX = 0;
    private float translateY = 0;
    private Matrix matrix;

    private ValueAnimator animator;
    private int repeatCount;
    private boolean running = false;
    private float radius;
    private long startDelay;
    private Shader shader;
    private RectF rect = new RectF();
    private Paint paint = new Paint();

    public GradiendLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Three keyframes 0, 1, 1: the value climbs to 1 over roughly the first half of the 2000
        // ms and holds at 1 for the rest. The sweep therefore finishes early and the band rests at
        // its end position.
        animator = ValueAnimator.ofFloat(0f, 1f, 1f);
        animator.setDuration(2000);
        // Both fields are still at their default of 0 here; the setters below apply later values
        // to this same animator.
        animator.setRepeatCount(repeatCount);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                // Example with width 100 and height 40: value 0 gives (-200, 0), value 0.5 gives
                // (0, 20) and value 1 gives (200, 40). The band moves from two widths left of the
                // view to two widths right while drifting down by one height.
                translateX = viewWidth * 4 * fraction - 2 * viewWidth;
                translateY = viewHeight * fraction;
                // The matrix stays null until onSizeChanged sees a non-zero width; before that, an
                // update only invalidates.
                if (null != matrix) {
                    matrix.setTranslate(translateX, translateY);
                }
                if (null != shader) {
                    shader.setLocalMatrix(matrix);
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the flag lets start() run again and stops onDraw from painting the
                // band.
                running = false;
            }
        });
    }

    /**
     * 设置view的圆角半径
     *
     * @param radius 圆角半径
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * 设置动画的播放次数
     *
     * @param repeatCount 动画播放次数
     */
    public void setRepeatCount(int repeatCount) {
        if (null != animator) {
            animator.setRepeatCount(repeatCount);
        }
        this.repeatCount = repeatCount;
    }

    /**
     * 设置动画播放的延时时间
     *
     * @param startDelay 延时播放的时间
     */
    public void setStartDelayTime(long startDelay) {
        if (null != animator) {
            animator.setStartDelay(startDelay);
        }
        this.startDelay = startDelay;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the drawing rectangle in step with every measure pass, while the shader keeps the
        // size it was built with.
        rect.set(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change builds the shader; later size changes leave it, and the width
        // it was built for, in place.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            if (viewWidth > 0) {
                shader = new LinearGradient(0, 0, viewWidth, viewHeight, new int[]{0x37f09c, 0xcc37f09c, 0x37f09c}, null, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                // LIGHTEN keeps whichever is lighter of the band and what is already on the
                // canvas, per channel.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                matrix = new Matrix();
                // Sets the starting offset to two widths left and one height down; the first
                // animator update replaces it.
                matrix.setTranslate(-2 * viewWidth, viewHeight);
                shader.setLocalMatrix(matrix);
                rect.set(0, 0, w, h);
            }
        }
    }

    /**
     * 直接调用该方法就可以播放动画了
     */
    public final void start() {
        // Calls made while a run is in progress are ignored; running is set before start so onDraw
        // paints from the first frame.
        if (!running) {
            if (null != animator) {
                running = true;
                animator.start();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints only between start() and the end of the animation, and only after the shader
        // exists.
        if (running && (null != matrix)) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
