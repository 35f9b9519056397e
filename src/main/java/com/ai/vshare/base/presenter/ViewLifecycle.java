package com.ai.vshare.base.presenter;

/**
 * A presenter whose view asks it to begin loading its data.
 */
public interface ViewLifecycle {
    void startScan();
}
