// Stand-in for the Apollo player SDK's global config (SDK not available): the context given to
// Initializer.init; no out-of-process media player service.
package com.uc.apollo.media.base;

import android.content.Context;

public final class Config {
    static Context context;

    private Config() {
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean mediaPlayerServiceEnable() {
        return false;
    }
}
