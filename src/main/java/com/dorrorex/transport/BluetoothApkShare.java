package com.dorrorex.transport;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.StatCodes;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shares the running app's own APK with Bluetooth peers and keeps a tagged copy of it in the share
 * directory; success or failure is reported through the stat and log builders.
 */
public final class BluetoothApkShare {

    /**
     * Browse to share current apk to any Bluetooth peer.
     *
     * @param activity Context to operate UI stuffs.
     * @return "" if success other failed.
     */
    public static String shareApkViaBluetooth(final Activity activity, final String entry) {
        // An empty string means success; any other value is an error text and makes the fail event
        // below fire.
        String result = "";
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            result = "not support bt";
        } else {
            try {
                PackageManager pm = activity.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Querying ACTION_SEND with a wildcard type resolves every activity that accepts
                // any shared content, so Bluetooth handlers must be picked out by name afterwards.
                intent.setType("*/*");
                List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
                Map<String, ActivityInfo> apps = new HashMap<>();
                for (ResolveInfo ri : appList) {
                    ActivityInfo ai = ri.activityInfo;
                    // Targets are keyed by process name, so when several activities share one
                    // process the last one listed wins.
                    final String pkgName = ai.applicationInfo.processName;
                    if (pkgName.contains("bluetooth") || pkgName.contains("com.meizu.share")) {
                        apps.put(pkgName, ai);
                    }
                }

                // With no matching target the intent is nulled, which routes to the "no bt apps2"
                // error instead of launching a generic chooser.
                if (apps.size() == 0) {
                    intent = null;
                } else {
                    // The stock Android Bluetooth package is preferred, then two vendor packages
                    // in order; failing those, the first entry of the HashMap is taken, whose
                    // order is unspecified.
                    ActivityInfo info = apps.get("com.android.bluetooth");
                    if (info == null) {
                        info = apps.get("com.mediatek.bluetooth");
                    }
                    if (info == null) {
                        info = apps.get("com.meizu.share");
                    }
                    if (info == null) {
                        Iterator<ActivityInfo> it = apps.values().iterator();
                        if (it.hasNext()) {
                            info = it.next();
                        }
                    }
                    // Info cannot be null here because the map is non-empty and the fallback takes
                    // any entry.
                    intent.setComponent(new ComponentName(info.packageName, info.name));
                }

                if (intent != null) {

                    // The copy runs on the calling thread before the intent is sent, so the
                    // attached stream URI points at a finished file; passing false selects the
                    // non-AP file name and tag.
                    final File apkFile = copyApkToShareDir(activity.getApplicationInfo().sourceDir, false);
                    // Both stat tasks read the copied file off the calling thread, so they run
                    // after the copy and report the tag stored in it.
                    ThreadPools.postToWork(new Runnable() {
                        @Override
                        public void run() {
                            String apkType = FileUtils.readShareText(apkFile);
                            String codeId = StatCodes.clickIdCode(apkType);
                            StatEvent.Builder builder = new StatEvent.Builder();
                            builder.type = "invite";
                            builder.module = "bt";
                            builder.action = "start";
                            builder.addParam("i_entry", entry).addParam("commentpub", codeId)
                                    .addParam("name", "").build();
                            StatReceiver.flush();
                        }
                    });
                    intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(apkFile));
                    // Request code 99 lets the activity recognise the result of this share in
                    // onActivityResult.
                    activity.startActivityForResult(intent, 99);

                    ThreadPools.execute(new Runnable() {
                        @Override
                        public void run() {
                            WaLog.Builder builder = new WaLog.Builder();
                            builder.logType = "event";
                            builder.module = "share";
                            builder.action = "share";
                            builder.page = "bt_start";
                            builder.addParam("apk_type", FileUtils.readApkExtra(apkFile)).send();
                        }
                    });
                } else {
                    result = "no bt apps2";
                }
            } catch (Exception e) {
                // Any failure, including a missing Bluetooth activity or a failed copy call,
                // becomes the returned error text instead of propagating.
                result = e.toString();
            }
        }
        if (!TextUtils.isEmpty(result)) {
            // Copied into a final local so the anonymous Runnable can capture it.
            final String error = result;
            ThreadPools.postToWork(new Runnable() {
                @Override
                public void run() {
                    StatEvent.Builder builder = new StatEvent.Builder();
                    builder.type = "invite";
                    builder.module = "bt";
                    builder.action = "fail";
                    builder.addParam("i_entry", entry).addParam("commentpub", "")
                            .addParam("name", "").addParam("error", error).build();
                    StatReceiver.flush();
                }
            });
        }
        return result;
    }

    /**
     * Fire-and-forget: the returned file is discarded, but the copy left in the share directory
     * lets a later copyApkToShareDir call reuse it instead of copying again.
     */
    public static void copyApkInBackground(final String path, final boolean isAp) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                copyApkToShareDir(path, isAp);
            }
        });
    }

    /**
     * @param path get apk file content with given path.
     * @return the copied file in folder for sharing
     */
    public static File copyApkToShareDir(String path, boolean isAp) {
        // Starts as the source file, so if an IOException happens before the copy finishes the
        // caller gets the original APK back, untagged.
        File file = new File(path);
        try {
            String destName;
            if (isAp) {
                destName = CommonUtils.buildApFileName(TransferManager.getInstance().getLocalName());
            } else {
                destName = CommonUtils.buildApkFileName(TransferManager.getInstance().getLocalName());
            }
            File dstFile = new File(FileUtils.getShareDirectory() + File.separator + destName);
            // A destination at least as long as the source counts as already prepared and is
            // reused; for example a 5,000,000-byte source with a 4,000,000-byte destination is
            // deleted and recopied, while a 5,000,100-byte destination is kept as is.
            if (dstFile.exists() && dstFile.length() >= file.length()) {
                file = dstFile;
            } else {
                if (dstFile.exists() && dstFile.length() < file.length()) {
                    dstFile.delete();
                }
                // Creating the file first ensures the target exists before copyFile writes into
                // it.
                dstFile.createNewFile();
                FileUtils.copyFile(file, dstFile);
                // The AP and non-AP copies get different tag strings written into the file, and
                // those tags are what the stat code later reads back to tell the share type.
                if (isAp) {
                    FileUtils.writeApkExtra(dstFile, FileUtils.appendShareParams("UMT:click_id=`pub=jdoe@sharetoproduct#vshare_ap`subpub=vshare_ap"));
                } else {
                    FileUtils.writeApkExtra(dstFile, FileUtils.appendShareParams("UMT:click_id=`pub=jdoe@sharetoproduct#vshare_bp`subpub=vshare_bp"));
                }
                file = dstFile;
            }
        } catch (IOException e) {
            // The failure is only logged; the method still returns a file rather than throwing.
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = "share";
            builder.page = "c_app_error";
            builder.addParam("error", e.toString()).send();
        }

        return file;
    }

}
