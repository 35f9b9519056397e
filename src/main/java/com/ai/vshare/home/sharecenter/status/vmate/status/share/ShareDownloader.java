/*
 * Downloads a status item's media into the status folder, and can also save an item to the
 * gallery. startDownload asks for storage permission, then builds a task, shows a bottom progress
 * dialog whose Cancel button cancels that task, sends a "start" stat event and records the start
 * time. It then queues the task on the shared scheduler with a DownloadStateListener, which later
 * updates the dialog and calls the caller's DownloadListener. getSavedPath looks up an already
 * finished download for the same URL.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.util.CommonParams;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.WhatsAppStatusLoader;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.share.aio.R;
import com.dorrorex.ShareConfig;
import com.dorrorex.network.download.database.entity.DownloadTask;
import com.dorrorex.network.download.task.DownloadManager;
import com.dorrorex.network.download.task.DownloadRequest;
import com.dorrorex.network.download.task.DownloadScheduler;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ToastUtils;
import com.uc.base.image.ImageLoader;

import java.io.File;

public final class ShareDownloader {
    /**
     * The holder class defers creating the single instance until getInstance is first called.
     */
    public static final class ShareDownloaderHolder {
        private static final ShareDownloader instance = new ShareDownloader();

        public static ShareDownloader getInstance() {
            return instance;
        }
    }

    private ShareDownloader() {
    }

    /**
     * Tasks are looked up by the item's summary, the same value used as the download URL. "" means
     * no finished file on disk.
     */
    public static String getSavedPath(StatusItem item) {
        String summary = item.getSummary();
        DownloadManager.getInstance();
        for (DownloadTask task : DownloadManager.getTasks(summary)) {
            // state 4: download finished
            if (task != null && task.state == 4 && new File(task.path).exists()) {
                return task.path;
            } else {
                return "";
            }
        }
        return "";
    }

    public final void startDownload(final Activity activity, final StatusItem item,
                                    final DownloadListener listener, final String pos) {
        // Nothing is downloaded unless storage permission is granted; on denial only a toast is
        // shown.
        PermissionRequest.create((Context) activity).requestPermissions(new PermissionRequest.Callback() {
            @Override
            public void onGranted() {
                String url = item.getSummary();
                // With an empty URL nothing happens: no dialog, no event and no callback to the
                // listener.
                if (!TextUtils.isEmpty(url)) {
                    String posterUrl = item.getAuthor();
                    DownloadRequest.RequestHolder builder = new DownloadRequest.RequestHolder();
                    builder.request.url = url;
                    String saveDir = ShareConfig.externalStorageRoot + "/status/";
                    builder.request.directory = saveDir;
                    DownloadRequest request = builder.request;
                    DownloadScheduler scheduler = DownloadManager.getInstance().scheduler;
                    DownloadTask task = new DownloadTask();
                    task.url = request.url;
                    task.request = request;
                    // The id is assigned before the dialog is built, so the cancel action and the
                    // timing key both refer to this task.
                    task.setId(scheduler.idGenerator.nextId());
                    long taskId = task.id;
                    Dialog dialog = showProgressDialog(activity, posterUrl,
                            new CancelDownloadAction(ShareDownloader.this, taskId));
                    // pos "2" is reported as source "0" and any other pos as "1"; pos must not be
                    // null, or equals would throw.
                    String source = pos.equals("2") ? "0" : "1";
                    StatEvent.Builder event = StatsReporter.newStatusBuilder();
                    event.module = "download";
                    event.action = "start";
                    event.addParam("source", source).addParam("pos", pos).build();
                    StatReceiver.flush();
                    // remembered so the download duration can be reported later
                    CommonUtils.recordStartTime("downloadStatusStart".concat(String.valueOf(taskId)),
                            System.currentTimeMillis());
                    DownloadManager manager = DownloadManager.getInstance();
                    DownloadStateListener stateListener = new DownloadStateListener(ShareDownloader.this,
                            listener, dialog, taskId, pos, activity);
                    DownloadScheduler managerScheduler = manager.scheduler;
                    DownloadScheduler.StartTask startTask = new DownloadScheduler.StartTask(task, stateListener,
                            managerScheduler);
                    // The task starts on the scheduler's executor; all later progress arrives
                    // through stateListener.
                    managerScheduler.executor.execute(startTask);
                }
            }

            @Override
            public void onDenied() {
                ToastUtils.showToast(activity, R.string.permission_not_granted, Toast.LENGTH_SHORT);
            }
        }, PermissionConstants.STORAGE_PERMISSIONS);
    }

    /**
     * Builds and shows the preparing dialog at 0%, loads the poster image into it, and wires
     * Cancel to dismiss and then call cancelListener. The dialog is returned so the state listener
     * can update and close it.
     */
    final Dialog showProgressDialog(final Activity activity, String posterUrl,
                                    final CancelListener cancelListener) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.setContentView(R.layout.ugc_share_preparing);
        ImageView poster = (ImageView) dialog.findViewById(R.id.ivPoster);
        TextView view = (TextView) dialog.findViewById(R.id.tvPreparing);
        view.setText(activity.getResources().getString(R.string.ugc_share_preparing));
        TextView txtProgress = (TextView) dialog.findViewById(R.id.tvProgressText);
        txtProgress.setText("0%");
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.load(activity, posterUrl).load(poster, null);
        TextView shareCancel = (TextView) dialog.findViewById(R.id.shareCancle);
        shareCancel.setText(activity.getResources().getString(R.string.g_cancel));
        shareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelListener.onCancel();
            }
        });

        // Back presses and outside taps do not close the dialog; only Cancel or the download
        // outcome does.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        Window w = dialog.getWindow();
        if (w != null) {
            // A missing, empty or non-numeric "screen_width" leaves the default width; a parse
            // error is swallowed.
            final String screenWidth = CommonParams.getParam("screen_width");
            try {
                if (screenWidth != null && !screenWidth.equals("")) {
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.width = Integer.valueOf(screenWidth);
                    w.setAttributes(lp);
                }
            } catch (Exception e) {
            }
            // The dialog sits at the bottom of the screen with a slide animation.
            int gravity = Gravity.BOTTOM;
            w.setGravity(gravity);
            w.setWindowAnimations(R.style.DialogBottomAnim);
        }

        dialog.show();
        return dialog;
    }

    /**
     * Hands the item to the status loader's gallery save and shows a toast on the main thread for
     * success or failure.
     */
    public final void saveToGallery(final StatusItem item) {
        WhatsAppStatusLoader loader = WhatsAppStatusLoader.LoaderHolder.getInstance();
        loader.saveToGallery(item, new DownloadListener() {
            @Override
            public void onSaved(String saveFilePath) {
                ThreadPools.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(AppContext.appContext, R.string.had_save_2_photograph, Toast.LENGTH_SHORT);
                    }
                });
                // On success the item is marked visible; this write is not posted and runs on the
                // loader's callback thread.
                item.visible = true;
            }

            @Override
            public void onFailed() {
                ThreadPools.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(AppContext.appContext, R.string.download_failed, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    interface CancelListener {
        void onCancel();
    }

    public interface DownloadListener {
        void onSaved(String saveFilePath);

        void onFailed();
    }
}
