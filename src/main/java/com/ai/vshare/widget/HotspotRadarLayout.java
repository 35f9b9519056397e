/*
 * Draws a pulsing radar behind its child views: two rings grow outward from a fixed center circle
 * and fade, while a text, an avatar or a QR image sits on top. Each ring is driven by its own
 * endlessly repeating two-second animator. The animator callbacks write the ring radius and paint
 * alpha into fields and invalidate, and onDraw reads those fields. The second ring starts once the
 * first is halfway through its cycle, so the two stay about one second apart. Animators start on
 * attach and are cancelled on detach, and the outer radius follows the view width on each size
 * change.
 */
package com.ai.vshare.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.share.aio.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HotspotRadarLayout extends RelativeLayout {
    /** 原点最小半径 */
    int minRadius;
    /** 最大的半径 */
    int maxRadius;
    /** 圆圈颜色 */
    int circleColor;
    /** 第一个扩散圆的当前半径 */
    int primaryRadius;
    /**
     * Current radius of the second ring, written only by secondaryAnimator's update callback and
     * read by onDraw.
     */
    int secondaryRadius;
    /** 透明度 */
    int maxAlpha;
    private ValueAnimator primaryAnimator;
    Paint primaryPaint;
    ValueAnimator secondaryAnimator;
    Paint secondaryPaint;
    private CircleImageView avatarView;
    private TextView showTextView;
    public ImageView qrImageView;
    /** 绘制中心圆 */
    private Paint centerPaint;
    private int reserved;
    /**
     * When false, onDraw returns before painting any circle, while child views still draw through
     * the normal dispatch.
     */
    public boolean drawEnabled;

    public HotspotRadarLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Radii are converted from dp to pixels and rounded by adding 0.5 before truncating; at
        // density 2.0, 24 dp gives 48.5 and then 48 px. maxRadius is replaced by onSizeChanged
        // once the view has a size.
        minRadius = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, getResources().getDisplayMetrics()) + 0.5);
        maxRadius = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics()) + 0.5);
        maxAlpha = 51;
        reserved = 0;
        drawEnabled = true;
        // ViewGroups skip onDraw by default, so clearing this flag is what lets the circles
        // appear.
        setWillNotDraw(false);

        // 初始化画笔
        centerPaint = new Paint();
        primaryPaint = new Paint();
        secondaryPaint = new Paint();

        centerPaint.setAntiAlias(true);
        primaryPaint.setAntiAlias(true);
        primaryPaint.setAlpha(maxAlpha);
        secondaryPaint.setAntiAlias(true);

        circleColor = Color.parseColor("#FFFF6D1D");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups fill the child fields that setShowText and the setDrawable methods use, so
        // those methods must not be called before inflation has finished.
        showTextView = (TextView) this.findViewById(R.id.show_text);
        avatarView = (CircleImageView) this.findViewById(R.id.swof_avatar);
        qrImageView = (ImageView) this.findViewById(R.id.share_ap_qr_iv);
    }

    public void setShowText(String str) {
        showTextView.setText(str);
    }

    /** 设置圆圈颜色 */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /** 设置图片 */
    public void setDrawable(Drawable drawable) {
        // A non-null drawable swaps the text for the avatar; null brings the text back and hides
        // the avatar, leaving its old image set.
        if (drawable != null) {
            showTextView.setVisibility(GONE);
            avatarView.setImageDrawable(drawable);
            avatarView.setVisibility(VISIBLE);
        } else {
            showTextView.setVisibility(VISIBLE);
            avatarView.setVisibility(GONE);
        }
    }

    /**
     * Unlike setDrawable, this leaves the text visibility untouched and ignores null.
     */
    public void setDrawableNotHideText(Drawable drawable) {
        if (drawable != null) {
            avatarView.setImageDrawable(drawable);
            avatarView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animators are created once and reused each time the view is attached again.
        if (primaryAnimator == null) {
            primaryAnimator = ValueAnimator.ofFloat(0.f, 1.f);
        }
        if (secondaryAnimator == null) {
            secondaryAnimator = ValueAnimator.ofFloat(0.f, 1.f);
        }
        primaryAnimator.setDuration(2000);
        primaryAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Clearing listeners before adding new ones keeps a reattached view from running each
        // update twice.
        primaryAnimator.removeAllUpdateListeners();
        primaryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatorValue = valueAnimator.getAnimatedFraction();
                primaryPaint.setColor(circleColor);
                // Alpha falls linearly from maxAlpha to 0 while the radius grows from minRadius to
                // maxRadius; with minRadius 48 and maxRadius 120 at fraction 0.5, alpha is 25 and
                // radius 84.
                primaryPaint.setAlpha((int) (maxAlpha - animatorValue * maxAlpha));
                primaryRadius = (int) (minRadius + (maxRadius - minRadius) * animatorValue);
                invalidate();
                // Once the first ring passes halfway, the second animator is started; isStarted
                // then stays true until it is cancelled, so this starts it once per attach.
                if (animatorValue > 0.5) {
                    if (secondaryAnimator != null && !secondaryAnimator.isStarted()) {
                        secondaryAnimator.start();
                    }
                }
            }
        });
        secondaryAnimator.setDuration(2000);
        secondaryAnimator.setRepeatCount(ValueAnimator.INFINITE);
        secondaryAnimator.removeAllUpdateListeners();
        secondaryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatorValue = valueAnimator.getAnimatedFraction();
                secondaryPaint.setColor(circleColor);
                secondaryPaint.setAlpha((int) (maxAlpha - animatorValue * maxAlpha));
                secondaryRadius = (int) (minRadius + (maxRadius - minRadius) * animatorValue);
                invalidate();
            }
        });
        // Only the first animator starts here; the second waits for the halfway check above.
        primaryAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the endless repeats and their invalidations once the view leaves the
        // window.
        if (primaryAnimator != null) {
            primaryAnimator.cancel();
        }
        if (secondaryAnimator != null) {
            secondaryAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawEnabled) {
            return;
        }
        // Skips drawing before the view has been laid out.
        if (getWidth() == 0) {
            return;
        }

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // 绘制中心圆
        centerPaint.setColor(circleColor);

        // Rings are drawn before the center circle, so the opaque center covers their inner part.
        canvas.drawCircle(cx, cy, primaryRadius, primaryPaint);
        canvas.drawCircle(cx, cy, secondaryRadius, secondaryPaint);
        // Forces the center circle fully opaque whatever alpha circleColor carries.
        centerPaint.setAlpha(255);
        canvas.drawCircle(cx, cy, minRadius, centerPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The outer ring reaches 40% of the width; a 300 px wide view gives maxRadius 120.
        maxRadius = (int) (getMeasuredWidth() * 0.4f);
    }
}
