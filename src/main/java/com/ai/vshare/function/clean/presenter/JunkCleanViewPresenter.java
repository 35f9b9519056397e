/*
 * Relays cleaning progress to the clean view. The constructor registers the presenter as an item
 * listener. onItem posts the current selected size and the item to the view, and onStart3 posts
 * the cleaned state followed by the finish callback. startScan does nothing here, and CleanTask is
 * a Runnable that calls CleanManager.clean.
 */
package com.ai.vshare.function.clean.presenter;

import com.ai.vshare.base.presenter.ViewLifecycle;
import com.ai.vshare.function.clean.view.contract.CleanViewCallback;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.junkclean.listener.CallbackRegistry;
import com.dorrorex.junkclean.listener.ItemListener;
import com.dorrorex.junkclean.scan2.CleanManager;

public final class JunkCleanViewPresenter implements ViewLifecycle, ItemListener {
    public CleanViewCallback view;

    public JunkCleanViewPresenter(CleanViewCallback view) {
        this.view = view;
        CallbackRegistry.addItemListener(this);
    }

    @Override
    public final void startScan() {
    }

    @Override
    public final void onItem(int type, final TransportBean item) {
        this.view.getHandler().post(new Runnable() {
            @Override
            public final void run() {
                // The selected size is read when the posted task runs on the handler, not when
                // onItem was called.
                JunkCleanViewPresenter.this.view.updateSize(CleanManager.getSelectedSize());
                JunkCleanViewPresenter.this.view.addItem(item);
            }
        });
    }

    @Override
    public final void onStart3(int type) {
        this.view.getHandler().post(new Runnable() {
            public final void run() {
                // Both calls run in this order in one posted task, so the cleaned state is shown
                // before the finish callback.
                JunkCleanViewPresenter.this.view.showCleanedState();
                JunkCleanViewPresenter.this.view.onCleanFinished();
            }
        });
    }

    public static final class CleanTask implements Runnable {
        final JunkCleanViewPresenter presenter;

        public CleanTask(JunkCleanViewPresenter junkCleanViewPresenter) {
            this.presenter = junkCleanViewPresenter;
        }

        @Override
        public final void run() {
            // Cleaning runs on whichever thread executes this task.
            CleanManager.clean();
        }
    }
}
