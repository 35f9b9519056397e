package com.dorrorex.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Runtime permissions: a request goes through PermissionActivity and its answer reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private final StringBuilder answers = new StringBuilder();

    private final PermissionRequest.Callback callback = new PermissionRequest.Callback() {
        @Override
        public void onGranted() {
            answers.append("granted;");
        }

        @Override
        public void onDenied() {
            answers.append("denied;");
        }
    };

    private void answer(int result) {
        Application app = RuntimeEnvironment.getApplication();
        PermissionRequest.create(app).requestPermissions(callback, PermissionConstants.STORAGE_PERMISSIONS);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, started).create();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, result});
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void grantReachesTheCaller() {
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("granted;", answers.toString());
    }

    @Test
    public void oneDenialReportsDeniedOnce() {
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("denied;", answers.toString());
    }

    @Test
    public void heldPermissionsAnswerAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionConstants.STORAGE_PERMISSIONS);
        PermissionRequest.create(app).requestPermissions(callback, PermissionConstants.STORAGE_PERMISSIONS);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("granted;", answers.toString());
    }
}
