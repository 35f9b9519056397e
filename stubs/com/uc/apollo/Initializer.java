// Stand-in for the Apollo player SDK's initializer (SDK not available): keeps the context that
// the players use.
package com.uc.apollo;

import android.content.Context;

import com.uc.apollo.media.base.Config;

public final class Initializer {
    private Initializer() {
    }

    public static void init(Context context, boolean loadNative) {
        Config.setContext(context);
    }
}
