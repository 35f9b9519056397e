/*
 * Callback contract for a clean view: size updates, added items, the cleaned state, finish, and a
 * Handler.
 */
package com.ai.vshare.function.clean.view.contract;

import android.os.Handler;

import com.dorrorex.bean.TransportBean;

public interface CleanViewCallback {

    void updateSize(long totalSize);

    void addItem(TransportBean transportBean);

    Handler getHandler();

    void showCleanedState();

    void onCleanFinished();
}
