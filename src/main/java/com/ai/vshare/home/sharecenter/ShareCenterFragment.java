/*
 * Hosts the share-center pager. onViewReady chooses the tabs from the locale, installs a
 * ShareCenterAdapter and restores the last page, and onPause stores the current page for next
 * time. The tab strip may arrive through setTabLayout either before or after the view exists.
 * Whichever comes second binds it, and the tab strip's tag marks it as already bound.
 */
package com.ai.vshare.home.sharecenter;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.util.SharePrefs;
import com.ai.vshare.widget.SlidingTabLayout;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

public final class ShareCenterFragment extends BaseFragment {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ShareCenterAdapter adapter;

    @Override
    public final void onViewReady(View rootView) {
        super.onViewReady(rootView);
        viewPager = rootView.findViewById(R.id.view_pager);
        // An India locale gets two tabs (status, then files). Every other locale gets only the
        // files tab.
        int[] ids = CommonUtils.isIndiaLocale(getActivity())
                ? new int[]{R.string.title_status, R.string.swof_files}
                : new int[]{R.string.swof_files};
        adapter = new ShareCenterAdapter(getContext(), ids, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        if (tabLayout != null) {
            tabLayout.setViewPager(viewPager);
            tabLayout.setTabPadding(CommonUtils.dpToPx(17.0F));
            tabLayout.setTag(viewPager);
        }
        int savedIndex = SharePrefs.getInt("keyExitUcsharePageIndex");
        // The saved index is applied only when it fits the page count. A saved 1 under a one-tab
        // locale gives a count of 1, which is not greater than 1, so the pager stays on page 0.
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() > savedIndex) {
            viewPager.setCurrentItem(savedIndex, false);
            if (tabLayout != null) {
                tabLayout.setCurrentTab(savedIndex);
            }
        }
    }

    /**
     * The argument must not be null, since its tag is read at once. A tag that is already set
     * means onViewReady has bound it.
     */
    public final void setTabLayout(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        if (this.tabLayout.getTag() == null && viewPager != null) {
            this.tabLayout.setViewPager(viewPager);
            this.tabLayout.setTabPadding(CommonUtils.dpToPx(17.0F));
            this.tabLayout.setTag(viewPager);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_share_pager;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (viewPager != null) {
            SharePrefs.putInt("keyExitUcsharePageIndex", viewPager.getCurrentItem());
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null && viewPager != null) {
            // The current page's fragment is told it is visible when this one is not hidden.
            adapter.getItem(viewPager.getCurrentItem()).setUserVisibleHint(!hidden);
        }
    }

    @Override
    public final String getPageId() {
        return null;
    }

    @Override
    public final String getCategory() {
        return null;
    }
}
