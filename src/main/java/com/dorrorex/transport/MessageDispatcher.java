/*
 * Process-wide singleton that maps a peer IP to its `MessageChannel` and fans send and receive
 * events out to registered listeners. `openChannel` creates a missing channel and passes an intent
 * with the IP and port to `TransportManager`. `getChannel` creates one without that intent.
 * `closeChannel` is called when a channel's read loop ends. The create methods are synchronized so
 * a check-then-put never makes two channels for one IP.
 */
package com.dorrorex.transport;

import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class MessageDispatcher implements MessageListener {
    private static MessageDispatcher instance = new MessageDispatcher();
    public Map<String, MessageChannel> channels = new ConcurrentHashMap<String, MessageChannel>();
    /**
     * Iteration works on a snapshot, so listeners can be added while events are dispatched; adding
     * the same listener twice has no effect.
     */
    private CopyOnWriteArraySet<MessageListener> listeners = new CopyOnWriteArraySet<MessageListener>();

    private MessageDispatcher() {

    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    /**
     * Unsynchronized, but the map's `remove` hands the channel to exactly one caller, so it is
     * closed at most once per removal.
     */
    public final void closeChannel(String ip) {
        MessageChannel channel = channels.remove(ip);
        if (channel != null) {
            channel.close();
        }
    }

    /**
     * The intent is passed only when a new channel is created, so repeated sends to a known IP
     * reuse the existing channel without another request.
     */
    public final synchronized MessageChannel openChannel(String ip, int port) {
        MessageChannel channel = channels.get(ip);
        if (channel == null) {
            new StringBuilder("create message channel:ip:").append(ip).append(", port:").append(port);
            channel = new MessageChannel();
            channels.put(ip, channel);
            Intent intent = new Intent();
            intent.putExtra("action_name", 109);
            intent.putExtra("transfer_to_ip", ip);
            intent.putExtra("port", port);
            TransportManager.getInstance().handleIntent(intent);
        }
        return channel;
    }

    public final synchronized MessageChannel getChannel(String ip) {
        MessageChannel channel = channels.get(ip);
        if (channel == null) {
            channel = new MessageChannel();
            channels.put(ip, channel);
        }
        return channel;
    }

    @Override
    public final void onSend(Packet2 packet) {
        // An exception from one listener stops the loop and skips the later listeners.
        for (MessageListener listener : listeners) {
            listener.onSend(packet);
        }
    }

    @Override
    public final void onReceive(Packet2 packet) {
        for (MessageListener listener : listeners) {
            listener.onReceive(packet);
        }
    }

    public final void addListener(MessageListener listener) {
        listeners.add(listener);
    }
}
