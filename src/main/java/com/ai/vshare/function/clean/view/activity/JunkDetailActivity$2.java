package com.ai.vshare.function.clean.view.activity;

import com.ai.vshare.dialog.DialogHelper;

/**
 * Confirmation dialog callbacks for the detail screen.
 */
final class JunkDetailActivity$2 extends DialogHelper.Adapter {

    final com.ai.vshare.function.clean.view.activity.JunkDetailActivity activity;

    JunkDetailActivity$2(com.ai.vshare.function.clean.view.activity.JunkDetailActivity activity1) {
        super();
        activity = activity1;
    }

    @Override
    public boolean shouldConfirm() {
        com.ai.vshare.function.clean.view.activity.JunkDetailActivity.access$2500(activity);
        return super.shouldConfirm();
    }

    @Override
    public void onConfirm() {
        // The base confirm runs before the activity reacts.
        super.onConfirm();
        activity.onDialogConfirmed();
    }
}
