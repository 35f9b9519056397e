package com.dorrorex.callback;

/**
 * Result callback.
 *
 * @param <T> result type
 */
public interface ResultCallback<T> {
    /**
     * Overridden by the class which implements the interface.
     *
     * @param result result
     */
    void onResult(T result);
}
