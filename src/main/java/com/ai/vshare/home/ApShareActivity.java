/*
 * Starts a ServeApkTask on this app's own installed package file, then asks TransferManager to
 * bring up a Wi-Fi hotspot so another device can join and fetch it. onCreate builds the
 * ShareServerState and submits its task first, so the server's port is already there for the
 * address labels. It then either starts the hotspot directly or first sends the user to the system
 * write-settings screen. Hotspot results arrive in wifiListener, which fills in the network
 * details or routes through the permission and location checks back into startHotspot. onDestroy
 * closes the server socket and stops the transfer session on a background thread.
 */
package com.ai.vshare.home;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.dialog.DialogHelper;
import com.share.aio.R;
import com.dorrorex.callback.WifiConfigListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.share.ShareServerState;
import com.dorrorex.transport.share.ShareServerState.ServeApkTask;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ToastUtils;

public class ApShareActivity extends BaseActivity {
    /**
     * Read from the launching intent's key_entry extra and copied onto the server state unchanged;
     * it is null when the extra is absent.
     */
    private String entryKey;

    /**
     * Created once in onCreate before any hotspot call; startHotspot and the listener both read
     * its port, so they depend on onCreate having run.
     */
    ShareServerState transportServer;

    /**
     * Receives hotspot results from TransferManager.start. Code 13 is handled as the ready case,
     * code 16 goes back through the runtime permission request, and any other code is only logged
     * as a failure together with the number.
     */
    private WifiConfigListener wifiListener = new WifiConfigListener() {
        @Override
        public final void onWifiConfigured(int errorCode, WifiConfiguration config, int step) {
            // Ready branch: reveals the QR code image and replaces the provisional name label with
            // the configured network details.
            if (errorCode == 13) {
                findViewById(R.id.swof_share_ap_qrcode_iv).setVisibility(View.VISIBLE);
                // Stays empty when no configuration arrives, which blanks the label. Example: SSID
                // Share_x with key abc12345 gives two lines, the name prefix plus Share_x, then
                // the key prefix plus abc12345; a blank key leaves only the first line.
                String name = "";
                if (config != null) {
                    String apName = getString(R.string.swof_ap_name_prefix);
                    String apKey = getString(R.string.swof_ap_key_prefix);
                    name = apName + config.SSID;
                    if (!StringUtils.isBlank(config.preSharedKey)) {
                        name += "\n" + apKey + config.preSharedKey;
                    }
                }
                ((TextView) findViewById(R.id.swof_share_ap_name)).setText(name);
                ((TextView) findViewById(R.id.swof_share_ap_url))
                                .setText(AppContext.appContext.getResources().getString(R.string.swof_ap_share_url) + transportServer.port);
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "event";
                builder.page = "share";
                builder.action = "ap_s_c_ok";
                builder.send();

                // Measured from the ap_ap_start mark that startHotspot records; the event is built
                // only when the helper returns a value above -1.
                long time = CommonUtils.getElapsedTime("ap_ap_start", System.currentTimeMillis());
                if (time > -1) {
                    String costTime = String.valueOf(time);
                    StatEvent.Builder event = new StatEvent.Builder();
                    event.type = "invite";
                    event.module = "ap";
                    event.action = "ap_ok";
                    event.addParam("i_time", costTime).build();
                    StatReceiver.getInstance();
                }
            } else if (errorCode == 16) {
                // This path ends in startHotspot again only if both the permission grant and the
                // location check succeed.
                startHotspotRequest();
            } else {
                // The failure event carries the same elapsed time plus the raw error code, both as
                // strings.
                long time = CommonUtils.getElapsedTime("ap_ap_start", System.currentTimeMillis());
                if (time > -1) {
                    String costTime = String.valueOf(time);
                    String errorStr = String.valueOf(errorCode);
                    StatEvent.Builder event = new StatEvent.Builder();
                    event.type = "invite";
                    event.module = "ap";
                    event.action = "ap_fail";
                    event.addParam("f_time", costTime).addParam("error", errorStr).build();
                    StatReceiver.getInstance();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swof_ap_share);

        entryKey = getIntent().getStringExtra("key_entry");

        // 1. 初始化UI
        // 1.1 处理内容
        // 1.2 处理背景色
        TextView titleText = (TextView) findViewById(R.id.ap_share_back_btn);
        titleText.setBackgroundDrawable(CommonUtils.createRippleBackground());
        titleText.setText(AppContext.appContext.getResources().getString(R.string.swof_wifi_ap_share));
        View titleBg = findViewById(R.id.ap_share_title_banner);
        // The integer from TransferManager.getPort is applied directly as the banner's background
        // color value.
        titleBg.setBackgroundColor(TransferManager.getInstance().getPort());
        styleTitleBar(R.string.swof_wifi_ap_share, titleBg, titleText);

        findViewById(R.id.ap_share_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView stepOne = (TextView) findViewById(R.id.step_one);
        stepOne.setText(AppContext.appContext.getResources().getString(R.string.swof_ap_share_step_1));
        TextView stepTwo = (TextView) findViewById(R.id.step_two);
        stepTwo.setText(AppContext.appContext.getResources().getString(R.string.swof_ap_share_step_2));

        // 2. 根据传入的数据配置ServerState
        transportServer = new ShareServerState();
        // The installed package file of this app; it becomes the server's filePath.
        String apkPath = getApplicationInfo().sourceDir;
        transportServer.entry = entryKey;
        StatEvent.Builder event = new StatEvent.Builder();
        event.type = "invite";
        event.module = "ap";
        event.action = "server_s";
        event.build();
        StatReceiver.getInstance();
        // Kept under a separate key from the hotspot timer ap_ap_start, so the two timings do not
        // overwrite each other.
        CommonUtils.recordStartTime("ap_server_start", System.currentTimeMillis());
        transportServer.filePath = apkPath;
        // entry and filePath are assigned before this submit because the task receives the whole
        // state object and runs on the server's own pool.
        transportServer.threadPool.execute(new ServeApkTask(transportServer));

        // On API 23 and above the hotspot starts here only when Settings.System.canWrite is true.
        // Otherwise dialog 18 is shown, and startHotspot waits for onActivityResult with request
        // code 112.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && !Settings.System.canWrite(this)) {
            DialogHelper.showDialog(18, this, new DialogHelper.Callback() {
                @Override
                public void onViewCreated(View dialog) {
                }

                @Override
                public void onConfirm() {
                    ToastUtils.showToast(
                                    ApShareActivity.this,
                                    AppContext.appContext.getResources().getString(R.string.swof_share_ap_get_permission_fail),
                                    Toast.LENGTH_SHORT);
                }

                @Override
                public boolean shouldConfirm() {
                    // Any exception from launching the settings screen is swallowed, and true is
                    // still returned.
                    try {
                        // 跳转转到系统页面申请权限
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 112);
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
        } else {
            startHotspot();
        }
    }

    /**
     * On API 26 and above the label shows a creating placeholder instead of the requested name;
     * the listener later replaces it with config.SSID. Below that, the requested name is shown at
     * once.
     */
    private static String resolveApName(String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return AppContext.appContext.getResources().getString(R.string.swof_hotspot_creating);
        }
        return name;
    }

    /**
     * Sets provisional labels, logs the click, and records the ap_ap_start mark that the listener
     * measures against. It then asks TransferManager for a hotspot named Share_ plus the user's
     * avatar name. It is reached from onCreate, from both onActivityResult branches and from the
     * location check, so it may run more than once.
     */
    final void startHotspot() {
        String name = "Share_" + TransferManager.getInstance().getUserInfo().avatarName;
        TextView apNameTv = (TextView) findViewById(R.id.swof_share_ap_name);
        apNameTv.setText(resolveApName(name));
        // The value from getBufferSize is used as the text color for both labels.
        apNameTv.setTextColor(TransferManager.getInstance().getBufferSize());

        TextView apShareUrlTv = (TextView) findViewById(R.id.swof_share_ap_url);
        apShareUrlTv.setText(AppContext.appContext.getResources().getString(R.string.swof_ap_share_url));
        apShareUrlTv.setTextColor(TransferManager.getInstance().getBufferSize());
        // Overwrites the text just set so that the address ends with the server port's digits.
        apShareUrlTv.setText(AppContext.appContext.getResources().getString(R.string.swof_ap_share_url).concat(String.valueOf(transportServer.port)));
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.page = "share";
        builder.action = "ap_s_c";
        builder.send();
        // Recorded before start is called, so the elapsed time the listener reports covers the
        // whole hotspot creation.
        CommonUtils.recordStartTime("ap_ap_start", System.currentTimeMillis());
        StatLogger.logInvite();
        TransferManager.getInstance().start(name, wifiListener);
    }

    // Asks for the permission needed to create the hotspot, then checks location
    private void startHotspotRequest() {
        // Requests the WIFI_PERMISSIONS group. A grant continues to the location check; a denial
        // only shows a toast and nothing is retried.
        PermissionRequest.create(this).requestPermissions(new PermissionRequest.Callback() {
            @Override
            public void onGranted() {
                checkLocationAndStartHotspot();
            }

            @Override
            public void onDenied() {
                ToastUtils.showToast(ApShareActivity.this,
                                getResources().getString(R.string.swof_share_ap_get_permission_fail),
                                Toast.LENGTH_SHORT);
            }
        }, PermissionConstants.WIFI_PERMISSIONS);
    }

    /**
     * Proceeds only when location services are on. Otherwise dialog 1 offers the location settings
     * screen with request code 111, and onActivityResult checks again before starting.
     */
    private void checkLocationAndStartHotspot() {
        if (!CommonUtils.isLocationEnabled()) {
            DialogHelper.showDialog(1, this, new DialogHelper.Callback() {
                @Override
                public void onViewCreated(View dialog) {
                }

                @Override
                public void onConfirm() {
                    DialogHelper.dismissDialog();
                }

                @Override
                public boolean shouldConfirm() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 111);
                    return true;
                }
            });
            // Returning here leaves startHotspot to the request 111 branch of onActivityResult.
            return;
        }
        startHotspot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop the share server
        if (transportServer != null) {
            // The running flag and the socket are reset separately. An error while closing is
            // ignored, so teardown still reaches the session shutdown below.
            if (transportServer.running) {
                transportServer.running = false;
            }
            if (transportServer.serverSocket != null && !transportServer.serverSocket.isClosed()) {
                try {
                    transportServer.serverSocket.close();
                } catch (Exception e) {
                }
            }
        }
        // These TransferManager calls run on ThreadPools rather than the main thread: restart
        // first, then stopSession, and stopRequested is cleared last.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                TransferManager.getInstance().restart();
                TransferManager.getInstance().stopSession();
                TransferManager.getInstance().stopRequested = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 112 returns from the write-settings screen. The grant is checked again because
        // the user can come back without enabling it.
        if (requestCode == 112) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {
                    ToastUtils.showToast(this, AppContext.appContext.getResources().getString(R.string.swof_share_ap_get_permission_fail),
                                Toast.LENGTH_SHORT);
                    return;
                }
                // 打开wifi热点
                startHotspot();
            } else {
                // 打开wifi热点
                startHotspot();
            }
        }
        // Request 111 returns from the location settings screen opened by
        // checkLocationAndStartHotspot.
        if (requestCode == 111) {
            if (!CommonUtils.isLocationEnabled()) {
                ToastUtils.showToast(this, AppContext.appContext.getResources().getString(R.string.swof_open_gps_fail),
                            Toast.LENGTH_LONG);
            } else {
                // 如果已开启则直接创建
                startHotspot();
            }
        }
    }

    @Override
    public final String getPageId() {
        return "ap";
    }

    @Override
    public final String getCategory() {
        return "share";
    }
}
