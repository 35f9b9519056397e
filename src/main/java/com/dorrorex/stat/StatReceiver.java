package com.dorrorex.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class StatReceiver extends BroadcastReceiver {

    private static StatReceiver instance;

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

    @Override
    public final void onReceive(Context context, Intent intent) {

    }

    static final class Holder {
        public static final StatReceiver INSTANCE = new StatReceiver();
    }

}
