/*
 * Reads and writes strings in one private SharedPreferences file named "sp_shareit_api", reached
 * through UserSession.appContext. Keys are not scoped by user, so callers that need per-user
 * values must build that into the key.
 */
package com.dravavel.shareit.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravavel.shareit.UserSession;

/**
 * Data persistence auxiliary tool class
 */
public final class PrefsHelper {

    /**
     * UserSession.appContext must be set before any call. Otherwise the callers' catch blocks turn
     * the failure into false or the default value.
     */
    private static SharedPreferences getSharedPreferences() {
        // user independent
        return UserSession.appContext.getSharedPreferences("sp_shareit_api", Context.MODE_PRIVATE);
    }

    public static boolean putString(String key, String value) {
        try {
            SharedPreferences prefs = getSharedPreferences();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            // commit writes synchronously and reports whether the write succeeded. Any exception
            // makes the method return false.
            return edit.commit();
        } catch (Exception ignored) {
            // gracefully
        }
        return false;
    }

    /**
     * Returns defValue both when the key is absent and when reading throws.
     */
    public static String getString4(String key, String defValue) {
        try {
            SharedPreferences prefs = getSharedPreferences();
            return prefs.getString(key, defValue);
        } catch (Exception ignored) {
            // gracefully
        }
        return defValue;
    }

}
