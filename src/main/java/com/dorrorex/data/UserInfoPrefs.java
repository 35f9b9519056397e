/*
 * Writes the avatar's name and type into "swof_setting" under the keys userName and avatarIndex as
 * one apply() batch.
 */
package com.dorrorex.data;

import android.content.SharedPreferences;

import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.util.AppContext;

public final class UserInfoPrefs {
    /**
     * avatarInfo must be non-null, because its fields are read directly.
     */
    public static void saveUserInfo(AvatarInfo avatarInfo) {
        SharedPreferences.Editor edit = AppContext.appContext.getSharedPreferences("swof_setting", 0).edit();
        edit.putString("userName", avatarInfo.avatarName);
        edit.putInt("avatarIndex", avatarInfo.avatarType);
        edit.apply();
    }
}
