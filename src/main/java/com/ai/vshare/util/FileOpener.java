package com.ai.vshare.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ai.vshare.filemanager.FileManagerActivity;
import com.share.aio.R;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.config.TransferConfig;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ToastUtils;

import java.io.File;

public final class FileOpener {
    public static void openItem(Activity activity, TransportBean transportBean) {
        int fileType = transportBean.fileType;
        String filePath = transportBean.filePath;
        // Type 4 items open in the app's own file manager; for all other types openFile's boolean
        // result is discarded here.
        if (fileType == 4) {
            Intent intent = new Intent(activity, FileManagerActivity.class);
            intent.putExtra("key_type", 6);
            intent.putExtra("key_path", filePath);
            if ((transportBean instanceof ProgressBean) && transportBean.isCategory) {
                // The hash id is added only for ProgressBean items flagged as categories.
                intent.putExtra("key_r_id", transportBean.hashId);
            }
            activity.startActivity(intent);
            return;
        }
        openFile(activity, transportBean.filePath);
    }

    public static boolean openFile(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        TransferConfig transferConfig = TransferConfig.getInstance();
        if (transferConfig.getFileProviderAuthority() != null) {
            transferConfig.getFileProviderAuthority();
        }
        try {
            File file = new File(path);
            // A missing file is reported with a toast before any intent is built.
            if (!file.exists()) {
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.file_not_exist), 0);
                return false;
            }
            Intent intent = new Intent();
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(268435456);
            intent.setAction("android.intent.action.VIEW");
            String mimeType = FileUtils.getMimeType(file);
            // MIME types are widened to a family so more viewers match; audio and video also carry
            // "oneshot" and "configchange" extras set to 0.
            if (mimeType.startsWith("audio")) {
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
                mimeType = "audio/*";
            } else if (mimeType.startsWith("video")) {
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
                mimeType = "video/*";
            } else if (mimeType.startsWith("image")) {
                intent.addCategory("android.intent.category.DEFAULT");
                mimeType = "image/*";
            } else if (mimeType.startsWith("text")) {
                intent.addCategory("android.intent.category.DEFAULT");
                // The part from the slash is kept and the family replaced: "text/pdf" becomes
                // "application/pdf", while any other text type such as "text/html" becomes
                // "text/plain".
                if (mimeType.startsWith("text/pdf") || mimeType.startsWith("text/msword") || mimeType.startsWith("text/vnd.ms")) {
                    mimeType = "application" + mimeType.substring(mimeType.indexOf("/"));
                } else {
                    mimeType = "text/plain";
                }
            } else if (mimeType.startsWith("archive")) {
                // For example, "archive/zip" becomes "application/zip".
                mimeType = "application" + mimeType.substring(mimeType.indexOf("/"));
            }
            Uri fileUri = FileUtils.getFileUri(file);
            intent.setDataAndType(fileUri, mimeType);
            if (intent.resolveActivity(AppContext.appContext.getPackageManager()) == null) {
                intent.setDataAndType(fileUri, "*/*");
            }
            intent.addFlags(268435456);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastUtils.showToast(activity, "open error", 0);
            return false;
        }
    }
}
