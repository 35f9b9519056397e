/*
 * Two calls that begin and end a refresh in the implementer.
 */
package com.ai.vshare.contract;

public interface Refreshable {

    void startRefresh();

    void stopRefresh();
}
