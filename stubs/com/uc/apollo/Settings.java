// Stand-in for the Apollo SDK's settings store (SDK not available): the global options set in this
// process; a key never set has no value.
package com.uc.apollo;

import java.util.concurrent.ConcurrentHashMap;

public final class Settings {
    private static final ConcurrentHashMap<String, String> options = new ConcurrentHashMap<>();

    private Settings() {
    }

    public static String getStringValue(String key) {
        return key == null ? null : options.get(key);
    }

    public static void setGlobalOption(String key, String value) {
        options.put(key, value);
    }
}
