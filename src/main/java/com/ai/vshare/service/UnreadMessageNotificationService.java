/*
 * Keeps one ongoing status-bar notification that summarizes the file transfers held by
 * TransferManager3, and keeps it current while transfers run. onCreate creates the channel on API
 * 26+, registers the service as a state and file-list listener, and posts the first notification
 * from a fresh snapshot of the active tasks. Later connection and file-list callbacks rebuild the
 * notification from the task list already held, without taking a new snapshot. updateNotification
 * counts the tasks in fillNotification, posts the result under a fixed id and logs two events. The
 * static helpers start the service only when tasks are active, and cancel the notification and
 * stop the service.
 */
package com.ai.vshare.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ai.vshare.VShareApplication;
import com.ai.vshare.home.HomeActivity;
import com.share.aio.R;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.ConnectionListener;
import com.dorrorex.callback.FileListListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.TransferManager3;

import java.util.ArrayList;
import java.util.List;

/**
 * Ongoing status bar notification showing the progress of file transfers
 */
public class UnreadMessageNotificationService extends Service implements FileListListener, ConnectionListener {

    /**
     * Derived from the class name rather than from an instance, so the static stopNotification can
     * cancel the same notification without a running service.
     */
    private static final int notificationId = UnreadMessageNotificationService.class.getName().hashCode();
    private static String newAction = "action_new";
    private static final String CHANNEL_ID = "transfer_progress";

    private NotificationManager notificationManager;
    /**
     * Tasks shown in the notification; rebuilt from activeTasks when updateNotification(true)
     * runs, and appended to by onFileListLoaded.
     */
    private ArrayList<ProgressBean> transferTasks = new ArrayList<>();

    /**
     * Set true only after onCreate has registered its listeners and posted, and set false in
     * onDestroy.
     */
    private static boolean serviceRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification is shown only through a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notify_transferring), NotificationManager.IMPORTANCE_LOW));
        }
        // Registering here is what lets onConnect and onFileListLoaded refresh the notification;
        // onDestroy removes both listeners again.
        TransferManager3.getInstance().addStateListener(this);
        TransferManager3.getInstance().addListListener(this);
        // Passing true takes a fresh snapshot; if no task is active, updateNotification returns
        // before posting anything.
        updateNotification(true);
        serviceRunning = true;
    }

    public static void startIfTransferring(Context context){
        // No active task means there is nothing to show, so the service is not started.
        if (TransferManager3.getInstance().activeTasks.size() == 0){
            return;
        }

        Intent i = new Intent(context, UnreadMessageNotificationService.class);
        try {
            // On API 26+ this throws IllegalStateException when the app is in the background; the
            // exception is swallowed, so no notification appears in that case.
            context.startService(i);
        }catch (IllegalStateException e){
            // Background service might not be allowed
        }
    }

    public static void stopNotification(Context context){
        // Stop notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null){
            // The notification is cancelled directly, so it disappears even when the service
            // instance is already gone; stopService then runs onDestroy, which unregisters the
            // listeners.
            notificationManager.cancel(notificationId);
        }
        // Stop service
        context.stopService(new Intent(context, UnreadMessageNotificationService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TransferManager3.getInstance().removeStateListener(this);
        TransferManager3.getInstance().removeListListener(this);
        serviceRunning = false;
        // With the manager set to null, any late updateNotification call skips the notify step.
        notificationManager = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * collectTasks true clears transferTasks and refills it from activeTasks; false keeps the
     * current list, for example the receive tasks just appended by onFileListLoaded.
     */
    private void updateNotification(boolean collectTasks) {
        if (!((VShareApplication) getApplication()).started) {
            // Need to be launched first
            stopSelf();
            return;
        }

        if (collectTasks){
            transferTasks.clear();
            if (collectTasks() == 0){
                // The list is empty here, so nothing is posted and any notification already shown
                // stays unchanged.
                return;
            }
        }


        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        // Title
        builder.setWhen(System.currentTimeMillis());
        // Together with FLAG_NO_CLEAR below, this keeps the user from swiping the notification
        // away; only stopNotification removes it.
        builder.setOngoing(true);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setShowWhen(false);

        fillNotification(builder);

        if (Build.VERSION.SDK_INT >= 16) {
            // Priority only matters below API 26; from API 26 on, the channel's IMPORTANCE_LOW
            // decides.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        builder.setTicker(getText(R.string.notify_transferring));

        // Opens the home screen when the notification is tapped
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setAction(HomeActivity.switchTabAction);
        intent.putExtra(HomeActivity.tabIndexKey, 0);
        intent.putExtra("wa_action", "sys_nfc");
        intent.setPackage(getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT makes every update reuse one PendingIntent and
        // replace its extras. API 31+ requires the mutability flag.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Notification notification = builder.build();
        // These direct assignments replace whatever flags and defaults the builder set.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.defaults = Notification.DEFAULT_SOUND;

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }

        // Both events are sent on every update that reaches this point, not only the first one.
        reportViewEvent();
        reportUpdateEvent();
    }


    private static void reportViewEvent(){
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "view";
        builder.module = "sys_nfc";
        builder.page = "sn";
        builder.action = "st";
        builder.send();
    }

    private static void reportUpdateEvent(){
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "sys_nfc";
        builder.action = "update";
        builder.send();
    }

    /**
     * Reads the SparseArray by index with valueAt; it appends without clearing, so the caller
     * clears first, and the return value is the size of the whole list.
     */
    private int collectTasks(){
        SparseArray<ProgressBean> sendTasks = TransferManager3.getInstance().activeTasks;
        // Copy to a separate list
        for (int i = 0; i < sendTasks.size(); i++){
            transferTasks.add(sendTasks.valueAt(i));
        }
        return transferTasks.size();
    }

    @Override
    public void onFileListLoaded(List<FileBean> fileList) {
        // Collect running transfer tasks
        if (fileList != null){
            // Each file's receive task is appended as getReceiveTask returns it, with no check for
            // entries already in the list.
            for (FileBean bean : fileList) {
                ProgressBean progressBean = TransferManager3.getInstance().getReceiveTask(bean.fileId);
                transferTasks.add(progressBean);
            }
        }
        updateNotification(false);
    }

    /**
     * Counts tasks per direction and builds the body and subtext. Example: two tasks with hasHash
     * 1 in states 0 and 2, and one other task in state 0, give sendDone 1 of 2, receiveDone 1 of 1
     * and one waiting sender. allDone is then false, so while connected the subtext is
     * notify_transferring.
     */
    private void fillNotification(NotificationCompat.Builder builder) {

        // Count tasks by direction and state
        ArrayList<ProgressBean> oldTask = new ArrayList<>();

        int sendFileCount = 0;
        int sendFileWaitingCount = 0;
        int receiveFileCount = 0;
        int receiveFileWaitingCount = 0;
        int sendDone = 0;
        int receiveDone = 0;

        for (ProgressBean bean : transferTasks) {
            if (bean.state == 5) {
                // Tasks in state 5 are dropped from the list
                oldTask.add(bean);
                continue;
            }

            if (bean.hasHash == 1) {
                sendFileCount++;
                if (bean.state == 0){
                    sendDone++;
                }else if (bean.state == 2){
                    sendFileWaitingCount++;
                }
            }else {
                receiveFileCount++;
                if (bean.state == 0){
                    receiveDone++;
                }else if (bean.state == 2){
                    receiveFileWaitingCount++;
                }
            }
        }
        // Remove the dropped tasks
        if (oldTask.size() > 0){
            transferTasks.removeAll(oldTask);
        }

        // Also true when both counts are zero, but that case is caught first by the empty-text
        // check below.
        boolean allDone = sendFileCount == sendDone && receiveFileCount == receiveDone;

        StringBuilder contentBuilder = new StringBuilder();
        if (sendFileCount > 0 ){
            contentBuilder.append(getString(R.string.notify_send_process, sendDone, sendFileCount));
            contentBuilder.append(" ");
        }

        if (receiveFileCount > 0){
            contentBuilder.append(getString(R.string.notify_receive_process, receiveDone, receiveFileCount));
        }

        builder.setContentText(contentBuilder.toString());

        String statusText;
        // The content is empty only when no task was counted, meaning the list was empty or held
        // only state-5 entries.
        if (TextUtils.isEmpty(contentBuilder)){ // If no text status, show finished
            statusText = getString(R.string.notify_finished);
            builder.setContentText(getString(R.string.cancel));
        }else {
            if (allDone) {
                statusText = getString(R.string.swof_transport_success);
            } else if (!TransferManager.getInstance().connected) {
                statusText = getString(R.string.notify_disconnected);
            } else if (sendFileWaitingCount > 0 ||  receiveFileWaitingCount > 0){
                statusText = getString(R.string.notify_transferring);
            }else {
                // This is reached when not all tasks are done, the connection is up and none is in
                // state 2.
                statusText = getString(R.string.notify_finished);
            }
        }
        builder.setSubText(statusText);
    }


    @Override
    public void onConnect(int connectMode, int connectResult, TransportBean bean, boolean enable) {
        // Only modes 1, 2 and 3 refresh the notification, using the current list; other modes are
        // ignored.
        if (connectMode == 3 || connectMode == 2 || connectMode == 1){
            updateNotification(false);
        }
    }
}
