/*
 * Drives the scan for a single card of cardType. startScan notifies the view and asks the scanner
 * for that type, and onResult hands the group to the view on the view's handler. The constructor
 * subscribes type 4 cards to path events, which rescan, and type 2 cards to completion events,
 * which request type 2 again.
 */
package com.ai.vshare.function.clean.presenter;

import com.ai.vshare.base.presenter.ViewLifecycle;
import com.ai.vshare.function.clean.view.contract.CleanViewBase;
import com.dorrorex.junkclean.cache.CacheListener;
import com.dorrorex.junkclean.group.JunkGroup;
import com.dorrorex.junkclean.listener.CallbackRegistry;
import com.dorrorex.junkclean.listener.CompleteListener;
import com.dorrorex.junkclean.listener.PathListener;
import com.dorrorex.junkclean.scan2.CleanManager;
import com.dorrorex.junkclean.scan2.JunkScanner;

public final class InviteCardPresenter implements ViewLifecycle, PathListener, CompleteListener, CacheListener {
    CleanViewBase view;
    public int cardType;

    public InviteCardPresenter(CleanViewBase view, int cardType) {
        this.view = view;
        this.cardType = cardType;
        if (this.cardType == 4) {
            CallbackRegistry.addPathListener(this);
        }
        if (this.cardType == 2) {
            CallbackRegistry.addCompleteListener(this);
        }
    }

    @Override
    public final void startScan() {
        // A negative cardType skips the scan, and onScanStart is not called either.
        if (cardType < 0) {
            return;
        }

        view.onScanStart();

        JunkScanner.getInstance().request(cardType, this);
    }

    @Override
    public final void onResult(final int type, final JunkGroup group) {
        // Posting to the view's handler runs showGroup and then onScanFinish on that handler's
        // thread, whatever thread delivered the result.
        view.getHandler().post(new Runnable() {
            @Override
            public final void run() {
                view.showGroup(group);
                view.onScanFinish();
            }
        });
    }

    @Override
    public final void onPath(String path) {
        startScan();
        // The rescan is requested before the path is removed from the app items, and removal
        // happens only when CleanManager's type is 4.
        if (CleanManager.getType() == 4) {
            CleanManager.removeAppItem(path);
        }
    }

    @Override
    public final void onComplete() {
        // Always requests type 2; only cards constructed with cardType 2 are registered for this
        // callback.
        JunkScanner.getInstance().request(2, this);
    }
}
