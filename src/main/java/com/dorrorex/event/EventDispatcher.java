package com.dorrorex.event;

import com.dorrorex.media.MediaEventListener;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Process-wide listener registry. The concurrent queue lets listeners be added or removed while a
 * dispatch is iterating.
 */
public final class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public Queue<MediaEventListener> listeners;

    private EventDispatcher() {
        listeners = new ConcurrentLinkedQueue<>();
    }

    /**
     * The check and the add are separate steps. Two threads adding the same listener at the same
     * moment can both insert it.
     */
    public final void addListener(MediaEventListener eventListener) {
        if (!listeners.contains(eventListener)) {
            listeners.add(eventListener);
        }
    }

    public final void removeListener(MediaEventListener eventListener) {
        if (listeners.contains(eventListener)) {
            listeners.remove(eventListener);
        }
    }

    /**
     * Listeners are called in insertion order on the caller's thread.
     */
    public final void dispatchEventMessage(int type, String path) {
        for (MediaEventListener listener : listeners) {
            listener.onPathChanged(type, path);
        }
    }


    public final void dispatchEvent(int type) {
        for (MediaEventListener listener : listeners) {
            listener.onMediaChanged(type);
        }
    }
}
