/*
 * Receives the event that CallbackRegistry.notifyFinish posts through ThreadPools.postToMain.
 */
package com.dorrorex.junkclean.listener;

public interface FinishListener {
    void onFinish();
}
