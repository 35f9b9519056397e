/*
 * Runs the phone-to-PC sharing screen. On first creation it installs a process-wide ConnectConfig
 * provider that serves app, document, media and file lists, thumbnails and icon names. It then
 * starts the sharing server through ServerHolder and shows the phone's address while the server
 * runs and Wi-Fi or the hotspot is up. A PC link starts either from a scanned or passed-in URL in
 * connectPc, which waits for the server and then posts to the PC, or from an incoming request that
 * ConnectCallback turns into a confirm dialog whose answer goes back through the callback's
 * monitor and accepted flag. Wi-Fi, SSID and address lookups run on worker threads through
 * ThreadPools and post view changes back, and onDestroy clears what onCreate registered.
 */
package com.ai.vshare.function.pc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.base.SingleFragmentActivity;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.filecache.CameraCategoryManager;
import com.ai.vshare.filecache.FileDataManager;
import com.ai.vshare.filecache.FileQueryHelper;
import com.ai.vshare.filecache.MediaLibrary;
import com.ai.vshare.filecache.PackageListManager;
import com.ai.vshare.qr.activity.CaptureActivity;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileOpener;
import com.ai.vshare.widget.LoadingView;
import com.share.aio.R;
import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.GroupBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.connect.ConnectConfig;
import com.dorrorex.connect.ConnectHelper;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.server.core.CallbackHolder;
import com.dorrorex.server.core.ProgressListener;
import com.dorrorex.server.core.Refreshable;
import com.dorrorex.server.core.ServerHolder;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ToastUtils;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.net.wifi.WifiApCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides drawing the page, it is the ServerHolder updater, so the server can reset it to the
 * unconnected layout through refresh().
 */
public class HttpShareActivity extends SingleFragmentActivity implements Refreshable {

    //qr code scanner
    private TextView qrScanButton;

    /**
     * The animated loader; setConnecting reads its running flag and starts its animator directly,
     * and onDestroy stops it.
     */
    private LoadingView connectingView;
    //view shown when connected to pc
    private View connectedView;
    //view shown when not connected to pc
    private View unConnectedView;
    //connect status text
    private View connectedStateView;
    //current ssid
    TextView currentWifiText;
    //shutdown
    private TextView shutdownText;

    //phone wifi text, gone when connected
    private View phoneWifiView;
    //phone transfer text, show when connected
    private View phoneTransferView;
    //pc wifi text, gone when connected
    private View pcWifiView;
    //pc transfer text, show when connected
    private View pcTransferView;

    //"or" text before address, gone when the address is hidden
    TextView phoneOrText;
    //address of the phone server
    TextView phoneAddressText;

    /**
     * A single instance for the activity's life: it is registered as CallbackHolder.listener and
     * is also the object whose monitor the connect dialog notifies.
     */
    private final ConnectCallback connectListener = new ConnectCallback();
    /**
     * Registered on the application context in onCreate, so onDestroy must unregister it from that
     * same context.
     */
    private WifiStateReceiver wifiReceiver;

    /**
     * Shows or hides the connecting box and keeps the loader animation in step with it. It needs
     * connectingBox, which onCreate assigns only near its end, so it must not run before then.
     */
    private void setConnecting(boolean connecting) {
        if (connecting) {
            connectingBox.setVisibility(View.VISIBLE);
            // The running check keeps a second show request from restarting an animation that is
            // already playing.
            if (!connectingView.running) {
                connectingView.running = true;
                connectingView.animator.start();
            }
        } else {
            connectingBox.setVisibility(View.GONE);
            connectingView.stop();
        }
    }


    /**
     * Static, so the provider below is installed once per process; later instances of this
     * activity reuse it, and the page-url setting is read only at that first creation.
     */
    private static boolean initialized;

    /**
     * The address of the zip of the PC's web page. A setting (key "pc_page_url"), so that runs can
     * point it at this machine; http://download.example/pc_1.2.0.zip when unset.
     */
    private static String pcPageUrl() {
        String url = SettingsPrefs.getString("pc_page_url");
        return StringUtils.isBlank(url) ? "http://download.example/pc_1.2.0.zip" : url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything in this block changes shared ConnectConfig state rather than this instance,
        // which is why it is guarded by the static flag.
        if (!initialized) {
            ConnectConfig.sharedName = "1.2.0";
            // The field named currentSsid receives the PC page zip address from pcPageUrl, not a
            // network name.
            ConnectConfig.getInstance().currentSsid = pcPageUrl();
            ConnectConfig.getInstance().provider = new ConnectConfig.Provider() {
                @Override
                public List<GroupBean> getAppList() {
                    CameraCategoryManager cameraCategoryManager = CameraCategoryManager.getInstance();
                    // Camera items are loaded lazily on the first request; refreshList below
                    // forces a reload.
                    if (cameraCategoryManager.cameraItems == null) {
                        cameraCategoryManager.loadCameraItems();
                    }
                    // Hands out a new list so the caller cannot change the manager's cached items.
                    return new ArrayList<GroupBean>(cameraCategoryManager.cameraItems);
                }

                @Override
                public List<TransportBean> getDocumentList() {
                    MediaLibrary library = MediaLibrary.getInstance();
                    // The library is reloaded on every call, so each request sees the current
                    // documents at the cost of a fresh scan.
                    library.reload();
                    return new ArrayList<TransportBean>(library.allItems);
                }

                @Override
                public List<TransportBean> getMediaListByPath(String path) {
                    FileQueryHelper.getInstance();
                    return FileQueryHelper.queryFiles(path);
                }

                @Override
                public Bitmap loadThumbnail(String s) {
                    // Only "app", "music" and "video" map to bundled drawables; "image" and any
                    // other key give null.
                    if ("app".equals(s)) {
                        return BitmapFactory.decodeResource(AppContext.appContext.getResources(), R.drawable.ic_apk);
                    } else if ("image".equals(s)) {
                        return null;
                    } else if ("music".equals(s)) {
                        return BitmapFactory.decodeResource(AppContext.appContext.getResources(), R.drawable.ic_music);
                    } else if ("video".equals(s)) {
                        return BitmapFactory.decodeResource(AppContext.appContext.getResources(), R.drawable.ic_video);
                    }
                    return null;
                }

                @Override
                public List<TransportBean> getMediaList() {
                    return PackageListManager.getInstance().getItems();
                }


                @Override
                public List<AppBean> getFileList(boolean b) {
                    return FileDataManager.getInstance().getNonEmptyItems(b);
                }


                @Override
                public void refreshList() {
                    CameraCategoryManager.getInstance().loadCameraItems();
                }


                @Override
                public String getIconName(int type) {
                    // Types other than 0, 1 and 2 fall through to null.
                    switch (type) {
                        case 0://internal
                            return AppContext.appContext.getString(R.string.swof_internal_card);
                        case 1://sd
                            return AppContext.appContext.getString(R.string.swof_sd_card);
                        case 2://camera
                            return AppContext.appContext.getResources().getString(R.string.swof_photo_category_camera);
                    }
                    return null;
                }

                @Override
                public void onFileSelected(File file) {
                    FileUtils.deleteRecursive(file);
                }


                @Override
                public void deleteFile(String path) {
                    FileOpener.openFile(BaseActivity.getCurrentActivity(), path);
                }

                @Override
                public void onDeviceSelected(DeviceInfo deviceInfo) {
                    AppUtils.openHomeWithDevice(deviceInfo);
                }
            };


            initialized = true;
        }
        // The shared provider is in place before the base class's onCreate runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contect_pc_main);
        // Taps on the title are handled by onClick below, which goes back.
        findViewById(R.id.title_text).setOnClickListener(this);

        connectingView = (LoadingView) findViewById(R.id.pc_connecting);

        phoneOrText = (TextView) findViewById(R.id.phone_or);
        phoneAddressText = (TextView) findViewById(R.id.phone_address);

        connectedView = findViewById(R.id.pc_connected);
        unConnectedView = findViewById(R.id.pc_un_connected_state);
        connectedStateView = findViewById(R.id.pc_connected_state);


        currentWifiText = (TextView) findViewById(R.id.current_wifi);

        shutdownText = (TextView) findViewById(R.id.pc_shutdown);
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        shutdownText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        phoneWifiView = findViewById(R.id.phone_wifi);
        phoneTransferView = findViewById(R.id.phone_transer);
        pcWifiView = findViewById(R.id.pc_wifi);
        pcTransferView = findViewById(R.id.pc_transer);


        shutdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClickEvent("pc_shut");
                // shouldConfirm closes the current connection and logs, returning true; onConfirm
                // just dismisses the dialog.
                DialogHelper.showDialog(0, HttpShareActivity.this, new DialogHelper.Callback() {
                    @Override
                    public void onViewCreated(View dialog) {
                    }

                    @Override
                    public boolean shouldConfirm() {
                        AppUtils.closeCurrentConnection();
                        logClickEvent("uk");
                        return true;
                    }

                    @Override
                    public void onConfirm() {
                        DialogHelper.dismissDialog();
                    }
                });
            }
        });

        qrScanButton = (TextView) findViewById(R.id.qr_scan);
        qrScanButton.setOnClickListener(new View.OnClickListener() {

            // Set while a Wi-Fi check is in flight, so repeated taps do nothing until the posted
            // result has been handled.
            boolean busy = false;

            @Override
            public void onClick(View v) {
                logClickEvent("pc_qr");
                if (busy) {
                    return;
                }
                busy = true;
                ThreadPools.postToWork(new Runnable() {

                    @Override
                    public void run() {
                        // The Wi-Fi state is read on a worker thread; the decision is made back in
                        // the runnable posted through postToMain.
                        final boolean wifiEnabled = WifiHelper.getInstance().wifiManager.isWifiEnabled();
                        ThreadPools.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // Skips dialogs and the permission request once onDestroy has set
                                // destroyed2.
                                if (!destroyed2) {
                                    if (!wifiEnabled) {
                                        showWifiDialog(null);
                                    } else {
                                        requestCameraPermission();
                                    }
                                }
                                // Cleared even when the page is gone, so the flag never stays
                                // stuck.
                                busy = false;
                            }
                        });
                    }
                });
            }
        });
        // onDestroy sets this back to null; until then the server can call refresh() on this
        // activity.
        ServerHolder.getInstance().updater = this;
        DeviceInfo connectedPeer = TransferManager.getInstance().connectedPeer;
        // The first layout follows the transfer manager: connected only when a peer is known and
        // online, otherwise the unconnected layout.
        showConnectedState(connectedPeer != null && connectedPeer.isOnline);
        ThreadPools.postToWork(new Runnable() {
            @Override
            public void run() {
                // A null SSID leaves the Wi-Fi text as the layout set it.
                final String ssid = ConnectHelper.getCurrentSsid();
                if (ssid != null) {
                    ThreadPools.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            currentWifiText.setText(ssid);
                        }
                    });
                }
            }
        });
        // Incoming connect requests now reach ConnectCallback; onDestroy removes it again.
        CallbackHolder.listener = connectListener;

        // onProgress, called once the server listens on its port, stops current sessions and
        // recomputes whether the phone address can be shown.
        boolean started = ServerHolder.getInstance().start(new ProgressListener() {

            @Override
            public void onError(Exception ex) {
            }

            @Override
            public void onProgress(int port) {
                ThreadPools.postToWork(new Runnable() {
                    @Override
                    public void run() {
                        ServerHolder.getInstance().stopSessions();
                        boolean apEnabled = WifiApCompat.isWifiApEnabled(WifiHelper.getInstance().wifiManager);
                        // The address is shown only while the server runs and either the hotspot
                        // is on or Wi-Fi is connected; for example, server started, hotspot off
                        // and no Wi-Fi gives false and hides both texts.
                        boolean showAddress = ServerHolder.getInstance().isStarted()
                                && (apEnabled || ConnectHelper.isWifiConnected(AppContext.appContext));

                        final boolean b = showAddress;
                        final boolean apEnabled2 = apEnabled;
                        // With the hotspot on, the fixed address literal is used instead of the
                        // server's own host; the port always comes from the server.
                        final String address = ConnectHelper.buildUrl(apEnabled2 ? "192.168.43.1" : ServerHolder.getInstance().getHost(), ServerHolder
                                .getInstance().getPort());
                        ThreadPools.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (b) {
                                    phoneOrText.setVisibility(View.VISIBLE);
                                    phoneAddressText.setVisibility(View.VISIBLE);
                                    phoneAddressText.setText(address);
                                } else {
                                    phoneOrText.setVisibility(View.GONE);
                                    phoneAddressText.setVisibility(View.GONE);
                                }
                            }
                        });

                    }
                });
            }
        });
        // When start reports success, the address state is worked out at once instead of waiting
        // for onProgress.
        if (started) {
            ThreadPools.postToWork(new Runnable() {
                @Override
                public void run() {
                    // Unlike onProgress, sessions are stopped here only when the server reports it
                    // is not started.
                    if (!ServerHolder.getInstance().isStarted()) {
                        ServerHolder.getInstance().stopSessions();
                    }
                    boolean apEnabled = WifiApCompat.isWifiApEnabled(WifiHelper.getInstance().wifiManager);
                    // With forced false the rule matches onProgress: server started and either the
                    // hotspot or Wi-Fi.
                    final boolean forced = false;
                    boolean showAddress = ServerHolder.getInstance().isStarted()
                            && (apEnabled || forced || ConnectHelper.isWifiConnected(AppContext.appContext));

                    final boolean b = showAddress;
                    final boolean apEnabled2 = apEnabled;
                    final String address = ConnectHelper.buildUrl(apEnabled2 ? "192.168.43.1" : ServerHolder.getInstance().getHost(), ServerHolder
                            .getInstance().getPort());
                    ThreadPools.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (b) {
                                phoneOrText.setVisibility(View.VISIBLE);
                                phoneAddressText.setVisibility(View.VISIBLE);
                                phoneAddressText.setText(address);
                            } else {
                                phoneOrText.setVisibility(View.GONE);
                                phoneAddressText.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
        IntentFilter intentFilter = new IntentFilter();
        // Only network state changes are watched; WifiStateReceiver reacts to the CONNECTED state.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver();
        AppContext.appContext.registerReceiver(wifiReceiver, intentFilter);
        connectingBox = findViewById(R.id.pc_connecting_box);
        // A PC address handed in through the launching intent skips scanning and goes straight to
        // the Wi-Fi check and then connectPc.
        final String pcUrl = getIntent().getStringExtra("PC_URL");
        if (!StringUtils.isBlank(pcUrl)) {
            logClickEvent("pc_uqr");
            ThreadPools.postToWork(new Runnable() {
                @Override
                public void run() {
                    final boolean wifiEnabled = WifiHelper.getInstance().wifiManager.isWifiEnabled();
                    ThreadPools.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed2) {
                                if (!wifiEnabled) {
                                    showWifiDialog(pcUrl);
                                } else {
                                    // connectPc runs only when Wi-Fi is already on; otherwise the
                                    // Wi-Fi dialog keeps the URL and connects after the user
                                    // confirms.
                                    connectPc(pcUrl);
                                }
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Ties the scanner launched by requestCameraPermission to the result handled in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_QR_SCAN = 123;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK; a cancelled scan or another request code is ignored.
        if (resultCode == -1 && requestCode == REQUEST_CODE_QR_SCAN) {
            if (data != null && data.getExtras() != null) {
                // The scanner returns the scanned text in the "result" extra, and connectPc checks
                // whether it is a valid connect URL.
                String result = data.getExtras().getString("result");
                connectPc(result);
            }
        }
    }


    /**
     * The box around the connecting loader; setConnecting toggles its visibility.
     */
    private View connectingBox;


    /**
     * Shows the connecting state first; a URL that isConnectQrUrl rejects ends at once in
     * showConnectError, which hides it again.
     */
    private void connectPc(String result) {
        setConnecting(true);
        if (!ConnectHelper.isQrConnectUrl(result)) {
            StatLogger.logScanQr("2", "0");
            showConnectError();
        } else {
            StatLogger.logScanQr("2", "2");
            // record the time to calculate the connect time of pc.
            CommonUtils.recordStartTime("pc_connect", System.currentTimeMillis());
            StatLogger.logConnectPc();
            final String url = result;
            // The wait and the network post run off the main thread because they sleep and block.
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        logEvent("pc_connect");


                        int maxCount = 100;
                        int count = 0;
                        final int element = 100;
                        // 100 ms steps times 100 steps gives a 10000 ms limit: the loop checks the
                        // server, sleeps 100 ms, adds 100 to count, and after the hundredth sleep
                        // count reaches 10000 and the loop stops.
                        int timeout = element * maxCount;
                        // 10s
                        while (!ServerHolder.getInstance().isStarted()) {
                            Thread.sleep(element);
                            count += element;
                            if (count >= timeout) {
                                break;
                            }
                        }
                        // Checked again after the loop, because the loop also ends on timeout; a
                        // server that is still down is logged as "pc_tio" and reported as an
                        // error.
                        if (!ServerHolder.getInstance().isStarted()) {

                            logEvent("pc_tio");

                            showConnectError();
                            return;
                        }
                        // The runnable passed here logs "pc_fail" and shows the connect error, so
                        // it is the failure path of the post.
                        ConnectHelper.postWithRetry(url, "/1.2.0/index.html", new Runnable() {
                            @Override
                            public void run() {

                                long time = CommonUtils.getElapsedTime("pc_connect", System.currentTimeMillis());
                                // Timing data is built only when a start time from connectPc gives
                                // an elapsed time that is not negative.
                                if (time > -1) {
                                    String formatTime = CommonUtils.formatMillisToSeconds(time);
                                    StatEvent.Builder event = new StatEvent.Builder();
                                    event.type = "c_pc";
                                    event.action = "connect";
                                    event.module = "conn_f";
                                    event.addParam("c_time", formatTime).addParam("error", "connect back server fail").build();
                                    StatReceiver.getInstance();
                                }
                                logEvent("pc_fail");

                                showConnectError();

                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            });

        }
    }

    /**
     * Posts to the main thread, so connectPc's worker can call it directly; it always hides the
     * connecting box before showing the failure toast.
     */
    private void showConnectError() {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                setConnecting(false);
                Context context = AppContext.appContext;
                AppUtils.showToast(context, context.getResources().getString(R.string.connect_pc_wifi_connect_fail));
            }
        });
    }

    // asks to turn on wifi, then connects to the given url or opens the qr scanner
    private void showWifiDialog(final String pcUrl) {
        DialogHelper.showDialog(17, HttpShareActivity.this, new DialogHelper.Callback() {
            @Override
            public void onViewCreated(View dialog) {
            }

            // Confirming turns Wi-Fi on in the background, switching the hotspot off first when it
            // is on.
            @Override
            public boolean shouldConfirm() {
                logClickEvent("pc_wcon");
                ThreadPools.postToWork(new Runnable() {
                    @Override
                    public void run() {
                        WifiHelper instance = WifiHelper.getInstance();
                        // The hotspot is switched off before Wi-Fi is enabled.
                        if (WifiApCompat.isWifiApEnabled(instance.wifiManager)) {
                            instance.disableHotspot();
                        }
                        if (!instance.wifiManager.isWifiEnabled()) {
                            instance.setWifiEnabled(true);
                        }
                    }
                });

                // The connect or scan step starts right away on this thread while the Wi-Fi change
                // runs on the worker.
                if (pcUrl != null) {
                    connectPc(pcUrl);
                } else {
                    requestCameraPermission();
                }
                return true;
            }

            @Override
            public void onConfirm() {
                // Declining only logs; no connect or scan happens.
                logClickEvent("pc_wcan");
            }
        });
    }

    /**
     * Scanning needs the camera, so the scanner opens only after the camera permissions are
     * granted; a refusal shows a warning toast instead.
     */
    private void requestCameraPermission() {
        PermissionRequest.create(HttpShareActivity.this).requestPermissions(new PermissionRequest.Callback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(HttpShareActivity.this,
                        CaptureActivity.class);
                // Started for a result with REQUEST_CODE_QR_SCAN, so the scanned text returns to
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_QR_SCAN);
                StatLogger.logFuncInfil("2", "34", "1");//access qr scan
            }

            @Override
            public void onDenied() {
                ToastUtils.showToast(HttpShareActivity.this, R.string.toast_warning_no_camera_permission, Toast.LENGTH_SHORT);
            }
        }, PermissionConstants.CAMERA_PERMISSIONS);
    }


    /**
     * No content fragment is used; onCreate builds the page itself from its layout.
     */
    @Override
    public BaseFragment getContentFragment() {
        return null;
    }


    /**
     * Switches between two view sets: connected shows the transfer texts and connected state and
     * hides the loader, Wi-Fi hints and scan button; not connected does the reverse.
     */
    private void showConnectedState(boolean shown) {
        if (shown) {
            connectingView.setVisibility(View.GONE);
            connectedView.setVisibility(View.VISIBLE);
            unConnectedView.setVisibility(View.GONE);
            connectedStateView.setVisibility(View.VISIBLE);
            phoneWifiView.setVisibility(View.GONE);
            pcWifiView.setVisibility(View.GONE);
            phoneTransferView.setVisibility(View.VISIBLE);
            pcTransferView.setVisibility(View.VISIBLE);
            qrScanButton.setVisibility(View.GONE);
        } else {
            connectingView.setVisibility(View.VISIBLE);
            connectedView.setVisibility(View.GONE);
            unConnectedView.setVisibility(View.VISIBLE);
            connectedStateView.setVisibility(View.GONE);
            phoneWifiView.setVisibility(View.VISIBLE);
            pcWifiView.setVisibility(View.VISIBLE);
            phoneTransferView.setVisibility(View.GONE);
            pcTransferView.setVisibility(View.GONE);
            qrScanButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Besides the base class handling, a tap on the title acts as back.
        if (v.getId() == R.id.title_text) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Set before anything else, so results posted back after this point skip their dialogs.
        destroyed2 = true;
        super.onDestroy();

        if (connectingView != null) {
            connectingView.stop();
        }

        // Drops the listener and updater references so the server and callback holder no longer
        // call into this destroyed activity.
        ServerHolder.getInstance().setListener(null);
        ServerHolder.getInstance().updater = null;
        CallbackHolder.listener = null;

        if (wifiReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the exception is caught here.
            try {
                AppContext.appContext.unregisterReceiver(wifiReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Read by posted main-thread runnables to tell whether the page has been destroyed.
     */
    boolean destroyed2;

    /**
     * Category and page id match the "me" and "p_c" values used by logClickEvent and logEvent.
     */
    @Override
    public String getCategory() {
        return "me";
    }

    @Override
    public String getPageId() {
        return "p_c";
    }

    /**
     * Click logs go out with log type "ck" and page "me".
     */
    private static void logClickEvent(String action) {
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "ck";
        builder.module = "me";
        builder.page = "me";
        builder.action = action;
        builder.send();
    }

    /**
     * Non-click events go out with log type "event" and page "p_c", matching getPageId.
     */
    private static void logEvent(String action) {
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "me";
        builder.page = "p_c";
        builder.action = action;
        builder.send();
    }

    /**
     * Turns each incoming message into a confirm dialog, stores the user's answer in accepted and
     * notifies this object's monitor once it is answered.
     */
    final class ConnectCallback implements CallbackHolder.Callback {

        /**
         * The last answer given; isConnected reports it, and it stays false until a dialog is
         * answered.
         */
        boolean accepted;

        @Override
        public void onMessage(final String message) {
            ThreadPools.postToMain(new Runnable() {
                @Override
                public void run() {
                    // The connecting state stays on while the user decides; both dialog branches
                    // turn it off.
                    setConnecting(true);
                    // The message is put inside HTML markup, so it is HTML-encoded first;
                    // String.valueOf turns a null message into the text "null".
                    StringBuilder builder = new StringBuilder(getResources().getString
                            (R.string.connect_confirm_message)).append("<br/><b><font color='#7546E2'>").append(getResources().getString(R.string.connect_ip)).append(TextUtils.htmlEncode(String.valueOf(message)))
                            .append("</font></b>");
                    DialogHelper.showConnectDialog(HttpShareActivity.this, new DialogHelper.Callback() {
                        @Override
                        public void onViewCreated(View dialog) {
                        }

                        @Override
                        public boolean shouldConfirm() {
                            // Accepting shows the connected view and sets accepted before
                            // notifying, so a woken waiter reads true.
                            setConnecting(false);
                            connectingView.setVisibility(View.GONE);
                            connectedView.setVisibility(View.VISIBLE);
                            connectListener.accepted = true;
                            releaseWaiter();
                            logClickEvent("pc_con");
                            return true;
                        }

                        @Override
                        public void onConfirm() {
                            setConnecting(false);
                            // Declining clears accepted before notifying, so a woken waiter reads
                            // false.
                            connectListener.accepted = false;
                            releaseWaiter();
                            logClickEvent("pc_can");
                        }

                        // notify must be called while holding connectListener's monitor, hence the
                        // synchronized block; it wakes at most one thread waiting on it.
                        private void releaseWaiter() {
                            synchronized (connectListener) {
                                connectListener.notify();
                            }
                        }

                    }, builder.toString());
                }
            });
        }

        @Override
        public boolean isConnected() {
            return accepted;
        }
    }


    /**
     * On a Wi-Fi CONNECTED broadcast it recomputes the phone address and refreshes the SSID text,
     * both off the main thread; any exception during handling is caught and ignored.
     */
    final class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Other network states, such as disconnecting, change nothing on the page.
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        ThreadPools.postToWork(new Runnable() {
                            @Override
                            public void run() {
                                boolean apEnabled = WifiApCompat.isWifiApEnabled(WifiHelper.getInstance().wifiManager);
                                // With forced true the hotspot and Wi-Fi checks no longer matter,
                                // so the address is shown exactly while the server reports
                                // started.
                                final boolean forced = true;
                                boolean showAddress = ServerHolder.getInstance().isStarted()
                                        && (apEnabled || forced || ConnectHelper.isWifiConnected(AppContext.appContext));

                                final boolean b = showAddress;
                                final boolean apEnabled2 = apEnabled;
                                final String address = ConnectHelper.buildUrl(apEnabled2 ? "192.168.43.1" : ServerHolder.getInstance().getHost(), ServerHolder
                                        .getInstance().getPort());
                                ThreadPools.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (b) {
                                            phoneOrText.setVisibility(View.VISIBLE);
                                            phoneAddressText.setVisibility(View.VISIBLE);
                                            phoneAddressText.setText(address);
                                        } else {
                                            phoneOrText.setVisibility(View.GONE);
                                            phoneAddressText.setVisibility(View.GONE);
                                        }
                                    }
                                });

                                // Also refreshes the SSID, since the device may have joined
                                // another network.
                                final String ssid = ConnectHelper.getCurrentSsid();
                                if (ssid != null) {
                                    ThreadPools.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentWifiText.setText(ssid);
                                        }
                                    });
                                }
                            }
                        });

                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Called through the Refreshable interface; it posts to the main thread and always shows the
     * unconnected layout.
     */
    @Override
    public void refresh() {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                showConnectedState(false);
            }
        });
    }
}
