/*
 * Callbacks for the start, success and failure of a data load.
 */
package com.ai.vshare.contract;

public interface DataLoadCallback {
    void onLoadStart();

    void onLoadSuccess();

    void onLoadFailed();
}
