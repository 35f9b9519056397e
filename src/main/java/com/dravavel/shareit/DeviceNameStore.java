package com.dravavel.shareit;

/**
 * Where the device's display name is kept: the user name of UserSession.
 */
public final class DeviceNameStore {
    private DeviceNameStore() {
    }

    public static void update(String name) {
        UserSession.setUserName(name);
    }
}
