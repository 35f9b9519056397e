/*
 * Draws a filled circle inscribed in its bounds with bold text centered in it. setBounds derives
 * the center, radius, text start and baseline once, and draw only reads those cached values, so
 * bounds must be set before drawing. The reported intrinsic size is -1 until setBounds runs and
 * then equals the last bounds.
 */
package com.ai.vshare.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawable that presents a text in a form of circle
 */
public final class CircleTextDrawable extends Drawable {
    private int circleColor;
    private int textColor;
    private Paint paint;
    private String text;
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;
    private float centerX;
    private float centerY;
    private float radius;
    private float textBaseline;
    private float textX;

    /**
     * CircleTextDrawable
     *
     * @param bdColor bg color of the circle
     * @param text    text in the circle
     * @param tSize   text size in the circle
     */
    public CircleTextDrawable(int bdColor, String text, float tSize) {
        circleColor = bdColor;
        textColor = Color.WHITE;
        this.text = text;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setTextSize(tSize);
        paint.setColor(circleColor);
        Rect bounds = new Rect();
        // text must not be null, since its length is read here.
        paint.getTextBounds(text, 0, text.length(), bounds);
        paint.setFakeBoldText(true);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        intrinsicWidth = right - left;
        intrinsicHeight = bottom - top;
        centerX = left + intrinsicWidth * 1.0f / 2;
        centerY = top + intrinsicHeight * 1.0f / 2;
        // The radius is half the shorter side so the circle fits: bounds 100 by 60 at the origin
        // give center (50, 30) and radius 30.
        if (intrinsicWidth > intrinsicHeight) {
            radius = intrinsicHeight * 1.0f / 2;
        } else {
            radius = intrinsicWidth * 1.0f / 2;
        }
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Font top is negative and bottom positive, so subtracting half of each centers the glyph
        // box on centerY; with top -40 and bottom 10, a centerY of 30 gives baseline 30 - 5 + 20 =
        // 45.
        textBaseline = centerY - fontMetrics.bottom / 2 - fontMetrics.top / 2;
        textX = centerX - paint.measureText(text) / 2.0f;
    }

    @Override
    public final void draw(Canvas canvas) {
        paint.setColor(circleColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // One paint serves both passes, so its color is reset before each; the circle is drawn
        // first so the text stays on top.
        paint.setColor(textColor);
        canvas.drawText(text, textX, textBaseline, paint);
    }

    /**
     * Alpha and color filters are ignored, and getOpacity reports TRANSLUCENT regardless.
     */
    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return intrinsicHeight;
    }
}
