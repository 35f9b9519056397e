/*
 * Pages a fixed list of prebuilt views. Each page's key object is the view itself.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<>();

    /**
     * Copies the caller's elements into its own list before notifying the pager.
     */
    public final void setViews(List<View> list) {
        this.views.clear();
        this.views.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        if (this.views != null) {
            return this.views.size();
        }
        return 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        if (i < this.views.size()) {
            // -1 for width and height is MATCH_PARENT, so each page fills the pager.
            viewGroup.addView((View) this.views.get(i), -1, -1);
            return this.views.get(i);
        }
        // A position beyond the list yields null and adds no view.
        return null;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        if (obj instanceof View) {
            viewGroup.removeView((View) obj);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
