// Stand-in for UC's common DeviceInfo (not available): the screen size in pixels, as
// com.uc.common.util.display.DisplayUtil gives it.
package com.uc.common.util.device;

import com.uc.common.util.display.DisplayUtil;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DisplayUtil.getScreenHeight();
    }
}
