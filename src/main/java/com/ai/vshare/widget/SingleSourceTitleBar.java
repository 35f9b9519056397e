/*
 * Title bar that, while enabled, listens to TransferManager3 for visibility changes and swaps its
 * content view for a selection container whenever unfinished tasks exist. Clicking the title also
 * resets the manager's state.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.transport.TransferManager3;

public class SingleSourceTitleBar extends UCShareTitleBar implements VisibilityListener {
    protected boolean enabled2;

    public SingleSourceTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == titleView) {
            TransferManager3.getInstance().resetState();
        }
    }

    public void setEnable(boolean enable) {
        // The flag and the registration change together. Detaching removes the listener but leaves
        // enabled2 set.
        enabled2 = enable;
        if (enabled2) {
            TransferManager3.getInstance().addConnectionListener(this);
        } else {
            TransferManager3.getInstance().removeConnectionListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TransferManager3.getInstance().removeConnectionListener(this);
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        // A disabled bar ignores events even if it is still registered.
        if (!enabled2) {
            return;
        }
        if (TransferManager3.getInstance().getUnfinishedTasks().size() > 0) {
            setSelectViewEnable(true);
            updateSelectAllIcon();
        } else {
            setSelectViewEnable(false);
        }
    }

    public void setSelectViewEnable(boolean enable) {
        // The container and the content view are kept mutually exclusive, so exactly one of them
        // is visible.
        selectViewContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
        contentView.setVisibility(enable ? View.GONE : View.VISIBLE);
    }
}
