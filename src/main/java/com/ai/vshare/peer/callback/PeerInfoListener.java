/*
 * Receives device events that PeerDispatcher fans out to registered listeners.
 */
package com.ai.vshare.peer.callback;

import com.ai.vshare.d.model.DeviceEvent;

public interface PeerInfoListener {
    void onDeviceEvent(DeviceEvent event);
}
