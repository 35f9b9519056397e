/*
 * First-launch entry screen that asks for agreement to the terms and then opens HomeActivity. On
 * creation it keeps an incoming ACTION_SEND or ACTION_SEND_MULTIPLE intent for forwarding and
 * requests storage permissions, starting a file scan once they are granted. The enter button, or
 * result 1 from CertActivity, logs the checkbox state and moves to home; results 2 and 3 set the
 * checkbox to the state the user left in CertActivity.
 */
package com.ai.vshare.home.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.util.SharePrefs;
import com.share.aio.R;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ToastUtils;

public class CertEntryActivity extends BaseActivity {

    private ImageView checkBox;
    /**
     * Starts true; each toggle swaps it together with the checkbox image, and its value is sent as
     * a_ce in the entry log.
     */
    private boolean   agreed = true;
    /**
     * Non-null only when the screen was launched by a share intent; enterHome then redirects that
     * intent to HomeActivity, so its action and extras arrive there.
     */
    private Intent entryIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_entry);
        findViewById(R.id.btn_enter).setOnClickListener(this);
        TextView text = (TextView) findViewById(R.id.btn_cert_enter);
        text.setOnClickListener(this);
        text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView text2 = (TextView) findViewById(R.id.btn_cert_enter2);
        text2.setOnClickListener(this);
        text2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        checkBox = (ImageView) findViewById(R.id.check_box);
        checkBox.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null && (Intent.ACTION_SEND.equals(intent.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
            entryIntent = intent;
        }


        PermissionRequest.create(this).requestPermissions(new PermissionRequest.Callback() {
            @Override
            public final void onGranted() {
                // READ_EXTERNAL_STORAGE is checked again before scanning, so the scanner starts
                // only when that permission itself is granted.
                if (ActivityCompat.checkSelfPermission(CertEntryActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    FileScanner.getInstance();
                    FileScanner.scan(new int[]{1, 2, 3, 4});
                    FileScanner.getInstance();
                    FileScanner.start();
                }
            }

            @Override
            public final void onDenied() {
                ToastUtils.showToast(CertEntryActivity.this, R.string.toast_warning_no_sd_permission, 0);
            }
        }, PermissionConstants.STORAGE_PERMISSIONS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_enter:
            {
                // The first-launch flag is written here for the button; on the CertActivity route,
                // CertActivity writes it before returning result 1.
                SharePrefs.putString("firstIn", "hasIntalled");
                submitEntry();
            }break;

            case R.id.btn_cert_enter:
            {
                // Both terms links open CertActivity with request code 100, which onActivityResult
                // checks.
                startActivityForResult(new Intent(CertEntryActivity.this, CertActivity.class), 100);
            }break;

            case R.id.btn_cert_enter2:
            {
                startActivityForResult(new Intent(CertEntryActivity.this, CertActivity.class), 100);
            }break;

            case R.id.check_box:
            {
                if(agreed) {
                    checkBox.setImageResource(R.drawable.check_box_normal);
                    agreed = false;
                } else {
                    checkBox.setImageResource(R.drawable.check_box_selected);
                    agreed = true;
                }
            }break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 means the user accepted inside CertActivity, so entry proceeds; results 2 and 3
        // carry the checkbox state CertActivity had on Back. Any other code leaves the checkbox as
        // it was.
        if(requestCode==100&&resultCode==1)
        {
            submitEntry();
        } else if(requestCode==100&&resultCode==2) {
            checkBox.setImageResource(R.drawable.check_box_normal);
            agreed = false;
        } else if(requestCode==100&&resultCode==3) {
            checkBox.setImageResource(R.drawable.check_box_selected);
            agreed = true;
        }
    }

    private void submitEntry() {
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "cert";
        builder.page = "c_e";
        builder.action = "en";
        builder.addParam("a_ce", String.valueOf(agreed)).send();
        enterHome();
    }

    /**
     * If HomeActivity is already in the task, CLEAR_TOP with SINGLE_TOP clears the activities
     * above it, and it receives the intent through onNewIntent instead of being recreated.
     * entry_from records this class's simple name, and the entry screen finishes in both branches.
     */
    private void enterHome() {
        if (entryIntent != null) {
            entryIntent.setClass(this, HomeActivity.class);
            entryIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            entryIntent.putExtra("entry_from", getClass().getSimpleName());
            startActivity(entryIntent);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("entry_from", getClass().getSimpleName());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss; a duration event with the elapsed time formatted in
        // seconds is sent whenever the helper returns more than -1, and -1 or below sends nothing.
        long value = CommonUtils.getElapsedTime("appVshareStartTime", System.currentTimeMillis());
        if (value > -1) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "dura";
            builder.module = "cert";
            builder.time = CommonUtils.formatMillisToSeconds(value);
            builder.page = "app";
            builder.send();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the screen closes, a local action_finish broadcast is sent to receivers registered
        // through LocalBroadcastManager in this process.
        Intent intent = new Intent("action_finish");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public final String getPageId() {
        return "c_e";
    }

    @Override
    public final String getCategory() {
        return "cert";
    }
}
