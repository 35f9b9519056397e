package com.dorrorex.permission;

import android.app.Activity;
import android.os.Bundle;

/**
 * Invisible activity that PermissionRequest starts: it asks the registered requests to show the
 * system dialog, hands the result back through PermissionDispatcher, and closes.
 */
public final class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionDispatcher.dispatchRequest(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionDispatcher.dispatchResult(requestCode, grantResults);
        finish();
    }
}
