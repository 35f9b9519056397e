/*
 * Reads and writes values in the private share_setting preferences through the cached context.
 * Missing long keys read as 0 and missing booleans as false, and puts are applied asynchronously.
 */
package com.dorrorex.junkclean;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsStore {

    private static SharedPreferences getPrefs() {
        Context context = AppContext.getAppContext();
        return context.getSharedPreferences("share_setting", 0);
    }

    public static long getLong4(String key) {
        SharedPreferences sp = getPrefs();
        return sp.getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        SharedPreferences sp = getPrefs();
        sp.edit().putLong(key, value).apply();
    }

    public static boolean getBoolean4(String key) {
        SharedPreferences sp = getPrefs();
        return sp.getBoolean(key, false);
    }
}
