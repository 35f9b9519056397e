/*
 * Stand-in for lsjwzh's RecyclerViewPager (com.lsjwzh:recyclerviewpager, not served): a
 * RecyclerView that moves one page at a time and reports page changes. Only the members the
 * status player calls. Snapping is the support library's PagerSnapHelper; a page change is
 * reported when a scroll settles on another page or after scrollToPosition has laid out.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> pageListeners = new ArrayList<>();
    private float triggerOffset = 0.25f;
    private float flingFactor = 0.15f;
    private boolean singlePageFling;
    private int currentPosition = -1;

    public RecyclerViewPager(Context context) {
        super(context);
        snapHelper.attachToRecyclerView(this);
    }

    public void setTriggerOffset(float offset) {
        triggerOffset = offset;
    }

    public void setFlingFactor(float factor) {
        flingFactor = factor;
    }

    public void setSinglePageFling(boolean single) {
        singlePageFling = single;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageListeners.add(listener);
    }

    /** The page that the snap helper centres, else the last reported page. */
    public int getCurrentPosition() {
        LayoutManager lm = getLayoutManager();
        View snap = lm == null ? null : snapHelper.findSnapView(lm);
        if (snap != null) {
            int pos = getChildAdapterPosition(snap);
            if (pos != NO_POSITION) {
                return pos;
            }
        }
        return currentPosition;
    }

    /**
     * A fling moves by one page at most when single-page fling is on, else the velocity is scaled
     * by the fling factor before the snap helper picks the page.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (singlePageFling) {
            return super.fling(velocityX, velocityY);
        }
        return super.fling((int) (velocityX * (1 + flingFactor)), (int) (velocityY * (1 + flingFactor)));
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getCurrentPosition() != currentPosition) {
            notifyPage(getCurrentPosition());
        }
    }

    /** The page change is reported once the list has laid the page out. */
    @Override
    public void scrollToPosition(final int position) {
        super.scrollToPosition(position);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                notifyPage(position);
            }
        });
    }

    private void notifyPage(int position) {
        if (position < 0) {
            return;
        }
        int old = currentPosition;
        currentPosition = position;
        for (OnPageChangedListener listener : new ArrayList<>(pageListeners)) {
            listener.OnPageChanged(old, position);
        }
    }

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }
}
