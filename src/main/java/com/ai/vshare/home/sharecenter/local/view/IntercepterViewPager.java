/*
 * ViewPager that records where each gesture went down and where the finger is now, and compares
 * horizontal with vertical movement. All real touch handling is still passed on to ViewPager.
 */
package com.ai.vshare.home.sharecenter.local.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IntercepterViewPager extends ViewPager {

	public IntercepterViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		currentPoint.x = ev.getX();
		currentPoint.y = ev.getY();
		// Recorded during dispatch, so downPoint is set at the start of each gesture before
		// onTouchEvent compares against it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	PointF currentPoint = new PointF();
	PointF downPoint = new PointF();

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		currentPoint.x = ev.getX();
		currentPoint.y = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			currentPoint.x = ev.getX();
			currentPoint.y = ev.getY();
			// A move counts as horizontal when its x distance from the down point is larger than
			// its y distance, for example dx 40 against dy 10.
			if (Math.abs(currentPoint.x - downPoint.x) > Math.abs(currentPoint.y - downPoint.y)) {
				if (currentPoint.x > downPoint.x) {
					getCurrentItem();
				} else {
					getCurrentItem();
					getChildCount();
				}
			}
		}
		return super.onTouchEvent(ev);
	}
}
