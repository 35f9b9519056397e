/*
 * Tints a text view's compound drawables and background while pressed, using the same touch-down,
 * move-outside and up-or-cancel rules as the image variant; the text itself is never filtered. The
 * constructor also fixes gravity, padding and drawable spacing, and makes the view clickable.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ai.vshare.ResourceIds;
import com.dorrorex.util.CommonUtils;

/**
 * TextView按压后显示覆盖色。
 */
public class ColorFilterTextView extends TextView {
	private RectF pressBounds;

	/**
	 * Static and rebuilt by every constructor, so all instances share the last built color.
	 */
	private static PorterDuffColorFilter shadeFilter;
	/**
	 * 涟漪颜色
	 */
	protected static int defaultShadeColor = 0x1B000000;
	/**
	 * 涟漪颜色
	 */
	private int filterColor;

	public ColorFilterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.ColorFilterTextView);
		filterColor = a.getColor(0, defaultShadeColor);
		a.recycle();

		shadeFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
		setGravity(Gravity.CENTER_VERTICAL);
		// Replaces any padding set in XML with 10 dp on the left only.
		setPadding(CommonUtils.dpToPx(10.0F), 0, 0, 0);
		setCompoundDrawablePadding(CommonUtils.dpToPx(5.0F));
		setShowFade(false);
		// A clickable view makes super.onTouchEvent claim ACTION_DOWN, which keeps the MOVE and UP
		// events coming that the shade logic depends on.
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setShowFade(true);
				pressBounds = new RectF(getLeft(), getTop(), getRight(),
						getBottom());
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressBounds != null
						&& !pressBounds.contains(getLeft() + event.getX(),
								getTop() + event.getY())) {
					setShowFade(false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setShowFade(false);
				break;
		}
		return result;
	}

	/**
	 * 设置是否显示涟漪
	 * 
	 * @param showFade
	 */
	public void setShowFade(boolean showFade) {
		if (showFade) {
			setColorFilter(shadeFilter);
		} else {
			setColorFilter(null);
		}
	}

	public void setColorFilter(PorterDuffColorFilter cf) {
		// getCompoundDrawables returns four slots (left, top, right, bottom), and any of them may
		// be null.
		for (Drawable d : getCompoundDrawables()) {
			if (d != null) {
				d.setColorFilter(cf);
			}
		}
		Drawable bg = getBackground();
		if (bg != null) {
			bg.setColorFilter(cf);
		}
	}
}
