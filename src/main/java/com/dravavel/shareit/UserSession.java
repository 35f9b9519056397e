/*
 * Keeps the user's display name and a session id in static fields that are loaded lazily through
 * PrefsHelper. A missing name falls back to the device model, and a missing id falls back to a new
 * random UUID. Once set, each value is served from memory.
 */
package com.dravavel.shareit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dravavel.shareit.api.util.PrefsHelper;

import java.util.UUID;

public final class UserSession {
    public static Context appContext;

    public static void setUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            // The cached name changes only when the preference write reports success.
            if (PrefsHelper.putString("user_name", userName)) {
                UserSession.userName = userName;
            }
        }
    }

    public static String getUserName() {
        if (TextUtils.isEmpty(userName)) {
            userName = PrefsHelper.getString4("user_name", Build.MODEL);
        }
        return userName;
    }

    public static String getSid() {
        if (TextUtils.isEmpty(sid)) {
            sid = PrefsHelper.getString4("sid", UUID.randomUUID().toString());
        }
        return sid;
    }

    public static String userName;
    public static String sid;
}
