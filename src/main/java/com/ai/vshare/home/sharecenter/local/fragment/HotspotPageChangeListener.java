package com.ai.vshare.home.sharecenter.local.fragment;

import android.support.v4.view.ViewPager;

import com.ai.vshare.widget.DotView;

/**
 * Page listener set on the pager in onViewCreated. a(int) highlights the dot matching the given
 * index and clears the others (onPageSelected).
 */
final class HotspotPageChangeListener implements ViewPager.OnPageChangeListener {

    final HotspotReceiveFragment fragment;

    HotspotPageChangeListener(HotspotReceiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < fragment.indicatorContainer.getChildCount(); i++) {
            ((DotView) fragment.indicatorContainer.getChildAt(i)).setShowEnable(position == i);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
