package com.ai.vshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ai.vshare.ResourceIds;
import com.dorrorex.util.CommonUtils;

/**
 * Round check mark of a selectable row: an empty ring when not selected, a filled circle with a
 * tick when selected. The state is the view's selected flag.
 */
public class SelectView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private int circleColor;
    private float circleRadius;

    public SelectView(Context context) {
        this(context, null);
    }

    public SelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SelectView);
        circleColor = a.getColor(ResourceIds.Styleable.SelectView_circleColor, 0xFF7B4DFF);
        circleRadius = a.getDimension(ResourceIds.Styleable.SelectView_circleRadius, CommonUtils.dpToPx(9f));
        a.recycle();
    }

    public void setSelectState(boolean selected) {
        setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(circleRadius, Math.min(cx, cy) - 1f);
        if (isSelected()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circleColor);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 5f);
            paint.setColor(Color.WHITE);
            tick.reset();
            tick.moveTo(cx - radius * 0.5f, cy);
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.4f);
            tick.lineTo(cx + radius * 0.5f, cy - radius * 0.35f);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 8f);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        super.onDraw(canvas);
    }
}
