/*
 * Colors a plain view's background by applying a PorterDuff filter during onDraw, and skips this
 * while the color is transparent. The setters rebuild the filter and invalidate, so the next
 * onDraw applies it again.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ai.vshare.ResourceIds;

/**
 * 无需继承，直接添加filter到background。
 * 
 */
public class ColorFilterView extends View {

	private PorterDuffColorFilter colorFilter;
	private int filterColor;
	private int filterMode;

	public ColorFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.ColorFilterView);

		filterMode = a.getInt(1, 0);
		filterColor = a.getColor(0, Color.TRANSPARENT);

		updateFilter();

		a.recycle();
	}

	private void updateFilter() {
		// Mode 1 tints over the background's opaque pixels; any other value uses SRC_IN, which
		// fills the background's shape with the color.
		if (filterMode == 1) {
			colorFilter = new PorterDuffColorFilter(filterColor,
					PorterDuff.Mode.SRC_ATOP);
		} else {
			colorFilter = new PorterDuffColorFilter(filterColor,
					PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (filterColor != Color.TRANSPARENT) {
			Drawable bg = getBackground();
			// 低版本无法读取已有filter，直接设置；否则只在filter不同时设置
			if (bg != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
					|| bg.getColorFilter() != colorFilter)) {
				// Mutate so the filter does not spread to other views sharing this drawable's
				// state; the reference comparison above means any filter rebuilt by updateFilter
				// counts as different and is reapplied.
				bg.mutate();
				bg.setColorFilter(colorFilter);
			}
		}
	}

	public void setFilterColor(int filterColor) {
		this.filterColor = filterColor;
		updateFilter();
		invalidate();
	}

	public void setFilterMode(int filterMode) {
		this.filterMode = filterMode;
		updateFilter();
		invalidate();
	}
}
