/*
 * Reads and writes single values in the "share_setting" preferences file via the application
 * context, with mode 0 (MODE_PRIVATE). Missing keys read as "", 0 or false. Writes use apply(), so
 * the in-memory value changes at once while the disk write finishes in the background.
 */
package com.ai.vshare.util;

import android.content.SharedPreferences;

import com.ai.vshare.VShareApplication;

public final class SharePrefs {
    public static String getString(String key) {
        return VShareApplication.getContext().getSharedPreferences("share_setting", 0).getString(key, "");
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor edit = VShareApplication.getContext().getSharedPreferences("share_setting", 0).edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static long getLong(String key) {
        return VShareApplication.getContext().getSharedPreferences("share_setting", 0).getLong(key, 0);
    }

    public static int getInt(String key) {
        return VShareApplication.getContext().getSharedPreferences("share_setting", 0).getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor edit = VShareApplication.getContext().getSharedPreferences("share_setting", 0).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static boolean getBoolean(String key) {
        return VShareApplication.getContext().getSharedPreferences("share_setting", 0).getBoolean(key, false);
    }

    /**
     * Always stores true; no method here writes false.
     */
    public static void putBoolean(String key) {
        SharedPreferences.Editor edit = VShareApplication.getContext().getSharedPreferences("share_setting", 0).edit();
        edit.putBoolean(key, true);
        edit.apply();
    }
}
