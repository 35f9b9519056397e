/*
 * Transfer listener whose methods are final no-ops, except the two completion events. Both
 * completion events funnel into the overridable onResult(boolean), for subclasses that only need
 * to know which way a transfer ended.
 */
package com.ai.vshare.home.sharecenter.local.listener;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.callback.TransferListener;

import java.util.Map;

public class DefaultTransferListener implements TransferListener {
    @Override
    public final void onCode(int i) {
    }

    @Override
    public final void onProgress(int i, int i2) {
    }

    @Override
    public final void onError(int i, int i2, int i3, String str) {
    }

    @Override
    public final void onMessage(int i, String str) {
    }

    @Override
    public final void onFilesChanged(Map<String, DeviceInfo> map) {
    }

    /**
     * Hook for subclasses; it is empty by default.
     */
    protected void onResult(boolean z) {
    }

    @Override
    public final void onResult(boolean z, int i, String str) {
    }

    @Override
    public final void onHint(String str) {
    }

    @Override
    public final void onToggle(boolean z) {
    }

    @Override
    public final void onClosed() {
    }

    @Override
    public void onComplete(boolean z, String str, Map<String, DeviceInfo> map) {
        // Reports true whatever the success flag z holds.
        onResult(true);
    }

    @Override
    public void onCompleteDetailed(boolean z, String str, Map<String, DeviceInfo> map, boolean z2, boolean z3, String str2) {
        // The detailed completion always reports false.
        onResult(false);
    }
}
