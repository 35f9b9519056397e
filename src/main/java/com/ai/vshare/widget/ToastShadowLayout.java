/*
 * LinearLayout that paints a rounded, shadowed rectangle behind its children, inset from its
 * edges.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ai.vshare.ResourceIds;
import com.dorrorex.config.TransferManager;

public class ToastShadowLayout extends LinearLayout {
    private Paint shadowPaint;
    private RectF shadowRect;
    private float shadowRadius;
    private float cornerRadius;
    private float inset;
    private int shadowColor;
    private int paintColor;

    public ToastShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; this turns it on so the rectangle gets painted.
        setWillNotDraw(false);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        // setShadowLayer blurs non-text shapes only under software rendering on older platform
        // versions, hence the software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // attribute indices within SwofShadowLayout
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SwofShadowLayout);
        shadowRadius = attributes.getDimensionPixelSize(3,
                0);
        cornerRadius = attributes.getDimensionPixelSize(
                1, 0);
        // Inset defaults to 10 pixels when the attribute is absent; both radii default to 0.
        inset = attributes.getDimensionPixelSize(2, 10);
        attributes.recycle();

        shadowColor = TransferManager.getInstance().getBufferSize();
        // The mask keeps the RGB bits and only the top alpha bit, so an opaque 0xFF3366CC becomes
        // 0x803366CC, about half transparent, while the shadow keeps the full color.
        paintColor = shadowColor & 0x80FFFFFF;
        shadowPaint.setColor(paintColor);
        shadowPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With inset 10, a 200 by 100 view gets the rectangle (10, 10, 190, 90), leaving a margin
        // for the shadow blur; onDraw needs this to have run first.
        shadowRect = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
    }
}
