/*
 * Supplies shared activity behaviour: page-view, back-click and time-on-page events sent through
 * WaLog, status bar tinting, slide transitions and a locale-wrapped base context. Static fields
 * shared by all subclasses count started activities and remember the current one. The first start
 * and the last stop report foreground and background changes to the application. onResume stores a
 * start time under a fixed key that onPause reads to send a duration event, and subclasses supply
 * the page and category ids used in every event.
 */
package com.ai.vshare.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ai.vshare.VShareApplication;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.util.LocaleHelper;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.StatusBarHelper;

/**
 * Activity顶层基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set in onStart and onResume, and cleared in onStop only when the stopping activity is still
     * the current one, so a newer activity is not overwritten.
     */
    protected static Activity currentActivity = null;
    private          boolean  skipInit        = false;
    protected        boolean  destroyed       = false;
    /**
     * Number of activities between onStart and onStop; moving from 0 to 1 counts as entering the
     * foreground.
     */
    private static volatile int     startedCount     = 0;
    /**
     * Set by finish and reset by onResume; passed to onEnterBackground to tell whether the app is
     * being closed.
     */
    private static boolean   finishing        = false;

    public Handler getAppHandler() {
        return VShareApplication.getMainHandler();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_text) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Drop saved fragment state so fragments are not restored
        if (null != savedInstanceState) {
            // Both the support-library and framework keys are removed, and this happens before
            // super.onCreate, where fragments would be restored.
            savedInstanceState.remove("android:support:fragments");
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        if (shouldSetupStatusBar()) {
            setupStatusBar();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "view";
        builder.module = getCategory();
        builder.page = getPageId();
        builder.send();
        if (startedCount == 0) {
            onEnterForeground();
        }
        startedCount++;
        currentActivity = this;
    }

    @Override
    public void onStop() {
        // With two activities started, stopping one leaves 1 and nothing is reported; stopping the
        // second reaches 0 and reports background.
        startedCount--;
        if (startedCount <= 0) {
            onEnterBackground(finishing);
        }
        super.onStop();
        if (this == currentActivity) {
            currentActivity = null;
        }
    }

    protected boolean shouldSetupStatusBar() {
        return true;
    }

    /**
     * Sets the application's started flag to false on entering the foreground; onEnterBackground
     * sets it to true.
     */
    protected void onEnterForeground() {
        ((VShareApplication) getApplication()).started = false;
    }

    protected void onEnterBackground(boolean appForceExit) {
        ((VShareApplication) getApplication()).started = true;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    protected void setupStatusBar() {
        // The translucent status bar flag exists from API 19, so older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarHelper.setStatusBarColor(TransferManager.getInstance().getPort(), this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * 子类不适配时，布局文件可以不包括 styleTitleBar需要的view  减少冗余
     */
    protected final void styleTitleBar(int label, View titleBar, TextView titleText) {
        // Nothing is styled when titleText is null, which lets layouts omit the title views;
        // titleBar is used without a check, so it must be non-null whenever titleText is.
        if (null != titleText) {
            String title = getString(label);
            if (null != titleText) {
                titleBar.setBackgroundColor(TransferManager.getInstance().getPort());
                titleText.setText(title);
                titleText.setTextColor(getResources().getColor(R.color.font_black));
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back_arrow_black, 0, 0, 0);
                titleBar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.titlebar_height);
            }
        }
    }

    protected abstract String getPageId();

    protected abstract String getCategory();

    @Override
    public void onBackPressed() {
        // The back-click event records whether a transfer connection is active, as lk or uk.
        super.onBackPressed();
        if (DialogHelper.isShowing) {
            DialogHelper.dismissDialog();
        }
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "ck";
        builder.module = getCategory();
        builder.page = getPageId();
        builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
        builder.ckUrl = "back";
        builder.send();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start time for the time-on-page event sent from onPause.
        CommonUtils.recordStartTime("HomeAcStartTime", System.currentTimeMillis());
        finishing = false;
        if (currentActivity != this) {
            currentActivity = this;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        String name = getDurationPageId();
        final long duration = CommonUtils.getElapsedTime("HomeAcStartTime", System.currentTimeMillis());
        // Events are sent only for results above -1, so a result of -1 from getElapsedTime sends
        // nothing.
        if (duration > -1) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "dura";
            builder.module = getCategory();
            builder.time = CommonUtils.formatMillisToSeconds(duration);
            builder.page = name;
            builder.send();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The flag stays set until the next onResume, so the onStop that follows reports
        // background with appForceExit true.
        finishing = true;
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected String getDurationPageId() {
        // Defaults to the page id; subclasses can override it to report durations under another
        // name.
        return getPageId();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }
}
