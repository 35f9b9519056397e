package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.adapter.AppListAdapter;
import com.ai.vshare.home.sharecenter.local.adapter.BaseFileAdapter;
import com.ai.vshare.home.sharecenter.local.files.AppGroupManager;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.loader.TypeDataLoader;
import com.ai.vshare.home.sharecenter.local.loader2.MediaFileUseCase;
import com.share.aio.R;
import com.dorrorex.bean.AppBean;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;

/**
 * Apps tab (type 2): installed apps in two tabs, active (load type 0) and inactive (type 1), as
 * AppGroupManager splits them. Each tab loads its type when it is selected.
 */
public final class AppFragment extends CategoryTabFragment<AppBean> {
    private ListView activeList;
    private ListView inactiveList;
    private AppListAdapter activeAdapter;
    private AppListAdapter inactiveAdapter;

    @Override
    protected final int getLayoutId() {
        return R.layout.swof_fragment_app;
    }

    @Override
    protected final void initViews(View view) {
        activeAdapter = new AppListAdapter(AppContext.appContext, presenter);
        inactiveAdapter = new AppListAdapter(AppContext.appContext, presenter);
        super.initViews(view);
        ((TextView) view.findViewById(R.id.item1_title)).setText(AppContext.appContext.getResources().getString(R.string.swof_app_active));
        ((TextView) view.findViewById(R.id.item2_title)).setText(AppContext.appContext.getResources().getString(R.string.swof_app_inactive));
        this.adapter = activeAdapter;
        selectTab(0);
    }

    @Override
    final ListView[] createTabLists(View view) {
        activeList = (ListView) view.findViewById(R.id.app_listview_active);
        inactiveList = (ListView) view.findViewById(R.id.app_listview_inactive);
        activeList.addFooterView(createFooterView(), null, false);
        inactiveList.addFooterView(createFooterView(), null, false);
        return new ListView[]{activeList, inactiveList};
    }

    @Override
    final BaseFileAdapter createTabAdapter(int i) {
        return i == 0 ? activeAdapter : inactiveAdapter;
    }

    @Override
    final int getItemCount(int i) {
        AppGroupManager manager = AppGroupManager.getInstance();
        // Both counts show once the first list has loaded: both lists split the same apps.
        return (i == 0 ? manager.getActiveItems(false) : manager.getInactiveItems(false)).size();
    }

    @Override
    final int getTabContainerId() {
        return R.id.cate_title_layout;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.cate_item) {
            ((TypeDataLoader) presenter).loadByType(selectedIndex);
        }
    }

    @Override
    protected final LoadListener createPresenter() {
        return new TypeDataLoader(this, new MediaFileUseCase());
    }

    /**
     * The result goes to the list of the type it was loaded for.
     */
    @Override
    public final void onSendRequest(ArrayList list, Intent intent) {
        if (list == null) {
            return;
        }
        int type = intent != null ? intent.getIntExtra("type", 0) : 0;
        (type == 1 ? inactiveAdapter : activeAdapter).setItems(list);
        updateCounts();
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (activeAdapter != null) {
            activeAdapter.updateSelectStates(isVisible);
        }
        if (inactiveAdapter != null) {
            inactiveAdapter.updateSelectStates(isVisible);
        }
    }

    @Override
    protected final String getEmptyHint(Context context) {
        return String.format(AppContext.appContext.getResources().getString(R.string.empty_content),
                AppContext.appContext.getResources().getString(R.string.swof_tab_name_app));
    }

    @Override
    public final String getTitle() {
        return "app";
    }

    @Override
    public final String getSubtitle() {
        return "1";
    }

    @Override
    public final String getHint() {
        return "11";
    }

    @Override
    public final String getTip() {
        return String.valueOf(selectedIndex);
    }
}
