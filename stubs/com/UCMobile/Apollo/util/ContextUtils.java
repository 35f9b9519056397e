// Stand-in for the Apollo SDK's context helper (SDK not available): the app's data dir, with a
// trailing separator.
package com.UCMobile.Apollo.util;

import android.content.Context;

import java.io.File;

public final class ContextUtils {
    private ContextUtils() {
    }

    public static String getDataDir(Context context) {
        return context.getApplicationInfo().dataDir + File.separator;
    }
}
