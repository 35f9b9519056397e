/*
 * Clips this frame layout's background and children to a rounded rectangle the size of the view,
 * with a 6dp corner radius unless setCorner replaces it. onLayout records the view size in bounds,
 * and draw uses it for two stacked offscreen layers. The lower layer holds an opaque white rounded
 * rectangle as a mask. The upper layer takes the frame's normal drawing and is composited with
 * SRC_IN, so only pixels over the mask's opaque area survive.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorrorex.util.CommonUtils;

/**
 * 圆角FrameLayout
 */
public class RoundFrameLayout extends FrameLayout {
    private float corner;
    private final RectF bounds = new RectF();
    private final Paint contentPaint = new Paint();
    private final Paint maskPaint = new Paint();

    public RoundFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        //绘制时，只绘制与遮罩重合的部分
        contentPaint.setAntiAlias(true);
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //绘制圆角遮罩，此处所谓的遮罩是指看起来像中间画了一个圆通，其他位置透明
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF);

        // Default radius; the same value serves as both the x and y radius of the mask's corners.
        corner = CommonUtils.dpToPx(6f);
    }

    /**
     * 设置圆角
     */
    public void setCorner(float corner) {
        this.corner = corner;
        // Forces a redraw so the mask is rebuilt with the new radius on the next draw.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();

        // Recomputed on every layout so the mask tracks size changes; until the first layout it is
        // an empty rectangle.
        bounds.set(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        //绘制遮罩
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, corner, corner, maskPaint);
        //内容图层，只保留与遮罩重合的部分
        canvas.saveLayer(bounds, contentPaint, Canvas.ALL_SAVE_FLAG);
        //frameLayout的绘制逻辑
        super.draw(canvas);

        // The first restore merges the content layer onto the mask through SRC_IN, and the second
        // merges the masked result onto the real canvas, so the order of the two restores matters.
        canvas.restore();
        canvas.restore();
    }
}
