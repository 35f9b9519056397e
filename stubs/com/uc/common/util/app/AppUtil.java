// Stand-in for UC's common AppUtil (not available): whether this process is in the foreground
// (1) or not (0).
package com.uc.common.util.app;

import android.app.ActivityManager;

public final class AppUtil {
    private AppUtil() {
    }

    public static int getAppState() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0;
    }
}
