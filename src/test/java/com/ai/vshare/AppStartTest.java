package com.ai.vshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.home.me.CertEntryActivity;
import com.dorrorex.permission.PermissionActivity;
import com.dorrorex.scan.FileScanner;
import com.dravavel.shareit.UserSession;
import com.dravavel.shareit.api.channel.ShareSender;
import com.dorrorex.util.StoragePaths;
import com.share.aio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the Application from the manifest runs, then the launcher that the manifest names is
 * created, started and resumed; the first-run terms screen is passed and storage access granted
 * through PermissionActivity. Writes target/start/home.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Starts the app as the launcher does and returns the launcher activity, resumed. */
    public static ActivityController<? extends Activity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's storage: its primary volume, mounted and not removable, then 64 GiB, 20 GiB
        // of it free.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        for (String path : StoragePaths.getInstance().mountedPaths) {
            ShadowStatFs.registerStats(path, 16 << 20, 5 << 20, 5 << 20);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        launch.setClassName(app, found.get(0).activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        ActivityController<? extends Activity> home = Robolectric.buildActivity(launcher, launch).setup();

        // First run: the terms screen opens over home; entering goes back to home.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CertEntryActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CertEntryActivity> cert = Robolectric.buildActivity(CertEntryActivity.class, next).setup();
        answerPermissions(cert.get());
        cert.get().findViewById(R.id.btn_enter).performClick();
        Intent back = shadowOf(cert.get()).getNextStartedActivity();
        assertEquals(launcher.getName(), back.getComponent().getClassName());
        home.newIntent(back);
        answerPermissions(home.get());
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Grants the storage permissions that the activity asked for through PermissionActivity. */
    static void answerPermissions(Activity from) {
        Intent asked = shadowOf(from).getNextStartedActivity();
        // The system's own permission dialog, started by an earlier PermissionActivity, is passed.
        while (asked != null && asked.getComponent() == null) {
            asked = shadowOf(from).getNextStartedActivity();
        }
        if (asked == null) {
            return;
        }
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        ActivityController<PermissionActivity> pc = Robolectric.buildActivity(PermissionActivity.class, asked).create();
        ShadowActivity.PermissionsRequest request = shadowOf(pc.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        pc.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /**
     * Visible texts, one a line, in drawing order; a text under a later sibling with a background
     * (an opaque cover) is not on screen and is left out.
     */
    static void texts(View view, StringBuilder out, List<Rect> covers) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect at = new Rect();
        view.getGlobalVisibleRect(at);
        for (Rect cover : covers) {
            if (cover.contains(at)) {
                return;
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                List<Rect> under = new ArrayList<>(covers);
                for (int j = i + 1; j < group.getChildCount(); j++) {
                    View later = group.getChildAt(j);
                    if (later.getVisibility() == View.VISIBLE && later.getBackground() != null) {
                        Rect r = new Rect();
                        later.getGlobalVisibleRect(r);
                        under.add(r);
                    }
                }
                texts(group.getChildAt(i), out, under);
            }
        }
    }

    /** Draws the activity's window to target/NAME.png, prints and returns the texts on it. */
    public static String draw(Activity activity, String name) throws Exception {
        return draw(activity.getWindow(), name);
    }

    /** Draws a window (an activity's or a dialog's) the same way. */
    public static String draw(android.view.Window window, String name) throws Exception {
        View decor = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder shown = new StringBuilder();
        texts(decor, shown, new ArrayList<Rect>());
        System.out.println(png.getPath() + ":\n" + shown);
        return shown.toString();
    }

    @Test
    public void appStartsOnHomeWithItsThreeTabs() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VShareApplication);
        // The Application's steps: scanner config, share session and channel.
        assertTrue(FileScanner.isReady());
        assertNotNull(UserSession.sid);
        assertNotNull(ShareSender.SingletonHolder.instance.service);
        Activity home = start().get();
        assertTrue(home instanceof HomeActivity);

        String shown = draw(home, "start/home");

        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.home_bottom_tab);
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(tabs.getChildAt(i).isShown());
        }
        assertTrue(shown.contains(home.getString(R.string.swof_tab_name_friends) + "\n" + home.getString(R.string.home_tab_name_me)));
        assertNotNull(((HomeActivity) home).getSupportFragmentManager().findFragmentByTag(((HomeActivity) home).getFragmentTag()));
    }
}
