/*
 * Displays a number as a row of digit images. setNumber maps each decimal character to one of ten
 * preloaded drawables and sums their widths, then asks for a new layout only when that total
 * changes. onMeasure reports the total width and the height of the zero image, and onDraw draws
 * each digit and shifts the canvas right by its width.
 */
package com.dorrorex.p.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dorrorex.util.AppContext;
import com.dorrorex.ui.splash.DrawableUtils;
import com.uc.base.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 把数字逐位拼成对应的数字图片并横向绘制的自定义View
 */
public final class NumberView extends View {

    /**
     * Indexed by digit value and loaded once per view from the application context.
     */
    private Drawable[] digitDrawables = {
            AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_0),
            AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_1),
            AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_2),
            AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_3),
            AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_4),
            AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_5),
            AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_6),
            AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_7),
            AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_8),
            AppContext.appContext.getResources().getDrawable(R.drawable.splash_num_9)
    };
    private List<Drawable> drawables = new ArrayList<>();
    private int totalWidth;

    public NumberView(Context context) {
        super(context);
    }

    public final void setNumber(int number) {
        String numString = String.valueOf(number);
        char[] nums = numString.toCharArray();
        drawables.size();
        drawables.clear();
        int totalWidth = 0;
        for (char c : nums) {
            // For example, '7' minus '0' gives index 7.
            int index = c - '0';
            // The widths below are read from each drawable's bounds, so the drawable returned here
            // must already have bounds set.
            drawables.add(DrawableUtils.prepareDrawable(digitDrawables[index]));
        }
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                totalWidth += drawable.getBounds().width();
            }
        }
        // A changed width needs a new measure pass; an unchanged one only needs a redraw, as when
        // 12 becomes 34 and all digit widths are equal.
        if (totalWidth != this.totalWidth) {
            requestLayout();
            this.totalWidth = totalWidth;
        } else {
            invalidate();
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (drawables.size() > 0) {
            int minHeight = 0;
            // The height comes from the zero image alone, whatever digits are shown.
            if (digitDrawables[0] != null) {
                minHeight = digitDrawables[0].getIntrinsicHeight();
            }
            // getDefaultSize uses the desired size under an UNSPECIFIED spec and the spec's size
            // otherwise.
            setMeasuredDimension(getDefaultSize(totalWidth, widthMeasureSpec), getDefaultSize(minHeight, heightMeasureSpec));
        } else {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Save and restore undo the translations that pile up across the loop.
        canvas.save();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.draw(canvas);
                canvas.translate(drawable.getBounds().width(), 0);
            }
        }
        canvas.restore();
    }
}
