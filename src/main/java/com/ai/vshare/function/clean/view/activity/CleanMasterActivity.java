/*
 * Shows the junk-clean screen as a list of cards and keeps that list in step with scan callbacks.
 * After storage permission is granted in onPostCreate, a JunkCleanPresenter and an
 * InviteCardPresenter start scanning. Results then arrive through the CleanCardCallback and
 * ItemListener methods, which add, replace, badge or remove cards by category index in the
 * adapter's sortedItems map and then call refresh. onResume starts one extra scan of type 4 once
 * usage access appears, and onDestroy undoes the listeners, scanner state and receiver that the
 * earlier steps set up.
 */
package com.ai.vshare.function.clean.view.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.ai.vshare.VShareApplication;
import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.function.clean.category.CleanCardItem;
import com.ai.vshare.function.clean.category.JunkCategoryType;
import com.ai.vshare.function.clean.presenter.InviteCardPresenter;
import com.ai.vshare.function.clean.presenter.JunkCleanPresenter;
import com.ai.vshare.function.clean.view.adapter.CleanCardAdapter;
import com.ai.vshare.function.clean.view.contract.CleanCardCallback;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.junkclean.config.JunkTypes;
import com.dorrorex.junkclean.scan2.CleanManager;
import com.dorrorex.junkclean.scan2.JunkScanner;
import com.dorrorex.junkclean.group.JunkGroup;
import com.dorrorex.junkclean.listener.CallbackRegistry;
import com.dorrorex.junkclean.listener.ItemListener;
import com.dorrorex.junkclean.scan.AppScanner;
import com.dorrorex.junkclean.util.FileInfoFactory;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ToastUtils;

import java.util.ArrayList;

public class CleanMasterActivity extends BaseActivity
    implements CleanCardCallback, ItemListener {

    /**
     * Owns sortedItems, which is the single source of the visible cards; every change below goes
     * through it and ends with refresh.
     */
    private CleanCardAdapter adapter;
    /**
     * Created in onPostCreate and set to null in onDestroy, so callbacks that arrive outside that
     * window must check it for null.
     */
    private JunkCleanPresenter presenter;
    private ListView listView;
    private View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_master);

        listView = (ListView) findViewById(R.id.content_list);
        listView.addHeaderView(createSpacerView());
        // The footer is passed isSelectable false so the bottom spacer cannot be tapped; the
        // header spacer keeps the default behaviour.
        listView.addFooterView(createSpacerView(), null, false);

        loadingView = findViewById(R.id.loading_view);
        // The title's clicks go to this activity's onClick, which is inherited from the base
        // class.
        findViewById(R.id.title_text).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.content_list);
        adapter = new CleanCardAdapter();
        ArrayList<CleanCardItem> items = new ArrayList<>();
        // Cards 0 and 2 are placed before any scan runs, so the screen has content while results
        // load.
        items.add(CleanCardItem.create(0));
        items.add(CleanCardItem.create(2));
        // Card 6 is added only on API 21 and later, when the usage settings screen exists and
        // usage-stats permission is still missing.
        if (Build.VERSION.SDK_INT >= 21
            && FileInfoFactory.isUsageSettingsAvailable(CleanMasterActivity.this)
            && !FileInfoFactory.hasUsageStatsPermission(CleanMasterActivity.this)) {
            items.add(CleanCardItem.create(6));
        }
        adapter.addItems(items);
        listView.setAdapter(adapter);

        StatLogger.logPageShow("41");
        // Must be balanced by removeItemListener in onDestroy, or the registry keeps a reference
        // to this finished activity.
        CallbackRegistry.addItemListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        presenter = new JunkCleanPresenter(this);
        // Scanning starts only after storage permission is granted. On denial, nothing scans and
        // only the seeded cards stay.
        PermissionRequest.create(this)
            .requestPermissions(new PermissionRequest.Callback() {
                @Override
                public void onGranted() {
                    presenter.startScan();
                    // The duplicates card: its presenter starts the duplicate search.
                    new InviteCardPresenter(CleanMasterActivity.this, 2).startScan();
                }

                @Override
                public void onDenied() {
                    // Hides the loading view, which otherwise would stay visible because no scan
                    // will ever finish.
                    onScanFinish();
                    ToastUtils.showToast(CleanMasterActivity.this,
                        R.string.permission_not_granted,
                        Toast.LENGTH_SHORT);
                }
            }, PermissionConstants.STORAGE_PERMISSIONS);
    }

    /**
     * Builds an 8 dp tall spacer the full width of the list, used as both the header and the
     * footer.
     */
    private View createSpacerView() {
        View spacerView = new View(this);
        spacerView.setLayoutParams(
            new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                CommonUtils.dpToPx(8.0F)));
        return spacerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        JunkCleanPresenter presenter = this.presenter;
        if (presenter != null &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean hasUsagePermission =
                FileInfoFactory.hasUsageStatsPermission(VShareApplication.getContext());
            // Start the type 4 scan once, after usage access has been granted
            if (!presenter.hasUsageAccess && hasUsagePermission) {
                presenter.view.onComplete();
                JunkScanner.getInstance().request(4, presenter);
                presenter.hasUsageAccess = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PACKAGE_REMOVED");
                // Package broadcasts carry a package: URI, so without this data scheme the filter
                // would never match a removal.
                filter.addDataScheme("package");
                presenter.view.getContext().registerReceiver(presenter.packageRemovedReceiver, filter);
            }
        }
    }

    @Override
    public Handler getHandler() {
        return getAppHandler();
    }

    @Override
    public void showGroup(JunkGroup junkGroup) {
        // A negative index means this group type has no card, and the group is dropped.
        int categoryIndex = JunkCategoryType.toCategoryIndex(junkGroup.type);
        if (categoryIndex < 0) {
            return;
        }
        CleanCardItem item = CleanCardItem.create(categoryIndex);
        item.junkInfo = junkGroup;
        item.refreshSubtitle();
        // The card is kept only if the group has at least one item and a non-negative size. For
        // example, a group with 0 items removes any card already shown for that category.
        if (item.junkInfo != null && item.junkInfo.totalSize >= 0L && item.junkInfo.items.size() != 0) {
            adapter.sortedItems.put(item.type, item);
        } else {
            adapter.sortedItems.remove(Integer.valueOf(item.type));
        }
        adapter.refresh();
    }

    @Override
    public void onScanStart() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart3(int type) {
        if (presenter != null) {
            // Refreshes every type in JunkTypes.allTypes except 4, the type that onResume requests
            // separately after usage access.
            for (int junkType : JunkTypes.allTypes) {
                if (junkType == 4) {
                    continue;
                }
                presenter.refreshCard(junkType);
            }
        }
    }

    @Override
    public void onItem(int type, TransportBean item) {
    }

    @Override
    public void onComplete() {
        CleanCardAdapter adapter = this.adapter;
        if (adapter != null && adapter.sortedItems != null) {
            // Looks up the card for type 4's category and sets its badge. If that card is not in
            // the map, nothing changes.
            CleanCardItem item = adapter.sortedItems.get(JunkCategoryType.toCategoryIndex(4));
            if (item != null) {
                item.badgeCount = 1;
                adapter.refresh();
            }
        }
    }

    @Override
    public void showProgress(int type) {
        CleanCardAdapter adapter = this.adapter;
        if (adapter != null) {
            if (adapter.sortedItems != null) {
                // Removes the card while its type is in progress; showGroup puts it back once the
                // group is delivered.
                adapter.sortedItems.remove(Integer.valueOf(JunkCategoryType.toCategoryIndex(type)));
            }
            adapter.refresh();
        }
    }

    @Override
    public void onScanFinish() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JunkCleanPresenter presenter = this.presenter;
        // Teardown runs only if onPostCreate created a presenter.
        if (presenter != null) {
            CallbackRegistry.removeCompleteListener(presenter);
            // Clears every listener the JunkScanner singleton holds by type, not only this
            // screen's.
            JunkScanner.getInstance().listenersByType.clear();
            CleanManager.clearSelection();
            AppScanner appScanner = AppScanner.getInstance();
            if (appScanner.installedPackages != null) {
                // installedPackages is cleared and set to null under the AppScanner class lock.
                synchronized (AppScanner.class) {
                    appScanner.installedPackages.clear();
                    appScanner.installedPackages = null;
                }
            }
            // Unlike installedPackages, apps is cleared without taking the class lock.
            appScanner.apps.clear();
            try {
                presenter.view.getContext().unregisterReceiver(presenter.packageRemovedReceiver);
            } catch (Exception e) {
                // the receiver is only registered after the usage scan has started
            }
            // Clearing the field lets later onResume or onStart3 calls see null and do nothing.
            this.presenter = null;
        }
        // Runs even when no presenter was created, matching the registration in onCreate.
        CallbackRegistry.removeItemListener(this);
    }

    @Override
    public void onBackPressed() {
        // When a dialog from DialogHelper is showing, Back only dismisses it and leaves the
        // activity open.
        if (DialogHelper.isShowing) {
            DialogHelper.dismissDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
