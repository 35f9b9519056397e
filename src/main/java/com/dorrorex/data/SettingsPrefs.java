/*
 * Static accessors over the SharedPreferences file "swof_setting", opened in private mode (0)
 * through AppContext.appContext, which must be set before any call. Writes use apply(), so they
 * reach memory at once and disk asynchronously.
 */
package com.dorrorex.data;

import android.content.SharedPreferences;

import com.dorrorex.util.AppContext;

public final class SettingsPrefs {
    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return AppContext.appContext.getSharedPreferences("swof_setting", 0).getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = AppContext.appContext.getSharedPreferences("swof_setting", 0).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static String getString(String key) {
        // A missing key reads as the empty string.
        return AppContext.appContext.getSharedPreferences("swof_setting", 0).getString(key, "");
    }

    /**
     * Unlike the other writers, this one takes the file name as a parameter, so getString sees the
     * value only when prefsName is "swof_setting".
     */
    public static void putString(String prefsName, String key, String value) {
        SharedPreferences.Editor edit = AppContext.appContext.getSharedPreferences(prefsName, 0).edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static int getInt(String key, int defaultValue) {
        return AppContext.appContext.getSharedPreferences("swof_setting", 0).getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        // A missing key reads as 0.
        return AppContext.appContext.getSharedPreferences("swof_setting", 0).getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor edit = AppContext.appContext.getSharedPreferences("swof_setting", 0).edit();
        edit.putLong(key, value);
        edit.apply();
    }
}
