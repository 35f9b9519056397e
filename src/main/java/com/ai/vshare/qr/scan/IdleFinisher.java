/*
 * Closes the given Activity after five minutes unless the device is plugged into power. A
 * TimeoutTask sleeps for that period and then calls finish, and restarting the countdown cancels
 * the previous task so its interrupted sleep skips the finish. start registers a battery receiver
 * that cancels the countdown while plugged and restarts it while not; stop cancels and
 * unregisters. The countdown begins in the constructor, before start is called.
 */
package com.ai.vshare.qr.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;

public class IdleFinisher {
    private static final String TAG = "c";

    private AsyncTask<Object, Object, Object> timeoutTask;
    private Activity activity;
    private BroadcastReceiver receiver;
    private boolean registered;

    public IdleFinisher(Activity activity) {
        this.activity = activity;
        receiver = new BatteryReceiver((byte) 0);
        registered = false;

        startTimeout();
    }

    @SuppressLint("NewApi")
    public final synchronized void startTimeout() {
        // Cancelling first keeps at most one countdown alive; on API 11 and later the thread pool
        // executor keeps the five-minute sleep from holding up the serial AsyncTask queue.
        cancelTimeout();
        timeoutTask = new TimeoutTask((byte) 0);
        if (Build.VERSION.SDK_INT >= 11) {
            timeoutTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            timeoutTask.execute();
        }
    }

    public final synchronized void stop() {
        cancelTimeout();
        // The registered flag keeps registration paired, so repeated stop calls never unregister
        // twice and repeated start calls never register twice.
        if (registered) {
            activity.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public final synchronized void start() {
        if (!registered) {
            activity.registerReceiver(receiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
        startTimeout();
    }

    public final synchronized void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel(true);
            timeoutTask = null;
        }
    }

    final class BatteryReceiver extends BroadcastReceiver {

        private BatteryReceiver() {}

        BatteryReceiver(byte b) {
            this();
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // EXTRA_PLUGGED is 0 on battery and -1 here when the extra is missing; both
                // restart the countdown, so each battery update while unplugged pushes the finish
                // back five minutes.
                boolean batteryLow = intent.getIntExtra(
                        BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                if (batteryLow) {
                    startTimeout();
                } else {
                    cancelTimeout();
                }
            }
        }
    }

    final class TimeoutTask extends AsyncTask<Object, Object, Object> {

        private TimeoutTask() {}

        TimeoutTask(byte b) {
            this();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            try {
                // 1000 * 60 * 5 = 300000 ms; cancel(true) interrupts this sleep, and the caught
                // InterruptedException skips finish.
                Thread.sleep(1000 * 60 * 5);
                String tag = TAG;
                activity.finish();
            } catch (InterruptedException e) {

            }
            return null;
        }
    }
}
