package com.ai.vshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MaxHeightListView extends ListView {
    private int maxHeight;

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getListViewHeight() {
        return this.maxHeight;
    }

    public void setListViewHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MIN_VALUE equals MeasureSpec.AT_MOST, which caps the height at maxHeight.
        // maxHeight starts at 0, so the cap applies only once a positive height has been set.
        if (this.maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, Integer.MIN_VALUE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
