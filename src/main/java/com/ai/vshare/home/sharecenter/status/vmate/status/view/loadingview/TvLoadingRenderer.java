/*
 * Bounces a TV bitmap up and down above a shadow bitmap that shrinks and fades as the TV rises.
 * The animator runs 400 ms cycles. updateProgress eases the progress and reverses it on
 * odd-numbered repeats, so cycles alternate between rising and falling. It stores translateY,
 * alpha and scale, which draw reads. repeatCount is shared state: the animator listener resets and
 * increments it, and updateProgress reads its parity.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview.easing.CubicBezierEasing;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview.easing.EaseInOutBezier;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

/**
 * 指示器动画
 */
public final class TvLoadingRenderer extends LoadingRenderer {

    int repeatCount;
    private int topPadding;
    private Bitmap tvBitmap;
    private Bitmap shadowBitmap;
    private int spacing;
    private float translateY;
    private float scale;
    private float alpha;
    private final CubicBezierEasing interpolator = new EaseInOutBezier();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private Rect bitmapRect = new Rect();
    private RectF rectF = new RectF();

    /**
     * The size comes from the bitmaps, because initDefaults skips the base 56dp default.
     */
    public TvLoadingRenderer(Context context) {
        //初始化，参数配置
        tvBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_tv);
        shadowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_tv_shadow);
        topPadding = CommonUtils.dpToPx(16f);
        spacing = CommonUtils.dpToPx(10f);

        bitmapRect.set(0, 0, tvBitmap.getWidth(), tvBitmap.getHeight());

        width = tvBitmap.getWidth();
        // Example, with topPadding 16 and spacing 10 in pixels, a 60 px tall TV and a 10 px tall
        // shadow: height = 60 + 10 + 16 + 20 = 106.
        height = tvBitmap.getHeight() + shadowBitmap.getHeight() + topPadding;
        height += spacing * 2;

        centerX = width / 2;
        // The vertical midpoint of the shadow strip at the bottom; in the example above it is 106
        // - 5 = 101, the pivot for scaling the shadow.
        centerY = height - shadowBitmap.getHeight() / 2;

        addAnimatorListener(animatorListener);

        paint.setAntiAlias(true);
    }

    /**
     * Called from the superclass constructor before this class's fields exist, so it sets only the
     * inherited duration.
     */
    @Override
    protected void initDefaults() {
        duration = ANIMATION_DURATION;
    }

    @Override
    protected void draw(Canvas canvas) {
        final int saveCount = canvas.save();
        if (tvBitmap != null && !tvBitmap.isRecycled()) {
            // The TV's top is at 1.5 * spacing + topPadding + translateY. With spacing 10 and
            // topPadding 16, it moves from 31 at rest up to 15 at the peak.
            canvas.drawBitmap(tvBitmap,
                    0,
                    spacing + spacing / 2f + topPadding + translateY,
                    paint);
        }
        if (null != shadowBitmap && !shadowBitmap.isRecycled()) {
            final int c = canvas.save();
            // Maps alpha in the range 0.5 to 1 onto paint alpha values 127 to 255.
            shadowPaint.setAlpha((int) (255 * alpha));
            // Scaling about the shadow's own centre shrinks it in place instead of toward the
            // canvas origin.
            canvas.scale(scale, scale, centerX, centerY);
            canvas.drawBitmap(shadowBitmap,
                    0,
                    height - shadowBitmap.getHeight(),
                    shadowPaint);
            canvas.restoreToCount(c);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void updateProgress(float progress) {
        float progress2 = interpolator.interpolate(progress);
        //奇数次重复时反向，形成上下往返
        if (repeatCount % 2 == 1) {
            progress2 = 1f - progress2;
        }
        // Truncated to whole pixels. Example: eased progress 0.5 with topPadding 16 gives
        // translateY -8 and alpha and scale 0.75.
        translateY = (int) (topPadding * -1f * progress2);
        alpha = 1f - 0.5f * progress2;
        // Tying scale to alpha makes the shadow shrink and fade together, from 1.0 down to 0.5 at
        // the top of the bounce.
        scale = alpha;
    }

    @Override
    protected void resetState() {
        // Called from start(), so a restarted animation begins rising from rest.
        translateY = 0;
        repeatCount = 0;
    }

    /**
     * One-way trip time in milliseconds; a full up-and-down bounce takes two cycles, 800 ms.
     */
    private final static int ANIMATION_DURATION = 400;

    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            repeatCount = 0;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            // Each repeat flips the parity that updateProgress uses to reverse direction.
            repeatCount++;
        }
    };
}
