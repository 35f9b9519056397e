package com.dorrorex.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public final class StatReceiver extends BroadcastReceiver {

    private static StatReceiver instance;

    /** Built events (WaLog, StatEvent) waiting for commit or flush. */
    private final ArrayList<HashMap<String, String>> pending = new ArrayList<>();

    /**
     * Holder is initialised on first access, and the JVM runs that initialisation once, so
     * INSTANCE is created lazily without locking.
     */
    public static StatReceiver getInstance() {
        if (null == instance) {
            instance = Holder.INSTANCE;
        }
        return instance;
    }

    final void receive(HashMap<String, String> params) {
        synchronized (pending) {
            pending.add(params);
        }
    }

    public static void commit() {
        flush();
    }

    /**
     * Hands the pending events on and clears them. No upload server is part of this app, so they
     * go to the log.
     */
    public static void flush() {
        StatReceiver receiver = getInstance();
        synchronized (receiver.pending) {
            for (HashMap<String, String> event : receiver.pending) {
                Log.i("StatReceiver", event.toString());
            }
            receiver.pending.clear();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

    }

    static final class Holder {
        public static final StatReceiver INSTANCE = new StatReceiver();
    }

}
