/*
 * Shows device storage folders as up to two LocalFilesFragment pages, one per path from
 * FileTreeHelper.getSelectedPaths(), inside fragment_container. onViewCreated loads the paths and
 * shows the first page. The storage and SD card tabs call switchStorageTab, which hides the
 * current page and adds or shows the other under its tag. currentFragment tracks the visible page,
 * and readiness, path, count, select-all and item calls are forwarded to it. Child pages are
 * looked up by tag first, so pages the child FragmentManager already holds are reused instead of
 * added again.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.vshare.contract.ItemConsumer;
import com.ai.vshare.contract.LabelProvider;
import com.ai.vshare.contract.PathProvider;
import com.ai.vshare.contract.SelectableView;
import com.ai.vshare.contract.TitleBarProvider;
import com.ai.vshare.skin.SkinViews;
import com.ai.vshare.widget.UCShareTitleBar;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.Readiness;
import com.dorrorex.util.FileTreeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储目录页面
 */
public final class StorageFragment extends Fragment implements View.OnClickListener, SelectableView, PathProvider, ItemConsumer, LabelProvider, Readiness {
    private LinearLayout             tabContainer;
    private TextView                 storageTab;
    private TextView                 sdCardTab;
    private BaseFileFragment         storageFragment;
    private BaseFileFragment         sdCardFragment;
    /**
     * The page now shown. It is null until a page is added, then always storageFragment or
     * sdCardFragment.
     */
    private BaseFileFragment         currentFragment;
    private UCShareTitleBar          titleBar;
    /**
     * Index 0 is the storage root and index 1 the SD card root. Later entries are never read.
     */
    private List<String>             pathList;

    public StorageFragment() {
        this.pathList = new ArrayList<String>();
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.swof_fragment_storage, viewGroup, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.tabContainer = (LinearLayout) view.findViewById(R.id.swof_storage_select_container);
        this.storageTab = (TextView) view.findViewById(R.id.swof_storage_tv);
        this.storageTab.setText(this.getResources().getString(R.string.swof_storage));
        this.sdCardTab = (TextView) view.findViewById(R.id.swof_sdcard_tv);
        this.sdCardTab.setText(this.getResources().getString(R.string.swof_sd_card));
        this.storageTab.setOnClickListener(this);
        this.sdCardTab.setOnClickListener(this);
        if (this.getActivity() instanceof TitleBarProvider) {
            this.titleBar = ((TitleBarProvider) this.getActivity()).getTitleBar();
        }
        // With one path the tabs stay hidden, and with two or more, storage is selected first.
        // Paths beyond the second are not shown. With no paths no page is added and
        // currentFragment stays null, which isReady, getTotalCount, setAllSelected and setItems check for.
        this.pathList.clear();
        // Clearing first stops the list from growing when the view is created again on the same
        // instance.
        this.pathList.addAll(FileTreeHelper.getSelectedPaths());
        if (this.pathList.size() == 1) {
            this.tabContainer.setVisibility(View.GONE);
            this.showStorageFragment();
        } else if (this.pathList.size() >= 2) {
            this.tabContainer.setVisibility(View.VISIBLE);
            this.storageTab.setSelected(true);
            this.storageTab.setTypeface(Typeface.DEFAULT_BOLD);
            this.sdCardTab.setSelected(false);
            this.sdCardTab.setTypeface(Typeface.DEFAULT);
            this.showStorageFragment();
        }
        SkinViews.applyThemeToTextGroup(this.tabContainer);
    }

    private void showStorageFragment() {
        // pathList must not be empty. onViewCreated calls this only when it holds at least one
        // path.
        final String s = this.pathList.get(0);
        final Fragment existing = this.getChildFragmentManager().findFragmentByTag("fragment_storage");
        // An existing page under "fragment_storage" is reused and shown, and any "fragment_sdcard"
        // page is hidden in the same transaction. Otherwise a new page with code 6 is added for
        // the first path.
        if (existing instanceof BaseFileFragment) {
            this.storageFragment = (BaseFileFragment) existing;
            final Fragment sdCard = this.getChildFragmentManager().findFragmentByTag("fragment_sdcard");
            if (sdCard instanceof BaseFileFragment) {
                this.sdCardFragment = (BaseFileFragment) sdCard;
                this.getChildFragmentManager().beginTransaction().hide(this.sdCardFragment).show(this.storageFragment).commit();
            } else {
                this.getChildFragmentManager().beginTransaction().show(this.storageFragment).commit();
            }
        } else {
            this.storageFragment = LocalFilesFragment.newInstance(6, this.getResources().getString(R.string.swof_storage), s, false, false);
            this.getChildFragmentManager().beginTransaction().add(R.id.fragment_container, this.storageFragment, "fragment_storage").commit();
        }
        this.currentFragment = this.storageFragment;
    }

    @Override
    public final void onClick(final View view) {
        if (view == this.sdCardTab) {
            this.switchStorageTab(this.sdCardTab);
        } else if (view == this.storageTab) {
            this.switchStorageTab(this.storageTab);
        }
    }

    private void switchStorageTab(final TextView textView) {
        // The inequality guard makes a click on the already selected tab do nothing. Before the SD
        // page exists, sdCardFragment is null, which differs from currentFragment, so the first SD
        // click passes.
        if (textView == this.sdCardTab && this.currentFragment != this.sdCardFragment) {
            this.sdCardTab.setSelected(true);
            this.sdCardTab.setTypeface(Typeface.DEFAULT_BOLD);
            this.storageTab.setSelected(false);
            this.storageTab.setTypeface(Typeface.DEFAULT);
            // pathList.get(1) needs two paths. This holds here because the tabs are visible only
            // when there are two or more.
            this.sdCardFragment = this.switchFragment(this.sdCardFragment, this.getResources().getString(R.string.swof_sd_card),
                    this.pathList.get(1), "fragment_sdcard");
            this.currentFragment = this.sdCardFragment;
        } else if (textView == this.storageTab && this.currentFragment != this.storageFragment) {
            this.storageTab.setSelected(true);
            this.storageTab.setTypeface(Typeface.DEFAULT_BOLD);
            this.sdCardTab.setSelected(false);
            this.sdCardTab.setTypeface(Typeface.DEFAULT);
            this.storageFragment = this.switchFragment(this.storageFragment, this.getResources().getString(R.string.swof_storage),
                    this.pathList.get(0), "fragment_storage");
            this.currentFragment = this.storageFragment;
        }
    }

    /**
     * Creates the page on first use. If fragment.isAdded() is false or findFragmentByTag(tag) yields null, the page
     * goes into fragment_container under the tag. Otherwise the existing instance is reused. In
     * both cases the current page is passed to b() first.
     */
    private BaseFileFragment switchFragment(BaseFileFragment fragment, final String s, final String s2,
                                            final String s3) {
        if (fragment == null) {
            fragment = LocalFilesFragment.newInstance(6, s, s2, false, false);
        }
        if (!fragment.isAdded() || this.getChildFragmentManager().findFragmentByTag(s3) == null) {
            // The page being left is hidden in the same transaction that adds or shows the new
            // one, so only one page is visible once it commits.
            this.getChildFragmentManager().beginTransaction().hide(this.currentFragment).add(R.id.fragment_container, fragment, s3).commit();
        } else {
            this.getChildFragmentManager().beginTransaction().hide(this.currentFragment).show(fragment).commit();
        }
        return fragment;
    }

    @Override
    public final boolean isReady() {
        // False while no page exists. Otherwise the visible page decides.
        return this.currentFragment != null && this.currentFragment.isReady();
    }

    @Override
    public final String getCurrentPath() {
        // instanceof also handles a null currentFragment, which gives "".
        return (this.currentFragment instanceof PathProvider) ? ((PathProvider) this.currentFragment)
                .getCurrentPath() : "";
    }

    @Override
    public final int getTotalCount() {
        if (this.currentFragment != null) {
            return this.currentFragment.getTotalCount();
        }
        return 0;
    }

    @Override
    public final void setAllSelected(final boolean allSelected) {
        if (this.currentFragment != null) {
            this.currentFragment.setAllSelected(allSelected);
        }
    }

    @Override
    public final int getSelectedCount() {
        // The selected count is not forwarded and is always 0.
        return 0;
    }

    @Override
    public final void refreshSelection() {
    }

    @Override
    public final <T extends TransportBean> void setItems(final List<T> list) {
        if (this.currentFragment != null) {
            this.currentFragment.setItems(list);
        }
    }

    @Override
    public final String getTip() {
        // Gives "0" while storage is shown and "1" otherwise. With no page yet, both fields are
        // null and equal, so the result is "0".
        return (this.currentFragment == this.storageFragment) ? "0" : "1";
    }

    @Override
    public final String getTitle() {
        return "storage";
    }

    @Override
    public final String getSubtitle() {
        return "-1";
    }

    @Override
    public final String getHint() {
        // CategoryPagerFragment returns this value from getCurrentPageId.
        return "18";
    }
}
