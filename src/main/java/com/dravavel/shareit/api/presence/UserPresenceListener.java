/*
 * Callback for a peer coming online, going offline or changing its presence entry.
 */
package com.dravavel.shareit.api.presence;

import com.dravavel.shareit.api.entity.Message;

@SuppressWarnings("UnusedDeclaration")
public interface UserPresenceListener {

    void onPresenceChanged(PresenceState state, Message.UserPresenceEntity presence);

    enum PresenceState {
        ONLINE,
        OFFLINE,
        CHANGED
    }

}
