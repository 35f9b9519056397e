package com.ai.vshare.base.mvp;

/**
 * What a view calls to have its presenter load the data.
 */
public interface ViewCallback {
    void loadData();
}
