package com.ai.vshare.base.mvp;

/**
 * A presenter that its view can ask to reload.
 */
public interface Presenter {
    void onRefresh();
}
