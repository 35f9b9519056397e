package com.dorrorex.callback;

/**
 * Task listener.
 */
public interface TaskListener {
    /**
     * Callback method.
     */
    void onFinish();
}
