/*
 * Draws a navigation tab label whose shape follows its selection state, then lets TextView paint
 * the text on top. setSelected picks shapeMode 0 or 1 and swaps the text color to match. Mode 0 is
 * an outline on the top, left and bottom edges over a solid background. Mode 1 is a filled body
 * with a notch cut into the left edge and an arrow tip on the right. onSizeChanged caches the body
 * rectangle that drawFooter fills, so sizing must happen before the first draw.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.TextView;

import com.share.aio.R;
import com.dorrorex.config.TransferManager;

public final class ArrowTextView extends TextView {
    private int lineColor = Color.WHITE;
    private int fillColor = Color.WHITE;
    private int backgroundColor = Color.WHITE;
    // Whether the notch on the left edge is drawn
    private boolean footerEnabled = true;
    private int shapeMode = 0;
    private int normalTextColor = Color.WHITE;
    private int selectedTextColor = Color.WHITE;
    /**
     * linePaint's color is set on every draw: the line color for the outline, or the background
     * color when it paints the notch over the body.
     */
    private Paint linePaint, fillPaint;
    private Path tailPath, arrowPath;
    private RectF bounds;

    public ArrowTextView(Context context) {
        super(context);
        // The fill color comes from the TransferManager.getInstance().getBufferSize() value and is
        // fixed at construction.
        fillColor = TransferManager.getInstance().getBufferSize();
        backgroundColor = getContext().getResources().getColor(R.color.naviga_default_bg_color);
        lineColor = getContext().getResources().getColor(R.color.naviga_default_line_color);
        selectedTextColor = getContext().getResources().getColor(R.color.white_color);
        normalTextColor = getContext().getResources().getColor(R.color.black_333333);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.navigation_line_width));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        bounds = new RectF();
        arrowPath = new Path();
        arrowPath.setFillType(Path.FillType.EVEN_ODD);
        tailPath = new Path();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.save();
        switch (shapeMode) {
            case 0:
                linePaint.setColor(lineColor);
                canvas.drawLine(0, 0, getWidth(), 0, linePaint);
                canvas.drawLine(0, 0, 0, getHeight(), linePaint);
                canvas.drawLine(0, getHeight(), getWidth(), getHeight(), linePaint);
                setBackgroundColor(backgroundColor);
                break;
            case 1:
                // In mode 1 the notch is painted in the background color, so it reads as a
                // cut-out. With width 200 and height 40, the body spans x 0 to 180, the notch
                // reaches (20, 20), and the tip runs from x 180 to 200, meeting at (200, 20).
                linePaint.setColor(backgroundColor);
                drawFooter(canvas);

                tailPath.reset();
                tailPath.moveTo(getWidth() - getHeight() / 2, 0);
                tailPath.lineTo(getWidth(), getHeight() / 2);
                tailPath.lineTo(getWidth() - getHeight() / 2, getHeight());
                tailPath.close();
                canvas.drawPath(tailPath, fillPaint);
                break;
            case 2:
                footerEnabled = true;
                linePaint.setColor(backgroundColor);
                drawFooter(canvas);

                tailPath.reset();
                tailPath.setFillType(Path.FillType.WINDING);
                tailPath.moveTo(getWidth(), 0);
                tailPath.lineTo(getWidth() - getHeight() / 2, getHeight() / 2);
                tailPath.lineTo(getWidth(), getHeight());
                tailPath.close();
                canvas.drawPath(tailPath, linePaint);
                break;
        }
        canvas.restore();
        // super.onDraw runs last so the text sits above the shapes drawn here.
        super.onDraw(canvas);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shapeMode == 2) {
            bounds.set(0, 0, getWidth(), getHeight());
        } else {
            // The body stops half the height short of the right edge, leaving room for the arrow
            // tip drawn in onDraw; bounds is only recomputed when the size changes.
            bounds.set(0, 0, getWidth() - getHeight() / 2, getHeight());
        }
    }

    private void drawFooter(Canvas canvas) {
        canvas.drawRect(bounds, fillPaint);
        if (footerEnabled) {
            arrowPath.reset();
            arrowPath.setFillType(Path.FillType.WINDING);
            arrowPath.moveTo(0, 0);
            arrowPath.lineTo(getHeight() / 2, getHeight() / 2);
            arrowPath.lineTo(0, getHeight());
            arrowPath.close();
            canvas.drawPath(arrowPath, linePaint);
        }
    }

    @Override
    public final void setSelected(boolean selected) {
        super.setSelected(selected);
        shapeMode = selected ? 1 : 0;
        setTextColor(selected ? selectedTextColor : normalTextColor);
    }

    /**
     * Only stores the flag; the change shows at the next redraw, since nothing here invalidates
     * the view.
     */
    public final void setFooterEnable(boolean enable) {
        footerEnabled = enable;
    }
}
