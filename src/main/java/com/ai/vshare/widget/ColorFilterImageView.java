/*
 * Shades an image view while pressed: onTouchEvent turns a translucent filter on at touch down and
 * off on release, on cancel, or when the touch drifts outside the view. setColorFilter sends that
 * filter to the image, or to the background when filterOnImage is false.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ai.vshare.ResourceIds;

/**
 * ImageView显示图像效果，按压后的覆盖色。
 */
public class ColorFilterImageView extends ImageView {

    /**
     * Static, so each constructor replaces it and all instances share the most recently built
     * color; SRC_ATOP tints only the drawable's opaque pixels.
     */
    protected static PorterDuffColorFilter shadeFilter;
    /**
     * Black at alpha 0x1B, about 11 percent opacity.
     */
    protected static int defaultShadeColor = 0x1B000000;
    protected int filterColor;

    private boolean filterOnImage = true;
    protected boolean fadeEnabled = true; //ImageView点击是否使用覆盖色
    private RectF pressBounds;

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ColorFilterImageView);

        // Styleable index 1 is the fade flag and index 0 the shade color, each falling back to its
        // default when absent.
        fadeEnabled = a.getBoolean(1, true);
        filterColor = a.getColor(0, defaultShadeColor);

        a.recycle();
        shadeFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setShowFade(true);
                pressBounds = new RectF(getLeft(), getTop(), getRight(), getBottom());
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to this view, so adding getLeft and getTop
                // matches them to the parent-space box recorded on touch down; moving back inside
                // does not restore the shade.
                if (pressBounds != null && !pressBounds.contains(getLeft() + event.getX(), getTop() + event.getY())) {
                    setShowFade(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setShowFade(false);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Applies or removes the press shade filter
     */
    protected void setShowFade(boolean showFade) {
        if (showFade) {
            setColorFilter(shadeFilter);
        } else {
            setColorFilter(null);
        }
    }

    /**
     * Only stores the flag; a filter already applied stays where it is until setColorFilter runs
     * again.
     */
    public void setOnImageDrawable(boolean filterOnImage) {
        this.filterOnImage = filterOnImage;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (filterOnImage) {
            super.setColorFilter(cf);
        } else {
            Drawable bg = getBackground();
            if (bg != null) {
                bg.setColorFilter(cf);
            }
        }
    }

}
