package com.dorrorex.callback;

/**
 * Readiness callback.
 */
public interface Readiness {
    /**
     * Overridden by the class which implements the interface.
     *
     * @return true if something is ready
     */
    boolean isReady();
}
