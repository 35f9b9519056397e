/*
 * Hosts the share-center connect flow. Static helpers build launch intents carrying page, tab and
 * flags. onSetup reads page and tab, loads the layout, initialises TransferManager, starts copying
 * the app's APK in the background and routes the intent. A QR-open action only logs; the
 * search-hotspot action shows HotspotReceiveFragment; any other action shows a mode dialog that
 * leads to CreateHotspotFragment. Each fragment's invite callback logs a click and finishes; the
 * two non-QR paths first try openSwofActivity. onActivityResult handles scan results sent with
 * request code 123.
 */
package com.ai.vshare.home.sharecenter.local;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ai.vshare.d.model.TransferTask;
import com.ai.vshare.function.pc.activity.HttpShareActivity;
import com.ai.vshare.qr.encode.ShareLinkCodec;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.connect.ConnectHelper;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.BluetoothApkShare;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ToastUtils;

import java.util.ArrayList;

/**
 * The host activity of share-center(swof).
 */
public class SwofConnectActivity extends com.ai.vshare.home.sharecenter.local.BaseSwofActivity implements View.OnClickListener {

    /**
     * Assigned only after the user picks a mode in the dialog; the invite callback reads it back
     * through this field.
     */
    com.ai.vshare.home.sharecenter.local.fragment.CreateHotspotFragment hotspotFragment;
    /**
     * Filled from the "file_path_list" extra in showSendFragment; openSwofActivity forwards it
     * only when it is non-null.
     */
    private ArrayList<String> filePaths = null;
    protected String page = "";
    protected String partNo = "";


    /**
     * The dump argument goes into the "entry_from" extra. key_select_file is false, so a later
     * invite will not start SwofActivity.
     */
    public static void startWithTab(Context context, String page, String tab, String dump) {
        Intent intent = new Intent();
        intent.setClass(context, com.ai.vshare.home.sharecenter.local.SwofConnectActivity.class);
        intent.putExtra("key_page", page);
        intent.putExtra("key_tab", tab);
        intent.putExtra("entry_from", dump);
        intent.putExtra("key_select_file", false);
        android.support.v4.app.ActivityCompat.startActivity(context, intent, android.support.v4.app.ActivityOptionsCompat.makeBasic().toBundle());
    }

    /**
     * Search-hotspot launch with key_select_file true, so a connected invite goes on to
     * SwofActivity; connect_info reaches the fragment through the copied extras.
     */
    public static void startHotspotSearch(Context context, String page, WifiApConfig info) {
        Intent intent = new Intent();
        intent.setAction("action_search_hotspot");
        intent.putExtra("key_page", page);
        intent.putExtra("connect_info", info);
        intent.setClass(context, com.ai.vshare.home.sharecenter.local.SwofConnectActivity.class);
        intent.putExtra("key_select_file", true);
        android.support.v4.app.ActivityCompat.startActivity(context, intent, android.support.v4.app.ActivityOptionsCompat.makeBasic().toBundle());
    }

    public static void startWithPage(Context context, String page) {
        Intent intent = new Intent();
        intent.putExtra("key_page", page);
        intent.setClass(context, com.ai.vshare.home.sharecenter.local.SwofConnectActivity.class);
        intent.putExtra("key_select_file", false);
        android.support.v4.app.ActivityCompat.startActivity(context, intent, android.support.v4.app.ActivityOptionsCompat.makeBasic().toBundle());
    }

    /**
     * The version is reduced to a boolean: 25 gives specific_oreo false, and 26 or higher gives
     * true.
     */
    public static void startHotspotSearchForDevice(Context context, String page, String specUtdid, int ver) {
        Intent intent = new Intent();
        intent.setAction("action_search_hotspot");
        intent.putExtra("key_page", page);
        intent.setClass(context, com.ai.vshare.home.sharecenter.local.SwofConnectActivity.class);
        intent.putExtra("key_select_file", false);
        intent.putExtra("specific_utdid", specUtdid);
        intent.putExtra("specific_oreo", ver >= 26);
        android.support.v4.app.ActivityCompat.startActivity(context, intent, android.support.v4.app.ActivityOptionsCompat.makeBasic().toBundle());
    }

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        // Page and tab are read before handleIntent, because the fragments created there receive
        // them.
        this.page = getIntent().getStringExtra("key_page");
        this.partNo = getIntent().getStringExtra("key_tab");
        setContentView(R.layout.activity_swof_connect);
        TransferManager.getInstance().init();
        BluetoothApkShare.copyApkInBackground(getApplicationInfo().sourceDir, false);
        StatReceiver.getInstance();
        // Routing comes after setContentView, so swof_connect_container exists for the fragment
        // transaction.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first, because showSendFragment and openSwofActivity read
        // getIntent() rather than the parameter.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The QR-open action only logs a funnel event and shows no fragment.
        if (StringUtils.contentEquals("action_open_qrcode", intent.getAction())) {
            StatLogger.logFuncInfil("2", this.page, "1");
            return;
        }
        if (StringUtils.contentEquals("action_search_hotspot", intent.getAction())) {
            showSendFragment();
        } else {
            showModeDialog();
        }
    }

    /**
     * Shows a dialog to let the user pick the share mode, then shows the
     * hotspot fragment for the chosen mode.
     */
    private void showModeDialog() {
        com.ai.vshare.home.sharecenter.local.view.AppChooserDialog dialog = new com.ai.vshare.home.sharecenter.local.view.AppChooserDialog(this);
        dialog.listener = new com.ai.vshare.home.sharecenter.local.view.AppChooserDialog.AppSelectListener() {
            @Override
            public final void onAppSelected(int which) {
                String tag = "home";
                // The rb_ucshare choice maps to app 0; any other id maps to 1.
                int app = which == R.id.rb_ucshare ? 0 : 1;
                hotspotFragment = com.ai.vshare.home.sharecenter.local.fragment.CreateHotspotFragment.newInstance(tag, page, partNo, app);
                showFragment(hotspotFragment);
                hotspotFragment.setInviteCallback(new com.ai.vshare.home.sharecenter.local.fragment.BaseShareFragment.InviteCallback() {
                    @Override
                    public final void onInvite() {
                        WaLog.Builder builder = new WaLog.Builder();
                        builder.logType = "ck";
                        builder.module = "link";
                        // Reads through the outer field, so it uses the fragment that is current
                        // when the invite fires.
                        builder.action = com.ai.vshare.home.sharecenter.local.SwofConnectActivity.this.hotspotFragment.getCurrentPath();
                        builder.page = com.ai.vshare.home.sharecenter.local.SwofConnectActivity.this.hotspotFragment.statusTag();
                        builder.ckUrl = "back";
                        builder.send();
                        // openSwofActivity may return without doing anything; the activity still
                        // finishes either way.
                        openSwofActivity();
                        finish();
                    }
                });
            }
        };
        dialog.show();
    }

    private void showSendFragment() {
        this.filePaths = getIntent().getStringArrayListExtra("file_path_list");
        com.ai.vshare.home.sharecenter.local.fragment.HotspotReceiveFragment fragment = com.ai.vshare.home.sharecenter.local.fragment.HotspotReceiveFragment.newInstance(this.page, this.partNo);
        // Copies every launch extra into the fragment arguments, e.g. connect_info, specific_utdid
        // and specific_oreo from the start helpers.
        fragment.getArguments().putAll(getIntent().getExtras());
        fragment.setInviteCallback(new com.ai.vshare.home.sharecenter.local.fragment.BaseShareFragment.InviteCallback() {
            @Override
            public final void onInvite() {
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "link";
                builder.action = fragment.getCurrentPath();
                builder.page = fragment.getStateName();
                builder.ckUrl = "back";
                builder.send();
                openSwofActivity();
                finish();
            }
        });
        showFragment(fragment);
    }

    private void showFragment(android.support.v4.app.Fragment fragment) {
        // replace keeps a single fragment in the container, so each call swaps out the previous
        // one.
        getSupportFragmentManager().beginTransaction().replace(R.id.swof_connect_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected final void onCleanup() {
        super.onCleanup();
        try {
            StatReceiver.getInstance();
        } catch (Exception ignored) {
            // no-op
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The close runs with no window animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recent-apps key set this flag while the activity was away, so the activity closes as
        // soon as it comes back.
        if (this.finishOnResume) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 is handled; the text read from its "result" extra is parsed as a
        // share link.
        // A cancelled scan returns no data.
        if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            // When the text is not a share link, it opens HttpShareActivity with PC_URL if it is a
            // QR connect URL (logged "2") or only logs "0"; both cases finish.
            final String content = data.getStringExtra("result");
            TransferTask task = ShareLinkCodec.parse(content);
            if (task == null) {
                if (ConnectHelper.isQrConnectUrl(content)) {
                    StatLogger.logScanQr("1", "2");
                    Intent intent = new Intent(this, HttpShareActivity.class);
                    intent.putExtra("PC_URL", content);
                    startActivity(intent);
                } else {
                    StatLogger.logScanQr("1", "0");
                }
                finish();
                return;
            }
            StatLogger.logScanQr("1", "1");
            // Offset 0 shows a receive fragment built from the QR text. Offsets 1 and 2 show a
            // version-too-old toast before finishing. Any other offset finishes silently.
            if (task.offset == 0) {
                final com.ai.vshare.home.sharecenter.local.fragment.HotspotReceiveFragment fragment = com.ai.vshare.home.sharecenter.local.fragment.HotspotReceiveFragment.newInstanceFromQrCode(content, this.page, this.partNo);
                fragment.setInviteCallback(new com.ai.vshare.home.sharecenter.local.fragment.BaseShareFragment.InviteCallback() {
                    @Override
                    public final void onInvite() {
                        WaLog.Builder builder = new WaLog.Builder();
                        builder.logType = "ck";
                        builder.module = "link";
                        builder.action = fragment.getCurrentPath();
                        builder.page = fragment.getStateName();
                        builder.ckUrl = "back";
                        builder.send();
                        // Unlike the other invite callbacks, this one only finishes and never
                        // opens SwofActivity.
                        finish();
                    }
                });
                showFragment(fragment);
            } else {
                if (task.offset == 1 || task.offset == 2) {
                    ToastUtils.showToast(AppContext.appContext, AppContext.appContext.getResources().getString(R.string.qr_ap_share_version_too_old), Toast.LENGTH_LONG);
                }
                finish();
            }
        }
    }

    /**
     * Does nothing unless TransferManager reports a connection and the launch intent set
     * key_select_file to true. For example, startWithPage sets it to false, so an invite there
     * only finishes. When file paths were passed, the send action and the list are forwarded.
     */
    public final void openSwofActivity() {
        if (!TransferManager.getInstance().connected) {
            return;
        }
        if (getIntent().getBooleanExtra("key_select_file", false)) {
            Intent intent = new Intent(this, SwofActivity.class);
            if (filePaths != null) {
                intent.setAction("action_send_file");
                intent.putStringArrayListExtra("file_path_list", filePaths);
            }
            startActivity(intent);
            this.navigating = true;
        }
    }

}
