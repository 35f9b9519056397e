package com.dravavel.shareit.api.transport;

import com.dravavel.shareit.api.entity.Message;
import com.dravavel.shareit.api.entity.Packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A framed two-way message link to one peer. Received messages go to every listening channel.
 */
public abstract class Pipe {
    protected final List<BaseChannel> listeners = new CopyOnWriteArrayList<>();
    protected Packet packet = new Packet.GeneralPacket();

    public abstract String getLocalIp();

    public abstract String getRemoteIp();

    /**
     * Starts reading messages on a thread of its own.
     */
    public abstract void start();

    public abstract void close();

    public abstract boolean send(Message message);

    public void addListener(BaseChannel listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BaseChannel listener) {
        listeners.remove(listener);
    }

    public void setPacketFormat(Packet packet) {
        this.packet = packet;
    }

    protected final void onReceived(Message message) {
        for (BaseChannel listener : listeners) {
            listener.onReceived(this, message);
        }
    }
}
