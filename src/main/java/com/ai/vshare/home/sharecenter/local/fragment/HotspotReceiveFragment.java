/*
 * Receiver screen for hotspot sharing: it scans for nearby sharing hotspots, lists them three per
 * pager page, joins one, and shows the connection animation and its outcome. A scan starts in
 * startScan, whose HotspotListListener feeds results back into setHotspotList or onScanFailed. A
 * tap, a QR code or a passed WifiApConfig leads to connectToHotspot. The outcome arrives through
 * the transfer callbacks registered in onCreate or through timeoutRunnable, and these share the
 * handler, the state field and the timedOut flag. Most steps also send WaLog and StatEvent
 * statistics timed with CommonUtils start-time keys.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.animation.AnimatorChain;
import com.ai.vshare.d.model.TransferTask;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.home.sharecenter.local.adapter.ViewPagerAdapter;
import com.ai.vshare.home.sharecenter.local.view.ConnectingProgressView;
import com.ai.vshare.qr.encode.ShareLinkCodec;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.AvatarColors;
import com.ai.vshare.widget.DotView;
import com.ai.vshare.widget.HotspotRadarLayout;
import com.share.aio.R;
import com.dorrorex.ShareConfig;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.wifi.WifiScanner;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.StatCodes;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatEvents;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ToastUtils;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.net.wifi.WifiApCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with EventBus in onCreate and unregisters in onDestroyView, so the connection
 * callbacks below only reach it while its view exists. It is also the listener for the connecting
 * progress animation.
 */
public class HotspotReceiveFragment extends BaseShareFragment
        implements ConnectingProgressView.ConnectAnimStateListener {
    public static final String TAG = "p";
    /**
     * Connect timeout in milliseconds (20 s) used by connectToHotspot for timeoutRunnable.
     */
    private static final int CONNECT_TIMEOUT = 20000;
    /**
     * Longer 60 s timeout, chosen in connectToHotspot by Build.BRAND.
     */
    private static final int CONNECT_TIMEOUT_2 = 60000;
    /**
     * Read from the "key_entry" argument in onViewCreated, defaulting to "home" when the argument
     * is absent.
     */
    public String entry;
    /**
     * The from value of the last connectToHotspot call ("0" for a tapped item, "1" for a passed
     * config or QR code), reported as "source" when the socket stage starts.
     */
    private String source;
    /**
     * Both connectId and channel hold the channelName of the hotspot being joined. channel is also
     * passed to StatCodes.versionCode for the "t_ch" parameter.
     */
    private String connectId;
    private String channel;

    /**
     * Page and tab reported in statistics.
     */
    protected String page = "";
    protected String tab = "";

    /**
     * Posts the connect timeout and the delayed hint updates.
     */
    private Handler handler = new Handler();

    /**
     * state : 0  0：初始状态  1：搜索到热点
     *        2：搜索热点失败  3：开始连接
     *        4：连接超时    5：连接失败
     *        6：连接成功
     */
    int state = 0;

    /**
     * Resets state to 0, so getStateName reports "scaning" after the fragment has been paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        state = 0;
    }

    /**
     * UI
     */
    private ImageButton retryButton;
    private RelativeLayout receiveHotspotLayout;
    TextView hotspotStateText;
    private HotspotRadarLayout radarLayout;
    private TextView connectNameText;
    /**
     * Its visibility doubles as a flag: HotspotListListener ignores scan results while this layout
     * is shown.
     */
    RelativeLayout connectingLayout;
    /**
     * Holds the hotspot pager and its dots; it is shown only when there are hotspots to list.
     */
    View scrollLayout;
    ViewPager itemPager;
    LinearLayout indicatorContainer;
    /**
     * Created once and reused. Its views are swapped while it is detached from the pager, so the
     * pager rebuilds its pages.
     */
    ViewPagerAdapter itemAdapter;

    private TextView rightButton;

    /**
     * wifi manager
     */
    private WifiManager wifiManager;
    /**
     * The last list passed to setHotspotList, or null after clearHotspotList. updateListVisibility
     * uses it to choose between the list and the retry button.
     */
    List<WifiApConfig> hotspotList;

    /**
     * fragment creator
     */
    public static HotspotReceiveFragment newInstance(String page, String tab) {
        // onViewCreated reads these arguments: "FromPageStat" becomes currentPath, and the page
        // and tab values are used in the statistics.
        StatLogger.logFuncInfil("2", "38", "3");
        HotspotReceiveFragment fragment = new HotspotReceiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FromPageStat", "se");
        bundle.putString("key_page", page);
        bundle.putString("key_tab", tab);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * No page or tab is stored, so in onViewCreated page and tab become null, because
     * Bundle.getString returns null for a missing key.
     */
    public static HotspotReceiveFragment newInstanceFromEntry(String entry) {
        HotspotReceiveFragment fragment = new HotspotReceiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FromPageStat", "se");
        bundle.putString("key_entry", entry);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static HotspotReceiveFragment newInstanceWithEntry(String entry, String page, String tab) {
        StatLogger.logFuncInfil("2", "38", "3");
        HotspotReceiveFragment fragment = new HotspotReceiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FromPageStat", "se");
        bundle.putString("key_entry", entry);
        bundle.putString("key_page", page);
        bundle.putString("key_tab", tab);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * No "FromPageStat" is stored, so currentPath falls back to "re". The QR string makes
     * onViewCreated call handleQrResult instead of starting a scan.
     */
    public static HotspotReceiveFragment newInstanceFromQrCode(String qrCode, String page, String tab) {
        StatLogger.logFuncInfil("2", "38", "3");
        HotspotReceiveFragment fragment = new HotspotReceiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CONNECT_QR_CODE", qrCode);
        bundle.putString("key_page", page);
        bundle.putString("key_tab", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ConnectingProgressView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroyView. connectState is reset so that onDestroyView
        // only reports a cancel for a connection started by this instance.
        EventBus.getInstance().addTransferListener(this);
        TransferManager.getInstance().connectState = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TransferManager.getInstance().pause();
        // A connection still at connectState 1 when the view goes away is moved to 4 and logged as
        // a "conn_ht" cancel, with the time since the "ConnectWifi" start.
        if (TransferManager.getInstance().connectState == 1) {
            TransferManager.getInstance().connectState = 4;
            CommonUtils.reportConnectTime();
            long time = CommonUtils.getElapsedTime("ConnectWifi", System.currentTimeMillis());
            if (time > -1L) {
                String cTime = CommonUtils.formatMillisToSeconds(time);
                String id = this.connectId;
                String hasFile = AppUtils.getTransferStatusFlag();
                String versionCode = StatCodes.versionCode(channel);
                StatEvent.Builder event = new StatEvent.Builder();
                event.type = "con_mgr";
                event.module = "conn_ht";
                event.action = "cancel";
                event.addParam("c_id", id).addParam("has_f", hasFile).addParam("c_time", cTime).addParam("t_ch", versionCode).build();
                StatReceiver.getInstance();
            }
        }
        EventBus.getInstance().removeTransferListener(this);
        // Drops every pending runnable (the timeout, delayed hints and the post-success removal),
        // so none of them touches views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
        WifiScanner.getInstance().setCallback(null);
        // A non-positive value from the "scanAp" timer skips the scan-cancel event.
        long time = CommonUtils.getElapsedTime("scanAp", System.currentTimeMillis());
        if (time > 0L) {
            String cTime = CommonUtils.formatMillisToSeconds(time);
            StatEvent.Builder event = new StatEvent.Builder();
            event.type = "con_mgr";
            event.module = "scan_ap";
            event.action = "cancel";
            event.addParam("c_time", cTime).build();
            StatReceiver.getInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.swof_fragment_receive_hotspot_layout, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults: currentPath "re", no specificId, oreoOnly false, entry "home". A
        // "connect_info" value is used only when it is a WifiApConfig.
        currentPath = getArguments().getString("FromPageStat", "re");
        specificId = getArguments().getString("specific_utdid", null);
        oreoOnly = getArguments().getBoolean("specific_oreo", false);
        String qrCode = getArguments().getString("CONNECT_QR_CODE", null);
        Serializable info = getArguments().getSerializable("connect_info");
        WifiApConfig connectInfo = info instanceof WifiApConfig ? (WifiApConfig) info : null;
        entry = getArguments().getString("key_entry", "home");
        page = getArguments().getString("key_page");
        tab = getArguments().getString("key_tab");
        super.initInviteButton(view);
        // Screen height minus the content height, for example 1920 − 600 = 1320 px. The value goes
        // to awaitingSelection in the base class.
        awaitingSelection = (int) (CommonUtils.getScreenHeight() -
                view.getResources().getDimension(R.dimen.receive_ap_content_height));

        receiveHotspotLayout = (RelativeLayout) view.findViewById(R.id.receive_hotspot_layout);
        receiveHotspotLayout.setOnTouchListener(this);

        hotspotStateText = (TextView) view.findViewById(R.id.hotspot_state_text);
        scrollLayout = view.findViewById(R.id.hotspot_layout_scroll);
        itemPager = (ViewPager) view.findViewById(R.id.hotspot_item_container);
        indicatorContainer = (LinearLayout) view.findViewById(R.id.hotspot_indicator_container);
        retryButton = (ImageButton) view.findViewById(R.id.retry_btn);
        connectingLayout = (RelativeLayout) view.findViewById(R.id.connecting_layout);
        radarLayout = (HotspotRadarLayout) view.findViewById(R.id.hotspot_radar_layout);
        itemAdapter = new ViewPagerAdapter();
        itemPager.setAdapter(itemAdapter);
        // Keeps the indicator dots in step with the selected page.
        itemPager.setOnPageChangeListener(new HotspotPageChangeListener(this));

        rightButton = (TextView) view.findViewById(R.id.swof_connect_right_btn);
        // This button opens the QR scanner through onClick and openScanQrCode.
        rightButton.setText(AppContext.appContext.getResources().getString(R.string.scan_qr_code));
        rightButton.setOnClickListener(this);

        AvatarInfo userInfo = TransferManager.getInstance().getUserInfo();
        Drawable avatarDrawable = AvatarInfo.loadAvatar(userInfo.avatarType, userInfo.avatarKey);
        // Without an avatar image, the radar shows the upper-cased first letter of the name (for
        // example "alex" gives "A") over a colour chosen from the name.
        if (null == avatarDrawable) {
            if (!TextUtils.isEmpty(userInfo.avatarName)) {
                radarLayout.setShowText(userInfo.avatarName.substring(0, 1).toUpperCase());
            }
            radarLayout.setCircleColor(AvatarColors.getColorForName(userInfo.avatarName,
                    AppContext.appContext));
        } else {
            radarLayout.setDrawable(avatarDrawable);
        }
        connectNameText = (TextView) view.findViewById(R.id.connect_name_tv);

        progressView = (ConnectingProgressView) view.findViewById(R.id.progressView);
        // The value from getBufferSize is used as the progress colour here and as the retry
        // button's fill below. The success colour is green and the idle colour is the gray line
        // colour.
        int themeColor = TransferManager.getInstance().getBufferSize();
        int progressColor = getResources().getColor(R.color.swof_connect_ok_green);
        int progressDefaultColor = getResources().getColor(R.color.gray_line);
        progressView.progressColor = themeColor;
        progressView.defaultColor = progressDefaultColor;
        progressView.successColor = progressColor;
        progressView.setConnectAnimStateListener(this);

        PaintDrawable buttonBackground = new PaintDrawable(TransferManager.getInstance().getBufferSize());
        // Unit 1 is dip, so the corner radius is 100 dp.
        buttonBackground.setCornerRadius(TypedValue.applyDimension(1, 100.0F,
                getResources().getDisplayMetrics()));
        retryButton.setBackgroundDrawable(null);
        retryButton.setBackgroundDrawable(buttonBackground);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry goes back through showScanHint, which resets the radar view, asks for
                // permissions again and starts a new scan.
                showScanHint();
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "link";
                builder.action = currentPath;
                builder.page = "l_fail";
                builder.ckUrl = "retry";
                builder.send();
            }
        });

        TransferManager.getInstance().stopRequested = false;
        // If this device's own access point is on, it is switched off on a worker thread before
        // the screen continues.
        if (WifiApCompat.isWifiApEnabled(WifiHelper.getInstance().wifiManager)) {
            ThreadPools.postToWork(new Runnable() {
                @Override
                public void run() {
                    WifiApCompat.disableWifiAp(WifiHelper.getInstance().wifiManager);
                }
            });
        }
        hotspotStateText.setText(AppContext.appContext.getResources().getString(R.string.swof_hotspot_scan_hint));

        // Three ways in: a passed config shows as a one-item list and is joined at once; a QR
        // string is parsed and may be joined; otherwise a normal scan starts.
        if (connectInfo != null) {
            ArrayList<WifiApConfig> list = new ArrayList<>(1);
            list.add(connectInfo);
            setHotspotList(list);
            showReceiveSuccess(false);
            connectToHotspot(connectInfo, false, "1");
        } else if (StringUtils.isNotBlank(qrCode)) {
            handleQrResult(qrCode);
        } else {
            showScanHint();
        }

        // With no application context this returns early, which also skips the view log and the
        // skin colours below.
        if (wifiManager == null) {
            if (null == AppContext.appContext) {
                return;
            }
            wifiManager = (WifiManager) AppContext.appContext.
                    getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        WaLog.Builder viewLog = new WaLog.Builder();
        viewLog.logType = "view";
        viewLog.module = "link";
        viewLog.page = "scaning";
        viewLog.action = currentPath;
        viewLog.time = "";
        viewLog.send();

        GradientDrawable drawable = (GradientDrawable) view.findViewById(R.id.content_container).getBackground();
        // mutate() gives this view its own drawable state, so setting the colour does not change
        // other views that share the same background resource.
        drawable.mutate();
        int backColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_dialog_background);
        drawable.setColor(backColor);

        int gray = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray);
        hotspotStateText.setTextColor(gray);
        connectNameText.setTextColor(gray);

        int buttonCornerRadius = CommonUtils.dpToPx(16.0F);
        int buttonBackgroundColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_orange);
        Drawable btnBg = CommonUtils.createPressableBackground(buttonCornerRadius, buttonBackgroundColor);
        rightButton.setBackgroundDrawable(btnBg);

        int textColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_white);
        inviteButton.setTextColor(textColor);
        rightButton.setTextColor(textColor);
    }

    /**
     * Puts the screen back in its scanning state and then asks for Wi-Fi permissions. The scan
     * only starts once they are granted. Called at start-up, on retry, and after location is
     * switched on.
     */
    public void showScanHint() {
        retryButton.setVisibility(View.GONE);
        hotspotStateText.setText(AppContext.appContext.getResources().getString(R.string.swof_hotspot_scan_hint));
        radarLayout.setVisibility(View.VISIBLE);
        connectNameText.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.GONE);
        AvatarInfo userInfo = TransferManager.getInstance().getUserInfo();
        connectNameText.setText(userInfo.avatarName);
        requestPermissionAndScan();
    }

    /**
     * Used after a failed or timed-out connection: it hides the radar and the connecting view,
     * then shows the earlier list if it had items, or the retry button if it did not.
     */
    private void updateListVisibility() {
        radarLayout.setVisibility(View.GONE);
        connectNameText.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.GONE);
        if (hotspotList != null && hotspotList.size() > 0) {
            scrollLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        } else {
            scrollLayout.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 is the location-settings request from HotspotDialogCallback. Returning with location
        // still off shows a toast and the empty-result failure state.
        if (requestCode == 111) {
            if (CommonUtils.isLocationEnabled()) {
                showScanHint();
            } else {
                ToastUtils.showToast(AppContext.appContext, AppContext.appContext.getResources().getString(R.string.swof_open_gps_fail), Toast.LENGTH_LONG);
                onScanFailed(R.string.swof_hotspot_recevie_empty_hint);
            }
        } else if (requestCode == 123) {
            // On request 123, a string in the "result" extra is handled as a QR code.
            if (resultCode == Activity.RESULT_OK) {
                handleQrResult(data.getStringExtra("result"));
            }
        }
    }

    /**
     * A code that fails to parse is only logged. offset 0 builds a WifiApConfig from the parsed
     * TransferTask and joins it, with from "1". offset 1 or 2 shows a version-too-old toast, and
     * any other offset does nothing.
     */
    public void handleQrResult(String result) {
        TransferTask info = ShareLinkCodec.parse(result);
        if (info == null) {
            StatLogger.logScanQr("0", "0");
            return;
        }
        StatLogger.logScanQr("0", "1");
        if (info.offset == 0) {
            WifiApConfig config = new WifiApConfig();
            config.ssidValue = info.url;
            config.keyValue = "192.168.43.1";
            config.keyValue = info.mimeType;

            // The url is split on "-". Only when there are three or more parts, for example
            // "a-b-c", is the third part ("c") passed to parseConfig.
            String[] arr = info.url.split("-");
            config.nameValue = info.filePath;
            config.isSecure = info.paused;
            config.channelName = String.valueOf(info.priority);
            config.extraValue = info.title;
            if (arr.length > 2) {
                config.parseConfig(arr[2], true);
            }
            // A state of -1 leaves idValue at its default.
            if (info.state != -1) {
                config.idValue = info.state;
            }
            // Marks the transfer mode as "scan", which the later link events report as "klt".
            ShareConfig.transferMode = "scan";
            connectToHotspot(config, true, "1");
        } else if (info.offset == 1 || info.offset == 2) {
            ToastUtils.showToast(AppContext.appContext, AppContext.appContext.getResources().getString(R.string.qr_ap_share_version_too_old), Toast.LENGTH_LONG);
        }
    }

    /**
     * Sets state to 2, pauses TransferManager and shows the retry button with the given hint. Used
     * when a scan finds nothing, fails, or location stays off.
     */
    void onScanFailed(int failId) {
        state = 2;
        TransferManager.getInstance().pause();
        showRetryWithHint(failId);
    }

    private void showRetryWithHint(int hintId) {
        retryButton.setVisibility(View.VISIBLE);

        radarLayout.setVisibility(View.GONE);
        connectNameText.setVisibility(View.GONE);

        scrollLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.GONE);
        showDelayedHint(hintId);
    }

    private void requestPermissionAndScan() {
        // On denial only a toast appears, so the screen stays in its radar state with no scan
        // running.
        PermissionRequest.create(AppContext.appContext).requestPermissions(new PermissionRequest.Callback() {
            @Override
            public void onGranted() {
                startScan();
            }

            @Override
            public void onDenied() {
                ToastUtils.showToast(AppContext.appContext, getResources().getString(R.string.swof_share_ap_get_permission_fail), Toast.LENGTH_SHORT);
            }
        }, PermissionConstants.WIFI_PERMISSIONS);
    }

    /**
     * Starts the "scanAp" timer, which the find, find_zero, find_fail and cancel events measure
     * against. A new HotspotListListener is passed each time, and the transport agent is created
     * first if TransferManager has none.
     */
    void startScan() {
        CommonUtils.recordStartTime("scanAp", System.currentTimeMillis());
        state = 0;
        TransferManager manager = TransferManager.getInstance();
        HotspotListListener listener = new HotspotListListener(this);
        if (manager.transportAgent == null) {
            manager.init();
        }
        manager.transportAgent.startScan(listener);

        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "link";
        builder.action = "scaning";
        builder.page = currentPath;
        builder.send();

        String statPage = page;
        String statTab = tab;
        String hasFile = AppUtils.getTransferStatusFlag();
        StatEvent.Builder event = new StatEvent.Builder();
        event.type = "con_mgr";
        event.module = "scan_ap";
        event.action = "start";
        event.addParam("page", statPage).addParam("tab", statTab).addParam("has_f", hasFile).build();
        StatReceiver.getInstance();
        CommonUtils.recordStartTime("scanAp", System.currentTimeMillis());
    }

    void showLocationDialog() {
        if (getActivity() != null) {
            // Dialog type 2 with HotspotDialogCallback, which can open the location settings under
            // request 111.
            DialogHelper.showDialog(2, getActivity(), new HotspotDialogCallback(this));
        }
    }

    /**
     * Detaches the adapter, empties it and reattaches it, so the pager drops the old pages, and
     * the dots are removed.
     */
    void clearHotspotList() {
        hotspotList = null;
        indicatorContainer.removeAllViews();
        itemPager.setAdapter(null);
        itemAdapter.setViews(new ArrayList<View>());
        itemPager.setAdapter(itemAdapter);
        itemPager.setCurrentItem(0);
        itemPager.invalidate();
    }

    /**
     * Logged only when the "scanAp" timer gives a positive value; 1200 ms is sent as "1.2".
     */
    void logFindZero() {
        long time = CommonUtils.getElapsedTime("scanAp", System.currentTimeMillis());
        if (time > 0L) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = "link";
            builder.action = "find_zero";
            builder.time = String.valueOf(time / 1000.0F);
            builder.page = currentPath;
            builder.send();
        }
    }

    /**
     * error comes from HotspotListListener.onCount: "1" for count 2 and "2" for any other failing
     * count.
     */
    void logScanFail(String error) {
        long time = CommonUtils.getElapsedTime("scanAp", System.currentTimeMillis());
        if (time > 0L) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = "link";
            builder.action = "find_fail";
            builder.time = String.valueOf(time / 1000.0F);
            builder.page = currentPath;
            builder.send();

            String statPage = page;
            String statTab = tab;
            String hasFile = AppUtils.getTransferStatusFlag();
            StatEvent.Builder event = new StatEvent.Builder();
            event.type = "con_mgr";
            event.module = "scan_ap";
            event.action = "fail";
            event.addParam("page", statPage).addParam("tab", statTab).addParam("has_f", hasFile).addParam("error", error).build();
            StatReceiver.getInstance();
        }
    }

    /**
     * With hasItem true the success hint is animated in; with false it is set at once.
     * connectToHotspot follows directly on that path and replaces the text.
     */
    void showReceiveSuccess(boolean hasItem) {
        radarLayout.setVisibility(View.GONE);
        connectNameText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        if (hasItem) {
            showDelayedHint(R.string.swof_hotspot_recevie_succ_hint);
        } else {
            hotspotStateText.setText(AppContext.appContext.getResources().getString(R.string.swof_hotspot_recevie_succ_hint));
        }
    }

    /**
     * When oreoOnly is set, only SSIDs starting with "AndroidShare_" are kept. Otherwise a
     * non-empty specificId keeps only the hotspot with that utdid. Both are read from the
     * getArguments().
     */
    boolean oreoOnly;
    String specificId = null;
    /**
     * The list is stored even when empty, but an empty list returns before any view is rebuilt, so
     * earlier pages stay on screen. Items skipped by the filter leave their page with fewer than
     * three views.
     */
    void setHotspotList(List<WifiApConfig> data) {
        this.hotspotList = data;
        if (data.isEmpty()) {
            return;
        }
        if (getActivity() == null) {
            new StringBuilder(" getActivity() == null ").append(AppContext.appContext);
            return;
        }
        List<View> list = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int count = data.size();
        final int ITEM_COUNT_PER_PAGE = 3;
        // Rounds up: 7 hotspots give (7 + 2) / 3 = 3 pages, holding indices 0–2, 3–5 and 6.
        int pages = (count + ITEM_COUNT_PER_PAGE - 1) / ITEM_COUNT_PER_PAGE;
        boolean autoClicked = false;
        for (int i = 0; i < pages; i++) {
            LinearLayout pageLayout = new LinearLayout(getActivity());
            pageLayout.setOrientation(LinearLayout.HORIZONTAL);
            list.add(pageLayout);
            int max = ITEM_COUNT_PER_PAGE * (i + 1);
            // Caps the last page at count; for page 2 of 7 items max is 9, so pageCount is 7.
            int pageCount = (max > count) ? count : max;
            for (int index = 0 + i * ITEM_COUNT_PER_PAGE; index < pageCount; index ++) {
                final WifiApConfig hotspot = data.get(index);
                // Same filter as HotspotListListener.onItems: Oreo-only mode keeps SSIDs starting
                // with "AndroidShare_", otherwise a non-empty specificId keeps only a matching
                // channelName.
                if (oreoOnly && !hotspot.ssidValue.startsWith("AndroidShare_")) {
                    continue;
                }
                if (!oreoOnly && !TextUtils.isEmpty(specificId)
                        && !specificId.equals(hotspot.channelName)) {
                    continue;
                }
                final View itemView = inflater.inflate(R.layout.swof_hotspot_receive_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.weight = 1;
                pageLayout.addView(itemView, params);
                bindHotspotItem(itemView, hotspot);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) return;
                        PermissionRequest.create(AppContext.appContext).
                                requestPermissions(new PermissionRequest.Callback() {
                                    @Override
                                    public void onGranted() {
                                        WaLog.Builder builder = new WaLog.Builder();
                                        builder.logType = "ck";
                                        builder.module = "link";
                                        builder.action = currentPath;
                                        builder.page = "scaning";
                                        builder.ckUrl = "cho";
                                        builder.send();
                                        if (hotspot.androidShare) {
                                            openScanQrCode();
                                        } else {
                                            connectToHotspot(hotspot, false, "0");
                                        }
                                    }

                                    @Override
                                    public void onDenied() {
                                        ToastUtils.showToast(AppContext.appContext,
                                                getResources().getString(R.string.swof_share_ap_get_permission_fail),
                                                Toast.LENGTH_SHORT);
                                    }
                                }, PermissionConstants.WIFI_PERMISSIONS);
                    }
                });
                // In filtered mode the first match is clicked right away, so joining starts
                // without user input; later pages are built but not clicked.
                if ((!TextUtils.isEmpty(specificId) || oreoOnly) && !autoClicked) {
                    autoClicked = true;
                    itemView.performClick();
                    break;
                }
            }
        }

        indicatorContainer.removeAllViews();
        // Dots are added only when there is more than one page, with the first one lit to match
        // setCurrentItem(0).
        if (pages > 1) {
            for (int i = 0; i < pages; i++) {
                DotView view = new DotView(getActivity());
                view.setShowEnable(i == 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        CommonUtils.dpToPx(6.0F),
                        CommonUtils.dpToPx(6.0F));
                params.gravity = Gravity.CENTER_VERTICAL;
                params.rightMargin = CommonUtils.dpToPx(6.0F);
                indicatorContainer.addView(view, params);
            }
        }

        // Same detach, set and reattach order as clearHotspotList, so the pager builds the new
        // pages starting at the first.
        itemPager.setAdapter(null);
        itemAdapter.setViews(list);
        itemPager.setAdapter(itemAdapter);
        itemPager.setCurrentItem(0);
        itemPager.invalidate();
    }

    private void openScanQrCode() {
        AppUtils.openQrScanner(this);
        StatEvents.logCk("share", "se", "scan_btn");
        StatLogger.logFuncInfil("2", "38", "1");
    }

    /**
     * Switches the screen to the connecting view, starts the "connectAp" and "ConnectWifi" timers,
     * asks TransferManager to connect, and arms timeoutRunnable. from is reported as the source:
     * "1" for a passed config or QR code, "0" for a tapped item.
     */
    public void connectToHotspot(WifiApConfig config, boolean connectBecauseQr, String from) {
        WaLog.Builder startLog = new WaLog.Builder();
        startLog.logType = "event";
        startLog.module = "link";
        startLog.action = "ling";
        WaLog.Builder withKlt = startLog.addParam("klt", ShareConfig.transferMode);
        withKlt.page = currentPath;
        withKlt.send();

        source = from;
        connectId = config.channelName;
        channel = config.channelName;

        scrollLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.VISIBLE);
        radarLayout.setVisibility(View.GONE);
        connectNameText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        // The loading animation waits for the first layout pass so the progress view has its size.
        // The listener removes itself so the animation starts only once; before API 16 the older
        // method name is needed.
        connectingLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            connectingLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            connectingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        progressView.startLoadingAnimation();
                    }
                });

        // A null config binds the user's own profile on the left, and the target hotspot is bound
        // on the right.
        bindHotspotItem((View) connectingLayout.findViewById(R.id.my_phone), null);
        bindHotspotItem(connectingLayout.findViewById(R.id.other_phone), config);
        if (connectBecauseQr) {
            showDelayedHint(R.string.swof_hotspot_connecting_hint);
        } else {
            hotspotStateText.setText(AppContext.appContext.getResources().getString(R.string.swof_hotspot_connecting_hint));
        }
        // Removing any earlier timeout first means only one timeout is pending per attempt.
        handler.removeCallbacks(timeoutRunnable);
        TransferManager.getInstance().pendingTarget = config.channelName;
        CommonUtils.recordStartTime("connectAp", System.currentTimeMillis());

        CommonUtils.recordStartTime("ConnectWifi", System.currentTimeMillis());
        StatLogger.logHotspotStart(from, config.channelName,
                AppUtils.getTransferStatusFlag(), StatCodes.versionCode(config.channelName));

        TransferManager.getInstance().connect(config);
        state = 3;
        // Cleared so that onResult for this attempt is not ignored because of an earlier timeout.
        timedOut = false;

        if (Build.BRAND.equalsIgnoreCase("DOOV")) {
            // DOOV devices get a longer connect timeout
            handler.postDelayed(timeoutRunnable, CONNECT_TIMEOUT_2);
        } else {
            handler.postDelayed(timeoutRunnable, CONNECT_TIMEOUT);
        }
    }

    /**
     * A null config uses the local user's avatar type, app identifier and name; a config uses its
     * sortIndex, channelName and nameValue. Without an avatar image it shows a round,
     * name-coloured background with the upper-cased first letter.
     */
    private void bindHotspotItem(View rootView, WifiApConfig config) {
        final RelativeLayout headIcon = (RelativeLayout) rootView.findViewById(R.id.head_icon);
        final TextView idText = (TextView) rootView.findViewById(R.id.show_text);
        TextView nameText = (TextView) rootView.findViewById(R.id.model_text);
        int avatarType;
        String key;
        String avatarName;
        if (null == config) {
            avatarType = TransferManager.getInstance().getUserInfo().avatarType;
            key = CommonUtils.getAppIdentifier();
            avatarName = TransferManager.getInstance().getUserInfo().avatarName;
        } else {
            avatarType = config.sortIndex;
            key = config.channelName;
            avatarName = config.nameValue;
        }
        Drawable avatarDrawable = AvatarInfo.loadAvatar(avatarType, key);
        Drawable background;
        if (null == avatarDrawable) {
            PaintDrawable drawable = new PaintDrawable(AvatarColors.getColorForName(avatarName,
                    AppContext.appContext));
            drawable.setCornerRadius(TypedValue.applyDimension(1, 100.0F,
                    getResources().getDisplayMetrics()));
            background = drawable;
        } else {
            background = avatarDrawable;
        }
        headIcon.setBackgroundDrawable(background);
        nameText.setText(avatarName);
        if (null == avatarDrawable) {
            idText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(avatarName)) {
                idText.setText(avatarName.substring(0, 1).toUpperCase());
            }
        } else {
            idText.setVisibility(View.GONE);
        }

        int textColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_white);
        idText.setTextColor(textColor);
        textColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray);
        nameText.setTextColor(textColor);
    }

    @Override
    public void onComplete(final boolean sucess, String errorMsg, Map<String, DeviceInfo> map) {
        if (getActivity() == null) {
            return;
        }
        // Success cancels the timeout and shows the success state; the fragment removes itself 1.5
        // s later in the runnable below.
        state = 6;
        handler.removeCallbacks(timeoutRunnable);
        progressView.setSuccess(true);
        hotspotStateText.setText(R.string.swof_transport_success);

        // Runs 1.5 s later so the success state stays visible first. The stat page is "re"
        // when sucess is true and "se" otherwise.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().beginTransaction().remove(HotspotReceiveFragment.this).commit();
                long time = CommonUtils.getElapsedTime("connectAp", System.currentTimeMillis());
                if (time > -1) {
                    double seconds = time / 1000.0d;
                    WaLog.Builder builder = new WaLog.Builder();
                    builder.logType = "view";
                    builder.module = "link";
                    builder.page = "l_ok";
                    builder.action = currentPath;
                    builder.time = String.valueOf(seconds);
                    builder.send();

                    DeviceInfo info = TransferManager.getInstance().connectedPeer;
                    String deviceName = info != null ? info.name : "null";
                    builder = new WaLog.Builder();
                    builder.logType = "event";
                    builder.module = "link";
                    builder.action = "link_ok";
                    builder.lid = deviceName;
                    builder.time = String.valueOf(seconds);
                    WaLog.Builder withKlt = builder.addParam("klt", ShareConfig.transferMode);
                    withKlt.page = sucess ? "re" : "se";
                    withKlt.send();
                }
            }
        }, 1500L);
    }

    @Override
    public void onResult(boolean success, int errorStatus, String msg) {
        handler.removeCallbacks(timeoutRunnable);
        // A result that arrives after timeoutRunnable has already shown the timeout hint is
        // dropped, so the failure is not shown twice.
        if (timedOut) {
            return;
        }
        TransferManager.getInstance().resume();
        updateListVisibility();

        // Each status picks a hint: 112, 1 or 102, 113, 114, 101 and 100 have their own strings,
        // and any other code uses the generic connect-failure hint.
        if (errorStatus == 112) {
            showDelayedHint(R.string.swof_hotspot_connect_fail_limit);
        } else if (errorStatus == 1 || errorStatus == 102) {
            showDelayedHint(R.string.swof_hotspot_connect_fail);
        } else if (errorStatus == 113) {

            showDelayedHint(R.string.swof_version_not_support_larger);
        } else if (errorStatus == 114) {

            showDelayedHint(R.string.swof_version_not_support_litter);
        } else if (errorStatus == 101) {
            showDelayedHint(R.string.swof_hotspot_connect_fail_timeout);
        } else if (errorStatus == 100) {
            showDelayedHint(R.string.swof_hotspot_connect_fail_refuse);
        } else {
            showDelayedHint(R.string.swof_hotspot_connect_fail);
        }
        state = 5;
        long time = CommonUtils.getElapsedTime("connectAp", System.currentTimeMillis());
        if (time > -1) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = "link";
            builder.action = "link_fail";
            WaLog.Builder withKlt = builder.addParam("klt", ShareConfig.transferMode);
            withKlt.error = String.valueOf(errorStatus);
            withKlt.time = String.valueOf(time / 1000.0d);
            withKlt.page = currentPath;
            withKlt.send();
        }
    }

    /**
     * After 200 ms the current text fades out over 500 ms while sliding left by its own left
     * offset, for example by 48 px when getLeft() is 48. TextSwitchEndAction then puts in the new
     * text. Every call schedules its own animation.
     */
    private void showDelayedHint(final int hintId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CharSequence charSequence = getResources().getString(hintId);
                AnimatorChain.of(hotspotStateText).animateProperty("alpha", new float[]{1.0F, 0.0F}).animateProperty("translationX", new float[]{0.0F, -hotspotStateText.getLeft()}).setDuration(500L).withEndAction(new TextSwitchEndAction(HotspotReceiveFragment.this, charSequence)).start();
            }
        }, 200L);
    }

    /**
     * True on Android 6+ while location services are off: scanning and joining need them.
     */
    boolean isLocationNeeded() {
        return Build.VERSION.SDK_INT >= 23 && !CommonUtils.isLocationEnabled();
    }

    /**
     * Turns state into the page name used in statistics. 0 and any value not listed give
     * "scaning".
     */
    public String getStateName() {
        switch (state) {
            case 1:
                return "f_ok";
            case 2:
                return "f_fail";
            case 3:
                return "wait";
            case 4:
                return "l_tout";
            case 5:
                return "l_fail";
            case 6:
                return "l_ok";
            default:
                return "scaning";
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes a dialog of type 4 only while this device's own access point is off.
        // TransferManager is resumed whenever the fragment stops.
        if (DialogHelper.isShowing && DialogHelper.getDialogType() == 4 &&
                !WifiApCompat.isWifiApEnabled(WifiHelper.getInstance().wifiManager)) {
            DialogHelper.dismissDialog();
        }
        TransferManager.getInstance().resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TransferManager manager = TransferManager.getInstance();
        // Stops the transport agent, if one exists, when the fragment is destroyed.
        if (manager.transportAgent != null) {
            manager.transportAgent.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the QR button is handled here; clicks from other views do nothing in this method.
        if (v.getId() == R.id.swof_connect_right_btn) {
            openScanQrCode();
        }
    }

    /**
     * Set by timeoutRunnable and cleared by connectToHotspot. While it is true, onResult does
     * nothing.
     */
    private boolean timedOut = false;
    /**
     * Runs 20 s or 60 s after connectToHotspot unless onComplete, onResult or onCode 101 removes
     * it first. It marks state 4, shows the list or retry view with the timeout hint, and logs two
     * failure events.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            state = 4;
            TransferManager.getInstance().resume();
            updateListVisibility();
            showDelayedHint(R.string.swof_hotspot_connect_fail_timeout);
            long time = CommonUtils.getElapsedTime("Connect", System.currentTimeMillis());
            if (time > -1) {
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "event";
                builder.module = "t_ling";
                builder.action = "t_lin_fail";
                builder.error = "115";
                WaLog.Builder withKlt = builder.addParam("klt", ShareConfig.transferMode);
                withKlt.time = CommonUtils.formatMillisToSeconds(time);
                withKlt.send();

                builder = new WaLog.Builder();
                builder.logType = "event";
                builder.module = "link";
                builder.action = "link_fail";
                withKlt = builder.addParam("klt", ShareConfig.transferMode);
                withKlt.error = "101";
                withKlt.time = String.valueOf(time / 1000.0f);
                withKlt.page = "se";
                withKlt.send();
            }
        }
    };

    @Override
    public void onClosed() {
        // Reports a "conn_ht" ok event with the time since the "ConnectWifi" start.
        long time = CommonUtils.getElapsedTime("ConnectWifi", System.currentTimeMillis());
        if (time > -1) {
            String s_time = CommonUtils.formatMillisToSeconds(time);
            String id = this.connectId;
            String hasFile = AppUtils.getTransferStatusFlag();
            String versionCode = StatCodes.versionCode(channel);
            StatEvent.Builder event = new StatEvent.Builder();
            event.type = "con_mgr";
            event.module = "conn_ht";
            event.action = "ok";
            event.addParam("c_id", id).addParam("has_f", hasFile).addParam("s_time", s_time).addParam("t_ch", versionCode).build();
            StatReceiver.getInstance();
        }
    }
    @Override
    public void onMessage(int errorType, String msg) {
        // Reports a "conn_ht" failure carrying msg as the error, timed from "ConnectWifi".
        long time = CommonUtils.getElapsedTime("ConnectWifi", System.currentTimeMillis());
        if (time > -1) {
            String f_time = CommonUtils.formatMillisToSeconds(time);
            String id = this.connectId;
            String hasFile = AppUtils.getTransferStatusFlag();
            String versionCode = StatCodes.versionCode(channel);
            StatEvent.Builder event = new StatEvent.Builder();
            event.type = "con_mgr";
            event.module = "conn_ht";
            event.action = "fail";
            event.addParam("c_id", id).addParam("has_f", hasFile).addParam("f_time", f_time).addParam("error", msg).addParam("t_ch", versionCode).build();
            StatReceiver.getInstance();
        }
    }

    @Override
    public void onCode(int code) {
        // Code 101 cancels the connect timeout and starts the "ConnectSocket" timer. onProgress
        // and onError with 101 measure against that timer for their socket ok and fail events.
        if (code == 101) {
            handler.removeCallbacks(timeoutRunnable);
            CommonUtils.recordStartTime("ConnectSocket", System.currentTimeMillis());
            String from = this.source;
            String id = this.connectId;
            String hasFile = AppUtils.getTransferStatusFlag();
            String versionCode = StatCodes.versionCode(channel);
            StatEvent.Builder event = new StatEvent.Builder();
            event.type = "con_mgr";
            event.module = "conn_sock";
            event.action = "start";
            event.addParam("source", from).addParam("c_id", id).addParam("has_f", hasFile).addParam("t_ch", versionCode).build();
            StatReceiver.getInstance();
        }
    }

    @Override
    public void onProgress(int code, int progress) {
        if (code == 101) {
            long time = CommonUtils.getElapsedTime("ConnectSocket", System.currentTimeMillis());
            if (time > -1) {
                String s_time = CommonUtils.formatMillisToSeconds(time);
                StatLogger.logSocketOk(s_time, connectId,
                        AppUtils.getTransferStatusFlag(),
                        TransferManager.getInstance().sessionId,
                        StatCodes.versionCode(channel));
            }
        }
    }

    @Override
    public void onError(int code, int errorType, int streamType, String msg) {
        if (code == 101) {
            long time = CommonUtils.getElapsedTime("ConnectSocket", System.currentTimeMillis());
            if (time > -1) {
                String f_time = CommonUtils.formatMillisToSeconds(time);
                String id = this.connectId;
                String hasFile = AppUtils.getTransferStatusFlag();
                String versionCode = StatCodes.versionCode(channel);
                StatEvent.Builder event = new StatEvent.Builder();
                event.type = "con_mgr";
                event.module = "conn_sock";
                event.action = "fail";
                event.addParam("c_id", id).addParam("has_f", hasFile).addParam("f_time", f_time).addParam("error", msg).addParam("t_ch", versionCode).build();
                StatReceiver.getInstance();
            }
        }
    }

    /**
     * Used as the module in HotspotListListener's view and find logs.
     */
    public static String getPageTag() {
        return "link";
    }
}
