package com.ai.vshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ai.vshare.ResourceIds;
import com.dorrorex.util.CommonUtils;

/**
 * A ring that fills clockwise from startAngel with the progress, 0 to 100.
 */
public class RingProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progressColor;
    private int ringBgColor;
    private float ringThickness;
    private int startAngle;
    private int progress;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RingProgressView);
        progressColor = a.getColor(ResourceIds.Styleable.RingProgressView_progressColor, 0xFF7B4DFF);
        ringBgColor = a.getColor(ResourceIds.Styleable.RingProgressView_ringBgColor, 0xFFE0E0E0);
        ringThickness = a.getDimension(ResourceIds.Styleable.RingProgressView_ringThickness, CommonUtils.dpToPx(4f));
        boolean rounded = a.getBoolean(ResourceIds.Styleable.RingProgressView_roundedPaint, false);
        startAngle = a.getInt(ResourceIds.Styleable.RingProgressView_startAngel, -90);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringThickness / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setStrokeWidth(ringThickness);
        paint.setColor(ringBgColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(oval, startAngle, 360f * progress / 100f, false, paint);
    }
}
