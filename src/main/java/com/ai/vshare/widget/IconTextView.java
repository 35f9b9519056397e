/*
 * A text view that can size its compound drawables from layout attributes, center a left icon
 * together with its text, and show a small red dot near the top middle. The constructor reads the
 * sizes and the centering flag and sets the drawable bounds once. onDraw shifts the canvas and
 * paints the dot before the normal text drawing runs.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ai.vshare.ResourceIds;
import com.dorrorex.util.CommonUtils;

public class IconTextView extends TextView {
    private int dotOffset;
    private int dotRadius;
    private Paint indicatorPaint;
    public boolean showIndicator = false;
    private boolean gravityHorizontal;
    private int iconHeight;
    private int iconWidth;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.IconTextView);
        final int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            // Attribute indexes follow the IconTextView styleable: 1 is the icon width, 0 the icon
            // height, and 2 the horizontal-centering flag.
            if (attr == 1) {
                this.iconWidth = (int) typedArray.getDimension(attr, 0.0f);
            } else if (attr == 0) {
                this.iconHeight = (int) typedArray.getDimension(attr, 0.0f);
            } else if (attr == 2) {
                this.gravityHorizontal = typedArray.getBoolean(attr, false);
            }
        }
        // Bounds are set only when both sizes are positive; setCompoundDrawables keeps the bounds
        // given rather than intrinsic sizes, and its array order is left, top, right, bottom.
        if (!(this.iconWidth <= 0 || this.iconHeight <= 0)) {
            Drawable[] drawables = getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setBounds(0, 0, this.iconWidth, this.iconHeight);
                }
            }
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        typedArray.recycle();

        // The dot has a 3 dp radius and its center sits 10 dp plus one radius right of the
        // horizontal middle.
        dotRadius = CommonUtils.dpToPx(3f);
        dotOffset = CommonUtils.dpToPx(10f);
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public void setIsGravityHorizontal(boolean gravityHorizontal) {
        this.gravityHorizontal = gravityHorizontal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gravityHorizontal) {
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null) {//有icon
                Drawable drawableLeft = drawables[0];
                if (null != drawableLeft) {//如果左边有图
                    float textWidth = this.getPaint().measureText(getText().toString());
                    int drawablePadding = getCompoundDrawablePadding();
                    int drawableWidth = drawableLeft.getBounds().width();
                    float bodyWidth = textWidth + drawableWidth + drawablePadding;
                    // The left icon, its padding and the text are treated as one block and
                    // centered; for a width of 200, text 80, icon 24 and padding 8, the block is
                    // 112 wide and the canvas shifts by 44.
                    canvas.translate((this.getWidth() - bodyWidth) / 2, 0);//平移画布，水平居中
                }
            }
        }
        if (showIndicator) {
            if (indicatorPaint == null) {
                indicatorPaint = new Paint();
                indicatorPaint.setAntiAlias(true);
                indicatorPaint.setColor(0xffff0000);
            }
            // The dot is painted before super.onDraw, so the text draws over it, and after any
            // translation, so it moves with centered content; its top edge touches y 0.
            canvas.drawCircle(getWidth() / 2 + dotRadius + dotOffset, dotRadius, dotRadius, indicatorPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * 显示 实心小红点的标记 样式
     * @param show 是否显示
     */
    public final void setShowIndicator(boolean show) {
        this.showIndicator = show;
        invalidate();
    }
}
