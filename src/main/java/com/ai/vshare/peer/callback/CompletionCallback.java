/*
 * Callback signalling that an operation has finished, passing no result.
 */
package com.ai.vshare.peer.callback;

public interface CompletionCallback {
    void onCompleted();
}
