/*
 * Draws a row of five dots centred in the view and animates them as a connection indicator.
 * onSizeChanged creates the dots and fills in default sizes, layoutDots places them around the
 * centre dot, and onDraw colours each dot from the success flag and the progress count.
 * startLoadingAnimation feeds setProgress from a repeating 0 to 6 counter, so the coloured run
 * sweeps left to right. setSuccess(true) stops that loop and runs a second animator that grows the
 * centre dot, laying the row out again on every frame, then swaps the centre dot for the success
 * icon. The public colour fields are read on every draw and are not assigned in this class.
 */
package com.ai.vshare.home.sharecenter.local.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.share.aio.R;

import java.util.ArrayList;

public class ConnectingProgressView extends View
{

    /**
     * Dot colours: successColor paints every dot once success is set; otherwise progressColor
     * paints the dots below progress and defaultColor paints the rest.
     */
    public int defaultColor;
    public int progressColor;
    public int successColor;
    private float dotRadius;
    /**
     * Number of leading dots drawn in progressColor; 0 colours none, and 5 or more colours all
     * five.
     */
    private int progress = 0;
    private Drawable successIcon = null;
    private boolean success = false;
    /**
     * When true, onDraw skips the centre dot (index 2) and draws successIcon in its place; it is
     * set only when the success animation ends.
     */
    boolean showSuccessIcon = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Dot> dots;
    private int viewWidth;
    private int viewHeight;
    /**
     * 中间那个点的半径
     */
    float centerDotRadius;
    /**
     * End radius of the centre dot in the success animation; it defaults to 9dp only if it is
     * still zero when onSizeChanged runs.
     */
    private float maxCenterDotRadius;
    private ValueAnimator loadingAnimator;
    private int dotSpacing;
    private ValueAnimator successAnimator;

    /**
     * 动画状态回调
     */
    public interface ConnectAnimStateListener {

    }

    ConnectAnimStateListener listener;

    public ConnectingProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        successIcon = getResources().getDrawable(R.drawable.connect_ok);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 5dp at density 2.75 gives
     * 13.75 + 0.5 = 14.25, so 14px.
     */
    private int dpToPx(int dp)
    {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) (dp * metrics.density + 0.5f);
        return px;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The icon is centred at its intrinsic size, and its bounds are set only here, so it
        // follows the view only through size changes.
        int iconWidth = successIcon.getIntrinsicWidth();
        int iconHeight = successIcon.getIntrinsicHeight();
        successIcon.setBounds(w / 2 - iconWidth / 2, h / 2 - iconHeight / 2,
                w / 2 + iconWidth / 2,
                h / 2 + iconHeight / 2);

        viewWidth = w;
        viewHeight = h;
        // The dots are rebuilt on each size change, but the radius and spacing fields keep any
        // non-zero value, so a centre dot already grown by the success animation stays grown.
        dots = new ArrayList<>();
        if (dotRadius == 0)
        {
            // 点的默认半径
            dotRadius = dpToPx(5) / 2f;
        }
        if (centerDotRadius == 0)
        {
            centerDotRadius = dotRadius;
        }
        if (maxCenterDotRadius == 0)
        {
            maxCenterDotRadius = dpToPx(9);
        }
        if (dotSpacing == 0)
        {
            dotSpacing = dpToPx(5);
        }

        // 5个点
        for (int i = 0; i < 5; i++)
        {
            Dot dot = new Dot();
            dots.add(dot);
        }

        layoutDots();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (dots != null)
        {
            for (int i = 0; i < dots.size(); i++)
            {
                Dot dot = dots.get(i);

                // 变换颜色
                if (this.success)
                {
                    dot.color = successColor;
                } else
                {
                    // Indices below progress are coloured, so progress 2 colours dots 0 and 1.
                    if (i < this.progress)
                    {
                        dot.color = progressColor;
                    } else
                    {
                        dot.color = defaultColor;
                    }
                }

                if (!showSuccessIcon || i != 2)
                {
                    paint.setColor(dot.color);
                    canvas.drawCircle(dot.x, dot.y, dot.radius, paint);
                }
            }
        }

        if (this.showSuccessIcon)
        {
            successIcon.draw(canvas);
        }
    }

    /**
     * 连接成功，显示成功动画
     *
     * @param success
     */
    public void setSuccess(boolean success)
    {
        this.success = success;

        if (success)
        {
            // 立即变成成功颜色
            paint.setColor(successColor);

            // 先停止负载动画
            if (loadingAnimator != null)
            {
                loadingAnimator.end();
                loadingAnimator.cancel();
            }

            // 重绘
            invalidate();

            // The success animator is built once and reused; its start and end radii come from the
            // values at that first call, so a later success replays the same growth.
            if (successAnimator == null)
            {

                // 开始连接成功动画
                successAnimator = ValueAnimator.ofFloat(centerDotRadius, maxCenterDotRadius);
                successAnimator.setDuration(400);
                successAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                successAnimator.addUpdateListener(new CenterDotGrowListener(this));
                successAnimator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // The icon replaces the centre dot only after the 400ms growth has
                        // finished.
                        showSuccessIcon = true;
                        invalidate();
                    }
                });
            }

            successAnimator.start();
        } else
        {
            // Passing false restarts the loading loop but leaves showSuccessIcon and the grown
            // centre radius as they are.
            startLoadingAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stripping the listeners stops success frames from resizing or redrawing this view; the
        // loading loop repeats forever, so it is cancelled.
        if (successAnimator != null)
        {
            successAnimator.removeAllUpdateListeners();
            successAnimator.removeAllListeners();
        }
        if (loadingAnimator != null)
        {
            loadingAnimator.cancel();
        }

        listener = null;
    }

    /**
     * 计算5个小点的位置
     */
    final void layoutDots()
    {
        // Returns early if onSizeChanged has not yet built the dots, which a success frame can
        // trigger before the first layout.
        if (dots == null)
        {
            return;
        }

        // 中间的点
        Dot centerDot = dots.get(2);
        centerDot.radius = centerDotRadius;
        centerDot.x = viewWidth / 2f;
        centerDot.y = viewHeight / 2f;

        for (int i = 0; i < 5; i++)
        {
            if (i == 2)
            {
                continue;
            }

            Dot dot = dots.get(i);
            dot.radius = dotRadius;
            dot.y = viewHeight / 2f;

            if (i < 2)
            {
                // Each outer dot sits dotSpacing from its neighbour's edge. At density 2 (radius
                // 5px, spacing 10px, centre radius 5px) on a 200px-wide view, the centres fall at
                // 60, 80, 100, 120 and 140. Because every offset includes centerDot.radius,
                // growing the centre dot pushes the other four outward.
                dot.x = centerDot.x - centerDot.radius - (2 - i) * dotSpacing - (3 - i * 2) * dotRadius;
            } else
            {
                dot.x = centerDot.x + centerDot.radius + (i - 2) * dotSpacing + ((i - 3) * 2 + 1) * dotRadius;
            }
        }
    }

    /**
     * 初始化变成progress颜色的小点数
     *
     * @param progress
     */
    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }

    /**
     * 开始连接动画
     */
    public final void startLoadingAnimation()
    {
        // A repeat call ends and cancels the running loop and starts it again from 0. The first
        // call builds an animator that counts 0 to 6 each second, repeats forever and passes each
        // value to setProgress.
        if (loadingAnimator != null)
        {
            loadingAnimator.end();
            loadingAnimator.cancel();
        } else
        {
            loadingAnimator = ValueAnimator.ofInt(0, 6);
            loadingAnimator.setDuration(1000);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animator)
                {
                    setProgress((Integer) animator.getAnimatedValue());
                }
            });
        }

        loadingAnimator.start();
    }

    public void setConnectAnimStateListener(ConnectAnimStateListener listener)
    {
        this.listener = listener;
    }

    /**
     * Per-dot position, radius and colour; layoutDots writes the geometry and onDraw writes the
     * colour.
     */
    final class Dot
    {
        float x;
        float y;
        float radius;
        int color;
    }

    /**
     * Update listener of the connect-success animation: grows the centre dot, then lays the dots
     * out again and redraws.
     */
    static final class CenterDotGrowListener implements ValueAnimator.AnimatorUpdateListener {
        final ConnectingProgressView view;

        CenterDotGrowListener(ConnectingProgressView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            // The radius must be written before layoutDots runs, because layoutDots copies it onto
            // the centre dot and offsets the other dots from it.
            view.centerDotRadius = (Float) animation.getAnimatedValue();
            view.layoutDots();
            view.invalidate();
        }
    }
}
