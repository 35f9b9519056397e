/*
 * Shrinks its text one pixel at a time until the laid-out text fits the view's height, stopping at
 * a lower limit. The size set through setTextSize is kept as the base size. Each text change
 * restores that base size and marks the view dirty, and the next layout (or setText, once the view
 * has dimensions) fits the text again. Each fit is measured with a StaticLayout that uses the same
 * line spacing as the view.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文本大小根据控件大小自适应
 */
public class AutoSizeTextView extends TextView {

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The 3-argument constructor is private, so the view can only be built through the 2-argument
     * constructor used by XML inflation.
     */
    private AutoSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    // Lower text size limit
    private float minTextSize = 20f;
    // Whether the text size needs to be recomputed
    private boolean sizeDirty = false;
    //the upper text size limit
    private float maxTextSize = 0f;
    //vertical spacing multiplier
    private float spacingMulti = 1.0f;
    // vertical spacing add
    private float spacingAdd = 0.0f;
    // Whether to add ellipsis
    private boolean addEllipsis = true;

    /**
     * Field initializers run after the TextView constructor, so this captures the size set by the
     * XML attributes, in pixels.
     */
    private float baseTextSize = getTextSize();

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // Restoring the base size before each fit lets the text grow back after shorter text
        // replaces longer text; the search always starts from baseTextSize.
        sizeDirty = true;
        if(baseTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
            maxTextSize = baseTextSize;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // Before the first layout, the width and height are 0 and resizeToFit returns at once; the
        // next onLayout handles the fit because onTextChanged marked the view dirty.
        int targetHeight = getHeight() - getPaddingBottom() - getPaddingTop();
        int targetWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        resizeToFit(targetWidth, targetHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            // This only marks the view dirty; the actual fit happens in the next onLayout.
            sizeDirty = true;
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // getTextSize returns pixels, so baseTextSize is kept in pixels whatever unit the caller
        // used.
        baseTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        baseTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float multi) {
        super.setLineSpacing(add, multi);
        // Kept so that measureHeight lays out the text with the same spacing as the view.
        spacingMulti = multi;
        spacingAdd = add;
    }

    //设置控件大小改变后字体大小的最大值
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    //字体大小的最大值
    public float getMaxTextSize() {
        return maxTextSize;
    }

    //设置控件大小改变后字体大小的最小值
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    //字体大小的最小值
    public float getMinTextSize() {
        return minTextSize;
    }

    //Set whether to add ellipsis
    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    // Get whether to add ellipsis
    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || sizeDirty) {
            int targetWidth = right - left;
            int targetHeight = bottom - top;
            // Compound padding also covers the space taken by compound drawables, so only the text
            // area is measured.
            targetWidth = targetWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
            targetHeight = targetHeight - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeToFit(targetWidth, targetHeight);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeToFit(int targetWidth, int targetHeight) {
        CharSequence text = getText();
        // A base size of 0 means no size was recorded, so there is nothing to shrink from.
        if (text == null || text.length() == 0 || targetHeight <= 0 || targetWidth <= 0 || baseTextSize == 0) {
            return;
        }

        float targetSize = findFittingTextSize(targetWidth, targetHeight, text);
        applyTextSize(targetSize);
        sizeDirty = false;
    }

    private void applyTextSize(float size) {
        TextView label = this;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // Spacing is reapplied after every size change using the stored values.
        label.setLineSpacing(spacingAdd, spacingMulti);
    }

    /**
     * Linear search downward from the base size. Example: base 40, minimum 20, maximum height 100;
     * if size 40 measures 120 tall, it tries 39, 38 and so on, stopping at the first size that
     * fits or at 20. The minimum is returned even when the text still does not fit.
     */
    private float findFittingTextSize(int maxWidth, int maxHeight, CharSequence text) {
        // The paint is copied so that measuring does not change the size of the paint the view
        // draws with.
        TextPaint paint = new TextPaint(getPaint());
        float lastTextSize = baseTextSize;
        int lastHeight = measureHeight(text, paint, maxWidth, lastTextSize);
        while (lastHeight > maxHeight && lastTextSize > minTextSize) {
            lastTextSize = Math.max(lastTextSize - 1f, minTextSize);
            lastHeight = measureHeight(text, paint, maxWidth, lastTextSize);
        }
        return lastTextSize;
    }

    private int measureHeight(CharSequence text, TextPaint paint, int maxWidth, float textSize) {
        paint.setTextSize(textSize);
        StaticLayout mTestLayout = new StaticLayout(text, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, spacingMulti, spacingAdd, true);
        return mTestLayout.getHeight();
    }
}
