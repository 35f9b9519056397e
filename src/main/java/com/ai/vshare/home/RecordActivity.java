/*
 * Shows transfer records in a tabbed pager whose pages are ShareRecordFragment instances, and runs
 * a multi-select and delete flow over them. The overflow menu either enters select mode, which
 * wires each fragment's item callback and the select view's all-select listener, or clears the
 * current tab after a confirmation dialog. Every selection change goes into selectedSet, and
 * selectedList is then rebuilt from the set and handed to the select view. resetSelection leaves
 * select mode and empties both collections; back, entering edit mode and a finished delete all
 * call it.
 */
package com.ai.vshare.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.contract.DataLoadCallback;
import com.ai.vshare.contract.EditModeController;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.home.share.views.ShareRecordFragment;
import com.ai.vshare.widget.BaseSelectView;
import com.ai.vshare.widget.MenuPopupWindow;
import com.ai.vshare.widget.SingleSourceTitleBar;
import com.ai.vshare.widget.SlidingTabLayout;
import com.share.aio.R;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RecordActivity extends BaseActivity {
    private SingleSourceTitleBar titleBar;

    ViewPager viewPager;

    private SlidingTabLayout tabLayout;

    RecordPagerAdapter pagerAdapter;

    private MenuPopupWindow popupMenu;

    /**
     * True only between choosing the select menu item and resetSelection; onBackPressed uses it to
     * leave selection before leaving the screen.
     */
    private boolean hasSelection = false;

    BaseSelectView selectView;

    /**
     * Holds the selection itself; HashSet membership keeps one entry per record, using
     * ProgressBean's equals and hashCode.
     */
    HashSet<ProgressBean> selectedSet = new HashSet<ProgressBean>();

    /**
     * Copy of selectedSet, rebuilt after each change in the set's iteration order, because the
     * select view and the delete loop take a List.
     */
    List<ProgressBean> selectedList = new ArrayList<ProgressBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        titleBar = (SingleSourceTitleBar) findViewById(R.id.history_title_bar);
        TextView back = (TextView) findViewById(R.id.title_text);
        back.setOnClickListener(this);
        View more = findViewById(R.id.btn_more);
        more.setOnClickListener(this);
        more.setBackgroundDrawable(CommonUtils.createPressedColorDrawable(getResources().getColor(R.color.theme_purple_pressed_color)));
        styleTitleBar(R.string.drawer_panel_item_record, findViewById(R.id.title_layout), back);

        selectView = (BaseSelectView) findViewById(R.id.file_select_view);

        // The select view reports its actions through this callback. onLoadFailed is the branch
        // that deletes, and it does nothing while the selection is empty.
        selectView.setOnFileSelectViewListener(new DataLoadCallback() {
            @Override
            public void onLoadStart() {
                selectView.hideSelectView();
            }

            @Override
            public void onLoadFailed() {
                if (selectedList.size() > 0) {
                    DialogHelper.showDialog(8, RecordActivity.this, new DialogHelper.Callback() {
                        @Override
                        public void onViewCreated(View dialog) {

                        }

                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public boolean shouldConfirm() {
                            // With the dialog's remember option on, the files on disk are deleted
                            // as well; the database row is removed by hashId either way.
                            boolean deleteLocal = DialogHelper.isRemembered();
                            for (ProgressBean info : selectedList) {
                                if (deleteLocal) {
                                    FileUtils.deleteFileAsync(info.filePath);
                                }
                                RecordDbManager.getInstance().deleteRecordById(info.hashId);
                            }
                            // Each ShareRecordFragment page gets the deleted list through
                            // setRecords before resetSelection runs, because resetSelection clears
                            // selectedList.
                            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                                BaseFragment fragment = pagerAdapter.getFragment(i);
                                if (fragment instanceof ShareRecordFragment) {
                                    ((ShareRecordFragment) fragment).setRecords(selectedList);
                                }
                            }
                            resetSelection();
                            selectView.hideSelectView();
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onLoadSuccess() {

            }

        });
        // These title bar controls act only on the visible tab's fragment, and the casts require
        // each page to be a ShareRecordFragment.
        titleBar.addSelectListener(new EditModeController() {
            @Override
            public void onEnterEditMode() {
                resetSelection();
            }

            @Override
            public void onExitEditMode() {
                // Calls setAllSelected(true) on the current tab, then copies each record's
                // isChecked into the set. A null or empty record list leaves the selection
                // unchanged.
                ShareRecordFragment fragment = (ShareRecordFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (fragment.getRecords() != null && fragment.getRecords().size() > 0) {
                    fragment.setAllSelected(true);
                    for (ProgressBean record : fragment.getRecords()) {
                        if (record.isChecked) {
                            selectedSet.add(record);
                        } else {
                            selectedSet.remove(record);
                        }
                    }
                    selectedList.clear();
                    Iterator<ProgressBean> it = selectedSet.iterator();
                    while (it.hasNext()) {
                        selectedList.add(it.next());
                    }
                    selectView.setSelectData(selectedList);
                }
            }

            @Override
            public void onSelectAll() {
                // Same sync as above but with setAllSelected(false), and with no null or empty
                // check on getRecords.
                ShareRecordFragment fragment = (ShareRecordFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
                fragment.setAllSelected(false);
                for (ProgressBean record : fragment.getRecords()) {
                    if (record.isChecked) {
                        selectedSet.add(record);
                    } else {
                        selectedSet.remove(record);
                    }
                }
                selectedList.clear();
                Iterator<ProgressBean> it = selectedSet.iterator();
                while (it.hasNext()) {
                    selectedList.add(it.next());
                }

                selectView.setSelectData(selectedList);
            }

            @Override
            public void onDelete() {
            }

            @Override
            public boolean isEditMode() {
                // Returns the current fragment's all-selected state rather than a separate mode
                // flag.
                return ((ShareRecordFragment) pagerAdapter.getFragment(viewPager.getCurrentItem())).isAllSelected();
            }

        });
        selectView.setSelectContent(getResources().getString(R.string.menu_delete));

        tabLayout = (SlidingTabLayout) findViewById(R.id.pager_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter keeps its own fragment cache, and this class reaches pages by position
        // through getFragment.
        pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Both overrides are empty, so switching tabs leaves the current selection as it is.
        ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        };
        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.btn_more:
            // Built once and reused; the tags 0 and 1 given here are what moreMenuListener
            // switches on.
            if (popupMenu == null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                popupMenu = new MenuPopupWindow(this, getWindow());
                popupMenu.addItem(getResources().getString(R.string.select), 0, moreMenuListener);
                popupMenu.addItem(getResources().getString(R.string.clear), 1, moreMenuListener);
                popupMenu.getContentView().measure(width, height);
            }
            // The x offset puts the popup's right edge 15dp inside the title bar's right edge.
            // Example: a 1080px right edge, a 400px popup and 15dp of 45px at 3x density give an
            // offset of 635px.
            popupMenu.showAsDropDown(titleBar, titleBar.getRight() - popupMenu.getContentView().getMeasuredWidth()
                                - CommonUtils.dpToPx(15.0F), 0);
            break;
        case R.id.title_text:
            onBackPressed();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the dialog, then the popup, then the select
        // view's own popup, then select mode. Only after all of these does it leave the activity.
        if (DialogHelper.isShowing) {
            DialogHelper.dismissDialog();
        } else if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else if (selectView != null && selectView.dismissPopup()) {
            return;
        } else {
            if (hasSelection) {
                resetSelection();
            } else {
                super.onBackPressed();
            }
        }
    }

    private View.OnClickListener moreMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupMenu.dismiss();
            // The tag is cast to int, so each item reaching this listener must carry an Integer
            // tag.
            switch ((int) v.getTag()) {
            // 多选
            case 0: {
                ShareRecordFragment fragment = (ShareRecordFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
                // Only the visible tab is checked. If it is empty, a hint toast is shown and
                // select mode is not entered.
                if (fragment.isListEmpty()) {
                    ToastUtils.showToast(AppContext.appContext, fragment.getEmptyHint(AppContext.appContext), Toast.LENGTH_SHORT);
                    break;
                }
                int count = pagerAdapter.getCount();
                // Every page gets the same item callback, so checks made on either tab land in the
                // one shared set.
                for (int i = 0; i < count; i++) {
                    ShareRecordFragment fragment2 = (ShareRecordFragment) pagerAdapter.getFragment(i);
                    fragment2.setSelectCallback(selectListener);
                    selectView.setSelectListener(selectAllListener);
                }
                hasSelection = true;
                selectView.showSelectView();
                selectView.setSelectData(selectedList);
                break;
            }
            case 1: {
                ShareRecordFragment fragment = (ShareRecordFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (fragment.isListEmpty()) {
                    ToastUtils.showToast(AppContext.appContext, fragment.getEmptyHint(AppContext.appContext), Toast.LENGTH_SHORT);
                    break;
                }
                DialogHelper.showDialog(8, RecordActivity.this, new DialogHelper.Callback() {
                    @Override
                    public void onViewCreated(View dialog) {

                    }

                    @Override
                    public void onConfirm() {

                    }

                    // Clears only the visible tab, passing on the dialog's remember option, which
                    // decides whether files on disk go too.
                    @Override
                    public boolean shouldConfirm() {
                        ((ShareRecordFragment) pagerAdapter.getFragment(viewPager.getCurrentItem())).
                                        clearRecords(DialogHelper.isRemembered());
                        return true;
                    }
                });
                break;
            }
            }
        }
    };

    /**
     * Leaves select mode on every ShareRecordFragment page, empties both selection collections,
     * then hides the select view and sets it to GONE.
     */
    final void resetSelection() {
        hasSelection = false;
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            BaseFragment fragment = pagerAdapter.getFragment(i);
            if (fragment instanceof ShareRecordFragment) {
                ((ShareRecordFragment) fragment).exitSelectMode();
            }
        }
        selectedSet.clear();
        selectedList.clear();
        selectView.hideSelectView();
        selectView.setVisibility(View.GONE);
    }

    /**
     * Per-record toggle from a fragment: add when checked, remove otherwise, then rebuild the list
     * and refresh the select view with it.
     */
    private BaseSelectView.ItemCallback selectListener = new BaseSelectView.ItemCallback() {
        @Override
        public void onItemChanged(ProgressBean record) {
            if (record.isChecked) {
                selectedSet.add(record);
            } else {
                selectedSet.remove(record);
            }

            selectedList.clear();
            Iterator<ProgressBean> it = selectedSet.iterator();
            while (it.hasNext()) {
                selectedList.add(it.next());
            }
            selectView.setSelectData(selectedList);
        }

    };
    /**
     * Passes the visibility flag to every page, then reconciles the set with the isChecked state
     * of all records across tabs. Only the count reaches the select view here, not the list.
     */
    private VisibilityListener selectAllListener = new VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            List<ProgressBean> allSelects = new ArrayList<ProgressBean>();

            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                ShareRecordFragment fragment = (ShareRecordFragment) pagerAdapter.getFragment(i);
                fragment.onVisibilityChanged(visible);
                allSelects.addAll(fragment.getRecords());
            }
            for (ProgressBean record : allSelects) {
                if (record.isChecked) {
                    selectedSet.add(record);
                } else {
                    selectedSet.remove(record);
                }
            }
            selectedList.clear();
            Iterator<ProgressBean> it = selectedSet.iterator();
            while (it.hasNext()) {
                selectedList.add(it.next());
            }
            selectView.setSelectedCount(selectedList.size());
        }

    };

    @Override
    public final String getPageId() {
        return "record";
    }

    @Override
    public final String getCategory() {
        return "record";
    }

    /**
     * Leaving out the super call means the framework's view and fragment state never reach
     * outState, so a recreated activity builds its pages fresh.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // instance state is not saved
    }

    /**
     * Pages are served through getFragment, which caches BaseFragment instances by position so the
     * activity can reach any page's fragment directly.
     */
    final class RecordPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The length of this array is the page count, and positions past it get an empty title.
         */
        private String[] titles = getResources().getStringArray(R.array.history_tab_item_titles);
        private HashMap<Integer, BaseFragment> fragmentCache = new HashMap<>();


        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public RecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public BaseFragment getFragment(int position) {
            // With an empty cache, the fragments the activity's fragment manager already holds are
            // adopted and keyed by their list index, which this code treats as the pager position.
            if (fragmentCache.size() == 0) {
                List<Fragment> fragments = RecordActivity.this.getSupportFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    fragmentCache.put(i, (BaseFragment) fragments.get(i));
                }
            }
            if (fragmentCache.containsKey(Integer.valueOf(position))) {
                return fragmentCache.get(position);
            }
            // A position with no cache entry gets a new fragment, which is then cached;
            // createFragment returns null for positions other than 0 and 1.
            BaseFragment baseFragment = (BaseFragment) createFragment(position);
            fragmentCache.put(position, baseFragment);
            return baseFragment;
        }

        private Fragment createFragment(int position) {
            switch (position) {
            case 0: {
                return ShareRecordFragment.newInstance(0);
            }
            case 1: {
                return ShareRecordFragment.newInstance(1);
            }
            }
            return null;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (position < titles.length) ? titles[position] : "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // With the entry gone, the next getFragment for this position either refills from the
            // manager, if the cache is now empty, or creates a new page.
            fragmentCache.remove(position);
        }
    }
}
