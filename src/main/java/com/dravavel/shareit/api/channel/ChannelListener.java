package com.dravavel.shareit.api.channel;

import com.dravavel.shareit.api.entity.Message;

/**
 * ConnectTask calls onStarted(false) once a pipe to its endpoint exists.
 */
public interface ChannelListener {

    void onStarted(boolean serveStarted);

    void onConnected();

    void onDisconnected();

    void onPresenceChanged(Message.UserPresenceEntity userInfo);
}
