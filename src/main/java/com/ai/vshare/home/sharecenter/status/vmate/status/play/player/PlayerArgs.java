/*
 * Carries loading arguments: a weak reference to a context, an arbitrary tag, and a Bundle of
 * typed extras read back by key.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.player;

import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class PlayerArgs {
    public WeakReference<Context> context;
    public Object tag;
    private final Bundle extras = new Bundle();

    public final void putBoolean(String key, Boolean value) {
        extras.putBoolean(key, value);
    }

    public final void putString(String key, String value) {
        extras.putString(key, value);
    }

    public final void putInt(String key, int value) {
        extras.putInt(key, value);
    }

    public final String getString(String key) {
        // Gives an empty string, never null, when the key is missing or holds no string.
        return extras.getString(key, "");
    }
}
