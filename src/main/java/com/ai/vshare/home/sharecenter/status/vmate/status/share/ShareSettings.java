package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.ai.vshare.VShareApplication;

/**
 * Stores one-way boolean flags in the "share_setting" preferences: getFlag is false until setFlag
 * has been called for that key, and no method clears a flag.
 */
public final class ShareSettings {
  public static boolean getFlag(String key) {
    SharedPreferences prefs = VShareApplication.getContext().getSharedPreferences("share_setting", Context.MODE_PRIVATE);
    boolean flag = prefs.getBoolean(key, false);
    return flag;
  }

  public static void setFlag(String key) {
    SharedPreferences prefs = VShareApplication.getContext().getSharedPreferences("share_setting", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, true);
    // apply writes to disk in the background, but the in-memory value is visible to getFlag at
    // once.
    editor.apply();
  }
}
