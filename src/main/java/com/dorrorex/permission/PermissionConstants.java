package com.dorrorex.permission;

import android.Manifest;
import android.os.Build;

/** Permission sets that callers pass to PermissionRequest.requestPermissions. */
public final class PermissionConstants {
    /** Listing, sending and receiving files. */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** QR scanner and profile photo. */
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Wi-Fi scans, the hotspot and connecting to a peer's hotspot: location, and from API 33 also
     * nearby Wi-Fi devices.
     */
    public static final String[] WIFI_PERMISSIONS = Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
}
