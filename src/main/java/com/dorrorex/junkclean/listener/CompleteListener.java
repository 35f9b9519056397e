/*
 * Receives the event that CallbackRegistry.notifyComplete posts through ThreadPools.postToMain.
 */
package com.dorrorex.junkclean.listener;

public interface CompleteListener {
    void onComplete();
}
