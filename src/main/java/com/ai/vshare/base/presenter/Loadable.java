package com.ai.vshare.base.presenter;

/**
 * A presenter that its view asks to load the list.
 */
public interface Loadable {
    void load();
}
