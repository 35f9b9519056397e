package com.dorrorex.permission;

import android.Manifest;

/** Permission sets that callers pass to PermissionRequest.requestPermissions. */
public final class PermissionConstants {
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
}
