/*
 * Asks for Android runtime permissions and reports the outcome through a Callback.
 * requestPermissions keeps only the permissions not yet granted, registers this object with
 * PermissionDispatcher and starts PermissionActivity. The dispatcher then hands it an Activity to
 * request from, and later the result. It accepts only a result carrying its own request code, then
 * unregisters and calls onGranted or onDenied.
 */
package com.dorrorex.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Random;

/**
 * Requests runtime permissions through PermissionActivity.
 */

public final class PermissionRequest implements PermissionListener {
    private Context context;
    private ArrayList<String> pendingPermissions = new ArrayList<>();
    private int requestCode = 0;

    private Callback callback;

    /**
     * Keeps the application context rather than the caller's. The request code is random in 0 to
     * Integer.MAX_VALUE - 1 and tells this request's results apart from the others that reach
     * every listener.
     */
    private PermissionRequest(Context mContext) {
        context = mContext.getApplicationContext();
        Random r = new Random();
        requestCode = r.nextInt(Integer.MAX_VALUE);
    }

    public static PermissionRequest create(Context context) {
        return new PermissionRequest(context);
    }

    /**
     * Below API 23 permissions are granted at install time, so every check returns true.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * callback must be non-null below API 23, where it is called with no check. If every
     * permission is already granted, onGranted is called and no activity is started.
     */
    public final void requestPermissions(Callback callback, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }
        this.callback = callback;
        pendingPermissions.clear();
        for (String permission : permissions) {
            if (!checkSelfPermission(context, permission)) {
                pendingPermissions.add(permission);
            }
        }
        if (pendingPermissions.size() > 0) {
            PermissionDispatcher.register(this);
            Intent i = new Intent(context, PermissionActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        } else if (this.callback != null) {
            this.callback.onGranted();
        }
    }

    @Override
    public final void requestPendingPermissions(Activity activity) {
        if (pendingPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, pendingPermissions.toArray(new String[0]), requestCode);
        } else {
            PermissionDispatcher.unregister(this);
        }
    }

    /**
     * An empty grantResults calls neither callback but still unregisters. For example, {GRANTED,
     * DENIED} calls onDenied when it reaches index 1, while {GRANTED, GRANTED} calls onGranted.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != this.requestCode) {
            return;
        }
        PermissionDispatcher.unregister(this);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (callback != null) {
                    this.callback.onDenied();
                }
                return;
            }
        }
        if (grantResults.length > 0) {
            if (callback != null) {
                this.callback.onGranted();
            }
        }
    }


    public interface Callback {
        void onGranted();

        void onDenied();
    }
}
