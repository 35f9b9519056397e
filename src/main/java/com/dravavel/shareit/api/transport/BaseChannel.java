package com.dravavel.shareit.api.transport;

import com.dravavel.shareit.api.channel.ChannelManager;
import com.dravavel.shareit.api.entity.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One side of the message channel: its pipes by remote IP, and the listeners of the messages
 * that it does not handle itself.
 */
public abstract class BaseChannel {
    public final Map<String, Pipe> pipes = new ConcurrentHashMap<>();
    private final List<ChannelManager.MessageListener> listeners = new CopyOnWriteArrayList<>();

    public static void send(Pipe pipe, Message message) {
        if (pipe != null) {
            pipe.send(message);
        }
    }

    /**
     * Returns true when the message needs no listener.
     */
    public abstract boolean handleMessage(Pipe pipe, Message message);

    public abstract void deliverMessage(Message message);

    public void addMessageListener(ChannelManager.MessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(ChannelManager.MessageListener listener) {
        listeners.remove(listener);
    }

    final void onReceived(Pipe pipe, Message message) {
        if (handleMessage(pipe, message)) {
            return;
        }
        for (ChannelManager.MessageListener listener : listeners) {
            listener.onMessage(message);
        }
    }
}
