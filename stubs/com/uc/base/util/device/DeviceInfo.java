// Stand-in for UC's base DeviceInfo (not available): the CPU core count.
package com.uc.base.util.device;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
