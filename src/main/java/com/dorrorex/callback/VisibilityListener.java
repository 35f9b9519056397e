package com.dorrorex.callback;

/**
 * Visibility listener.
 */
public interface VisibilityListener {
    /**
     * Overridden by the class which implements the interface.
     *
     * @param flag true if visible
     */
    void onVisibilityChanged(boolean flag);
}
