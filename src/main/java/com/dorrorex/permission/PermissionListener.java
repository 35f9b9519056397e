/*
 * Callbacks for a dispatcher: one to start a request from an Activity, one for results.
 */
package com.dorrorex.permission;

import android.app.Activity;

/**
 * Permission request interface
 */

public interface PermissionListener {
    void requestPendingPermissions(Activity activity);

    void onRequestPermissionsResult(int requestCode, int[] grantResults);
}
