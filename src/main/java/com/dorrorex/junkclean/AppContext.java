/*
 * Lazily caches the application context taken from the util AppContext, then returns the cached
 * value.
 */
package com.dorrorex.junkclean;

import android.content.Context;

public final class AppContext {

    public static Context context;

    public static Context getAppContext() {
        if (context == null) {
            context = com.dorrorex.util.AppContext.appContext.getApplicationContext();
        }
        return context;
    }
}
