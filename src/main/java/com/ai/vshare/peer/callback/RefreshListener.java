/*
 * Notified without arguments whenever PeerDispatcher.notifyRefresh is called.
 */
package com.ai.vshare.peer.callback;

public interface RefreshListener {
    void onRefresh();
}
