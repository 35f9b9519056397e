/*
 * Shares a status item's video to WhatsApp and reports the outcome. `share` checks that WhatsApp
 * is installed and finds a local video file, downloading it first when none is saved. It then
 * calls `shareToWhatsApp`, which builds a SEND intent for the WhatsApp package and turns the
 * activity result into success or failure. Every outcome passes through one wrapper callback that
 * sends a statistics event before calling the caller's callback. `openWhatsApp` just launches the
 * app or shows a toast.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.share.aio.R;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.ToastUtils;

import java.io.File;

public final class WhatsAppShare {
    public interface ShareCallback {
        void onResult(boolean success, String errMsg);
    }

    private static boolean isWhatsAppInstalled() {
        InstalledPackages.getInstance();
        return InstalledPackages.isInstalled("com.whatsapp");
    }

    /**
     * @param statObj 用于上报的页面
     */
    public static void share(final Activity activity, final String statObj, final String contentType, final StatusItem item, ShareCallback callback) {
        // Wraps the caller's callback so each result first builds a stat event with result "1" or
        // "0"; `content_type` is added only for the status-detail page.
        final ShareCallback listener = new ShareCallback() {
            @Override
            public final void onResult(boolean success, String errMsg) {
                String statusId = StatsReporter.buildStatusKey(item);
                StatEvent.Builder builder = StatsReporter.newVmStatusBuilder();
                builder.action = "19999";
                StatEvent.Builder params = builder.addParam("spm", "1242.status.share.result").addParam("page", statObj).addParam("md5", statusId).addParam("result", success ? "1" : "0").addParam("errorCode", "");
                if ("1242.status_detail.0.0".equals(statObj)) {
                    params.addParam("content_type", contentType);
                }
                params.build();
                if (callback != null) {
                    callback.onResult(success, errMsg);
                }
            }
        };
        // A null item is reported with the same not-installed message as a missing WhatsApp.
        if (item == null || !isWhatsAppInstalled()) {
            listener.onResult(false, AppContext.appContext.getResources().getString(R.string.whatsapp_is_not_install));
            return;
        }
        StatusReporter.reportWhatsAppShare(item);
        final String summaryFilePath = item.getSummary();
        final String desc = item.getFilePath();
        // The summary is tried first as the video path. If that file is absent, the downloader's
        // saved path is used. If neither exists, a download starts with argument "2", sharing
        // happens only after `onSaved`, and this method returns early.
        String videoPath = summaryFilePath;
        if (!fileExists(videoPath)) {
            ShareDownloader.ShareDownloaderHolder.getInstance();
            videoPath = ShareDownloader.getSavedPath(item);
            if (TextUtils.isEmpty(videoPath)) {
                ShareDownloader.ShareDownloaderHolder.getInstance().startDownload(activity, item, new ShareDownloader.DownloadListener() {
                    @Override
                    public final void onSaved(String filePath) {
                        shareToWhatsApp(activity, filePath, desc, listener);
                    }

                    @Override
                    public final void onFailed() {
                        listener.onResult(false, AppContext.appContext.getResources().getString(R.string.share_failed));
                    }
                }, "2");
                return;
            }
        }
        shareToWhatsApp(activity, videoPath, desc, listener);
    }

    static void shareToWhatsApp(final Activity activity, String videoPath, String desc, final ShareCallback callback) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setPackage("com.whatsapp");
        try {
            Uri fileUri = toUri(videoPath);
            if (fileUri != null && !TextUtils.isEmpty(desc)) {
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.STREAM", fileUri);
                intent.putExtra("android.intent.extra.TEXT", desc);
            } else if (fileUri != null) {
                intent.setType("video/*");
                intent.putExtra("android.intent.extra.STREAM", fileUri);
            } else if (!TextUtils.isEmpty(desc)) {
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", desc);
            }
            ActivityResultRouter.getInstance().startForResult(activity, intent, new ActivityResultRouter.ResultCallback() {
                @Override
                public final void onResult(int requestCode, int resultCode) {
                    // Only request code 520 is handled; result code 0 counts as failure and any
                    // other code counts as success.
                    if (requestCode != 520) {
                        return;
                    }
                    if (resultCode == 0) {
                        if (callback != null) {
                            callback.onResult(false, activity.getResources().getString(R.string.share_failed));
                            return;
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onResult(true, activity.getResources().getString(R.string.share_succeed));
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false, AppContext.appContext.getString(R.string.share_failed));
            }
        }
    }

    /**
     * A null path makes the `File` constructor throw, which is caught and reported as a missing
     * file.
     */
    private static boolean fileExists(String srcPath) {
        try {
            return new File(srcPath).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * From API 24 a `FileProvider` content URI is used with authority "<package>.vshare_provider".
     * If that fails the result is null, so the share falls back to text only.
     */
    private static Uri toUri(String srcPath) {
        if (!TextUtils.isEmpty(srcPath)) {
            if (Build.VERSION.SDK_INT >= 24) {
                File file = new File(srcPath);
                String authority = AppContext.appContext.getPackageName() + ".vshare_provider";
                try {
                    return FileProvider.getUriForFile(AppContext.appContext, authority, file);
                } catch (Exception e) {
                    return null;
                }
            }
            // Below API 24 the path is turned into a file URI.
            return Uri.fromFile(new File(srcPath));
        }
        return null;
    }

    /**
     * Launches WhatsApp's start activity and ignores launch errors. When WhatsApp is not
     * installed, it shows a short toast (duration 0) instead.
     */
    public static void openWhatsApp() {
        if (isWhatsAppInstalled()) {
            Context context = AppContext.appContext;
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
            } catch (Exception ignored) {
            }
        } else {
            ToastUtils.showToast(AppContext.appContext, R.string.whatsapp_is_not_install, 0);
        }
    }
}
