/*
 * Offers two ways to pass this app's own package to another device: tapping the access-point row
 * hands the installed APK path to BluetoothApkShare and opens ApShareActivity, while tapping the
 * Bluetooth row calls BluetoothApkShare.shareApkViaBluetooth directly. The entry string given to
 * start travels through the intent into the entry field, and from there to both paths and the
 * statistics. Every tap on either row sends a click log whose module comes from getCategory.
 */
package com.ai.vshare.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.BluetoothApkShare;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Origin tag read from the "entry" extra in onCreate, and null when the activity is launched
     * without it. It is passed on to ApShareActivity under the different key "key_entry".
     */
    private String entry;

    private View apContainer;

    private View btContainer;

    private TextView backButton;

    /**
     * Launches the screen from any context and stores the entry under the "entry" key that
     * onCreate reads back.
     */
    public static void start(Context context, String entry) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("entry", entry);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        entry = getIntent().getStringExtra("entry");
        View mBannerLayout = findViewById(R.id.share_title_banner);
        mBannerLayout.setBackgroundColor(TransferManager.getInstance().getPort());
        backButton = (TextView) findViewById(R.id.swof_share_back_btn);
        backButton.setBackgroundDrawable(CommonUtils.createRippleBackground());
        styleTitleBar(R.string.swof_invite, mBannerLayout, backButton);
        backButton.setText(AppContext.appContext.getResources().getString(R.string.swof_invite));
        TextView textView = (TextView) findViewById(R.id.swof_share_tips_tv);
        textView.setText(AppContext.appContext.getResources().getString(R.string.swof_share_tips));
        apContainer = findViewById(R.id.swof_share_ap_container);
        apContainer.setOnClickListener(this);
        btContainer = findViewById(R.id.swof_share_bt_container);
        backButton.setOnClickListener(this);
        btContainer.setOnClickListener(this);
        // One padding resource is converted to pixels by getDimension and truncated to int, and
        // the same value sets the icon gap of both option rows.
        int padding = (int) getResources().getDimension(R.dimen.padding_10);
        TextView apView = (TextView) findViewById(R.id.swof_share_ap_tv);
        apView.setCompoundDrawablePadding(padding);
        apView.setText(AppContext.appContext.getResources().getString(R.string.swof_share_ap));
        TextView btView = (TextView) findViewById(R.id.swof_share_bt_tv);
        btView.setCompoundDrawablePadding(padding);
        btView.setText(AppContext.appContext.getResources().getString(R.string.swof_share_bt));
        TextView bt_step_detail_1 = (TextView) findViewById(R.id.step_detail_1);
        // The step strings go through Html.fromHtml, so any markup in them renders as styling
        // rather than as literal text.
        bt_step_detail_1.setText(Html.fromHtml(getString(R.string.swof_bt_invite_step_detail_1)));
        TextView bt_step_detail_2 = (TextView) findViewById(R.id.step_detail_2);
        bt_step_detail_2.setText(Html.fromHtml(getString(R.string.swof_bt_invite_step_detail_2)));
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "invite";
        builder.module = "entry";
        builder.action = "entry";
        builder.addParam("i_entry", entry).build();
        StatReceiver.getInstance();
    }

    /**
     * Matches the clicked view by identity against the three views bound in onCreate. A click on
     * any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == apContainer) {
            // Passes the installed APK's location, taken from this app's
            // ApplicationInfo.sourceDir, to BluetoothApkShare before ApShareActivity opens.
            BluetoothApkShare.copyApkInBackground(getApplicationInfo().sourceDir, true);
            Intent intent = new Intent(this, ApShareActivity.class);
            intent.putExtra("key_entry", entry);
            ShareActivity.this.startActivity(intent);
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = getCategory();
            builder.page = "share";
            builder.ckUrl = "ap";
            builder.send();
        } else if (v == btContainer) {
            // The string returned by the share call becomes the click log's errorMsg, so the "bt"
            // click carries whatever shareApkViaBluetooth reports.
            String result = BluetoothApkShare.shareApkViaBluetooth(this, entry);
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = getCategory();
            builder.errorMsg = result;
            builder.page = "share";
            builder.ckUrl = "bt";
            builder.send();
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    /**
     * Fixed identifiers for this page. getCategory also fills the module of every click log
     * above.
     */
    @Override
    public final String getPageId() {
        return "sh";
    }

    @Override
    public final String getCategory() {
        return "share";
    }
}
