/*
 * Coordinates the full junk scan behind the clean cards. startScan collects the types to scan into
 * pendingTypes and submits one requestAll call to the thread pool. Each onResult is posted to the
 * view's handler, shows the group or a progress state, and calls onScanFinish once pendingTypes is
 * empty. Type 2 is never pending; onComplete requests it separately. With usage-stats access at
 * construction, a package-removed receiver drops the uninstalled app from the cached type 4 group,
 * notifies path listeners and refreshes card 4.
 */
package com.ai.vshare.function.clean.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ai.vshare.VShareApplication;
import com.ai.vshare.base.presenter.ViewLifecycle;
import com.ai.vshare.function.clean.view.contract.CleanCardCallback;
import com.share.aio.R;
import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.junkclean.AppContext;
import com.dorrorex.junkclean.config.JunkTypes;
import com.dorrorex.junkclean.cache.CacheListener;
import com.dorrorex.junkclean.cache.SoftResultCache;
import com.dorrorex.junkclean.group.JunkGroup;
import com.dorrorex.junkclean.util.FileInfoFactory;
import com.dorrorex.junkclean.listener.CallbackRegistry;
import com.dorrorex.junkclean.listener.CompleteListener;
import com.dorrorex.junkclean.scan2.CleanManager;
import com.dorrorex.junkclean.scan2.JunkScanner;
import com.dorrorex.thumb.ThreadPools;

import java.util.ArrayList;
import java.util.HashSet;

public final class JunkCleanPresenter implements ViewLifecycle, CompleteListener, CacheListener {
    public BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())
                    && intent.getData() != null) {
                // For a "package:" data URI the scheme-specific part is the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                JunkGroup group =
                        SoftResultCache.SingletonHolder.getInstance().get(4);
                if (group != null && group.items != null) {
                    AppBean targetItem = null;
                    // Stops at the first match. The cast requires every item in the cached type 4
                    // group to be an AppBean.
                    for (int i = 0; i < group.items.size(); ++i) {
                        AppBean item = (AppBean) group.items.get(i);
                        if (item.packageName.equals(packageName)) {
                            targetItem = item;
                            break;
                        }
                    }
                    if (targetItem != null) {
                        // Removes the item, unchecks it and recomputes the total, so the card's
                        // size drops by that app.
                        group.items.remove(targetItem);
                        CleanManager.setChecked(targetItem, false);
                        group.computeTotalSize();
                    }
                }
                // Path listeners are notified and card 4 is refreshed even when no cached group or
                // matching item was found.
                CallbackRegistry.notifyPath(packageName);
                refreshCard(4);
            }
        }
    };
    public CleanCardCallback view;
    /**
     * Types whose result has not arrived yet. startScan fills it on the caller's thread, and
     * onResult empties it on the view's handler.
     */
    HashSet<Integer> pendingTypes;
    public boolean hasUsageAccess;

    public JunkCleanPresenter(CleanCardCallback view) {
        this.view = view;
        this.pendingTypes = new HashSet<>();
        this.hasUsageAccess =
                FileInfoFactory.hasUsageStatsPermission(VShareApplication.getContext());
        CallbackRegistry.addCompleteListener(this);

        // The receiver is registered only if usage-stats access existed when the presenter was
        // built.
        if (this.hasUsageAccess) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            filter.addDataScheme("package");
            view.getContext().registerReceiver(this.packageRemovedReceiver, filter);
        }
    }

    @Override
    public final void startScan() {
        for (int type : JunkTypes.allTypes) {
            // Type 4 is included only when usage settings are available, and type 2 never is. For
            // types 1, 2 and 4 without usage settings, only 1 becomes pending.
            if (type != 4
                    || FileInfoFactory.isUsageSettingsAvailable(this.view.getContext())) {
                if (type != 2) {
                    this.pendingTypes.add(type);
                }
            }
        }

        // The scan runs on the thread pool. The list copy is built before the task is submitted,
        // so the scanner gets a separate list from the set that onResult shrinks.
        final ArrayList types = new ArrayList(this.pendingTypes);
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                JunkScanner.getInstance().requestAll(types, JunkCleanPresenter.this);
            }
        });

        // onScanStart is called after the scan task has been submitted, not before.
        this.view.onScanStart();
    }

    public final void refreshCard(int type) {
        // Reads the scanner's current group for the type and routes it through onResult, so a
        // missing entry shows progress for that card.
        JunkGroup group = JunkScanner.getInstance().store.get(type);
        onResult(type, group);
    }

    @Override
    public final void onResult(final int type, final JunkGroup group) {
        Runnable task = new Runnable() {
            public final void run() {
                if (group != null) {
                    // For groups of type 0, each item is given a label: fileType 3 gets the temp
                    // files string, and every other item gets the log files string.
                    if (group != null
                            && group.items != null
                            && group.type == 0) {
                        for (TransportBean item : group.items) {
                            if (item.fileType == 3) {
                                item.nameKey = AppContext.getAppContext().getString
                                        (R.string.text_temp_files);
                            } else {
                                item.nameKey = AppContext.getAppContext().getResources().getString
                                        (R.string.text_log_files);
                            }
                        }
                    }

                    JunkCleanPresenter.this.view.showGroup(group);
                } else {
                    // A null group shows progress for that type instead of a result.
                    JunkCleanPresenter.this.view.showProgress(type);
                }

                // remove boxes the int and removes by value. If no type is pending, for example on
                // a refreshCard after the scan finished, onScanFinish is called again.
                JunkCleanPresenter.this.pendingTypes.remove(type);
                if (JunkCleanPresenter.this.pendingTypes.isEmpty()) {
                    JunkCleanPresenter.this.view.onScanFinish();
                }
            }
        };

        this.view.getHandler().post(task);
    }

    @Override
    public final void onComplete() {
        // Type 2 is requested only after the completion event, separately from requestAll.
        JunkScanner.getInstance().request(2, this);
    }
}
