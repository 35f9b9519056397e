/*
 * Draws a round-capped red arc, centred in the view, over a white circular background. setStart
 * and setSweep store the arc angles and redraw. Property animators reach them by the names "start"
 * and "sweep", and @Keep stops shrinking tools from removing them. On API 21 and up the
 * background's shadow comes from elevation. On older versions ShadowOvalShape paints a radial
 * gradient ring under a white disc, inset by shadowRadius.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.view.pullrefreshlayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.dorrorex.util.CommonUtils;

public class CircularLoadingView extends View {

    /**
     * Multiplies both the stroke width and the arc radius; at 1 the dp values are used unchanged.
     */
    private int strokeScale = 1;
    
    private Paint fillPaint = null;
    private Paint arcPaint = null;
    private RectF arcBounds = new RectF();
    
    private float maxRadius = 20;
    /**
     * Arc radius in dp, converted to pixels on every draw.
     */
    private float arcRadius = 9;
    
    /**
     * Angles are in degrees as Canvas.drawArc reads them: 0 points along the positive x axis, and
     * angles grow clockwise.
     */
    private float startAngle = 0;
    private float sweepAngle = 270;
    
    public CircularLoadingView(Context context) {
        super(context);
        
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setShadowLayer(CommonUtils.dpToPx(4.0f), 0, CommonUtils.dpToPx(2.0f),
                Color.argb(10, 0, 0, 0));
        
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.parseColor("#FF2B2B"));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width is 3dp times strokeScale.
        arcPaint.setStrokeWidth(CommonUtils.dpToPx(3.0f) * strokeScale);
        circleDrawable();
    }
    
    private void circleDrawable() {
        // Shadow sizes scale with density and are truncated to int; at density 2 the y offset is
        // 3px (from 3.5) and the radius is 7px.
        float density = getContext().getResources().getDisplayMetrics().density;
        int shadowYOffset = (int) (1.75f * density);
        int shadowXOffset = (int) (0.0f * density);
        shadowRadius = (int) (3.5f * density);
        ShapeDrawable bg;
        // From API 21 the shadow comes from elevation, so a plain OvalShape is enough.
        if (Build.VERSION.SDK_INT >= 21) {
            bg = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation((View) this, 3.0f * density);
        } else {
            OvalShape oval = new ShadowOvalShape(shadowRadius);
            bg = new ShapeDrawable(oval);
            // A software layer lets the paint's shadow layer render on a non-text shape, which
            // hardware rendering did not support at these API levels.
            setLayerType(View.LAYER_TYPE_SOFTWARE, bg.getPaint());
            bg.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset,
                    KEY_SHADOW_COLOR);
            int padding = shadowRadius;
            setPadding(padding, padding, padding, padding);
        }
        // White fill; on the older path this is the paint ShadowOvalShape.draw uses for the inner
        // disc.
        bg.getPaint().setColor(0xffffffff);
        setBackgroundDrawable(bg);
    }
    
    @Keep
    public void setStart(float angle) {
        startAngle = angle;
        // Invalidating on every set makes each animator frame redraw the arc.
        invalidate();
    }
    
    @Keep
    public float getStart() {
        return startAngle;
    }
    
    @Keep
    public void setSweep(float angle) {
        sweepAngle = angle;
        invalidate();
    }
    
    @Keep
    public float getSweep() {
        return sweepAngle;
    }
    
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Both divisions are integer divisions, done before the conversion to float; a width of 81
        // gives 40.
        float xCenter = this.getWidth() / 2;
        float yCenter = this.getHeight() / 2;
        
        // result is not used
        CommonUtils.dpToPx(maxRadius);
        
        // At density 2, 9dp gives an 18px radius and a 36px square box around the centre.
        float circleRadius = CommonUtils.dpToPx(arcRadius) * strokeScale;
        float arcLeft = xCenter - circleRadius;
        float arcTop = yCenter - circleRadius;
        float arcRight = xCenter + circleRadius;
        float arcBottom = yCenter + circleRadius;
        arcBounds.set(arcLeft, arcTop, arcRight, arcBottom);
        // With useCenter false, only the curved stroke is drawn, with no wedge to the centre.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
    }

    final static int KEY_SHADOW_COLOR = 0x1E000000;
    /**
     * Set by circleDrawable and again by the ShadowOvalShape constructor; draw uses it to shrink
     * the inner disc.
     */
    int shadowRadius;

    final class ShadowOvalShape extends OvalShape {

        private RadialGradient mRadialGradient;
        private Paint mShadowPaint = new Paint();
        ShadowOvalShape(int shadowRadius) {
            CircularLoadingView.this.shadowRadius = shadowRadius;
            // The shape's rect is still empty here, so the gradient starts centred at 0,0 until
            // onResize supplies the real width.
            updateRadialGradient((int) rect().width());
        }

        @Override
        protected final void onResize(float width, float height) {
            super.onResize(width, height);
            updateRadialGradient((int) width);
        }

        @Override
        public final void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircularLoadingView.this.getWidth();
            final int viewHeight = CircularLoadingView.this.getHeight();
            final float cx = viewWidth / 2;
            final float cy = viewHeight / 2;
            // The radius comes from the width alone, so on a view taller than it is wide the
            // circle is sized by its width.
            final float radius = viewWidth / 2;
            canvas.drawCircle(cx, cy, radius, mShadowPaint);
            canvas.drawCircle(cx, cy, radius - shadowRadius, paint);
        }

        private void updateRadialGradient(int diameter) {
            // The gradient fades from 0x3D black at the centre to transparent at shadowRadius;
            // CLAMP holds the transparent edge colour beyond that.
            mRadialGradient = new RadialGradient(diameter / 2, diameter / 2,
                    shadowRadius, new int[] { 0x3D000000, 0x00000000 },
                    null, Shader.TileMode.CLAMP);
            mShadowPaint.setShader(mRadialGradient);
        }
    }

}
