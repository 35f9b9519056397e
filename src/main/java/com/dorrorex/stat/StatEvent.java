/*
 * Collects a statistics event as a string map and queues it with the stat receiver as soon as it
 * is built. Builder takes a type, module, action and extra pairs. build copies the non-empty ones
 * into params under ev_ct, mod and action, then queues the map.
 */
package com.dorrorex.stat;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Statistics event
 */

public final class StatEvent {
    public static String EVENT_TYPE_KEY = "ev_ct";
    public static String MODULE_KEY = "mod";
    public static String ACTION_KEY = "action";

    public HashMap<String, String> params = new HashMap<>();

    private String eventType = "";
    private String module = "";
    private String action = "";

    public StatEvent(Builder builder) {
        eventType = builder.type;
        module = builder.module;
        action = builder.action;
    }

    public static final class Builder {
        public String type = "";
        public String module = "";
        public String action = "";
        private HashMap<String, String> params = new HashMap<>();

        /**
         * Null or empty values are dropped, and a repeated key keeps the last value.
         */
        public final Builder addParam(String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
            return this;
        }

        /**
         * Extra pairs are added after the fixed keys, so an extra "action" pair replaces the
         * action field. Each call queues a new map.
         */
        public final StatEvent build() {
            StatEvent event = new StatEvent(this);
            if (!"".equals(event.eventType)) {
                event.params.put(EVENT_TYPE_KEY, event.eventType);
            }
            if (!"".equals(event.module)) {
                event.params.put(MODULE_KEY, event.module);
            }
            if (!"".equals(event.action)) {
                event.params.put(ACTION_KEY, event.action);
            }
            if (!params.isEmpty()) {
                event.params.putAll(params);
            }
            StatReceiver.getInstance().receive(event.params);
            return event;
        }
    }

}
