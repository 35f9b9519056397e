/*
 * Runs the home screen: bottom tabs at indices 0 to 2 (history users, share center, me) are
 * fragments tagged "fragment_tab_N" that are shown and hidden in one container, and a fragment
 * tagged "session" for the connected peer is layered into a second container. onCreate first sets
 * up the stat, image and TransferManager singletons, then builds the views and registers the
 * receivers and listeners, then routes the launch intent through handleIntent. Work that cannot
 * run at once is parked in pendingExtras and run by processPendingExtras from onPostResume or from
 * a switch-tab broadcast. onDestroy tears down the shared transfer, peer and cache state, unless
 * onCreate marked this instance as a duplicate, in which case it only removes its own
 * registrations.
 */
package com.ai.vshare.home;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.VShareApplication;
import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.base.SingleFragmentActivity;
import com.ai.vshare.contract.OptionalMarker;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.function.clean.view.activity.CleanMasterActivity;
import com.ai.vshare.function.pc.activity.HttpShareActivity;
import com.ai.vshare.home.data.SessionFragment;
import com.ai.vshare.home.history.view.HistoryUserFragment;
import com.ai.vshare.home.me.CertEntryActivity;
import com.ai.vshare.home.me.MeFragment;
import com.ai.vshare.home.search.SearchActivity;
import com.ai.vshare.home.sharecenter.ShareCenterFragment;
import com.ai.vshare.home.sharecenter.local.SwofConnectActivity;
import com.ai.vshare.home.sharecenter.local.listener.DefaultTransferListener;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ActivityResultRouter;
import com.ai.vshare.imageloader.ImageLoader;
import com.ai.vshare.peer.PeerDispatcher;
import com.ai.vshare.peer.PeerListManager;
import com.ai.vshare.peer.callback.RefreshListener;
import com.ai.vshare.qr.activity.CaptureActivity;
import com.ai.vshare.qr.encode.ShareLinkCodec;
import com.ai.vshare.receiver.LocaleChangeReceiver;
import com.ai.vshare.service.UnreadMessageNotificationService;
import com.ai.vshare.listener.NoOpListener;
import com.ai.vshare.d.model.TransferTask;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.ConnectEntry;
import com.ai.vshare.util.InputMethodLeakCallbacks;
import com.ai.vshare.util.SharePrefs;
import com.ai.vshare.util.StorageUtils;
import com.ai.vshare.widget.IconTextView;
import com.ai.vshare.widget.SingleSourceTitleBar;
import com.ai.vshare.widget.SlidingTabLayout;
import com.share.aio.R;
import com.dorrorex.ShareConfig;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.cache.BitmapCache;
import com.dorrorex.callback.Readiness;
import com.dorrorex.config.TransferManager;
import com.dorrorex.connect.ConnectHelper;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.image.ImageFallback;
import com.dorrorex.image.ImageRequest;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.event.EventDispatcher;
import com.dorrorex.filesource.FileSourceManager;
import com.dorrorex.filesource.StopWatchingRunnable;
import com.dorrorex.filesource.ShareMonitorWrapper;
import com.dorrorex.stat.StatConfig;
import com.dorrorex.stat.StatEvents;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.thumb.ThumbnailCache;
import com.dorrorex.transport.BluetoothApkShare;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StoragePaths;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ToastUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Acts as a PeerListManager list listener (onListChanged sets the friend badge) and as a
 * RefreshListener (onRefresh clears the me badge). Both registrations are made in onCreate and
 * removed in onDestroy.
 */
public class HomeActivity extends SingleFragmentActivity implements PeerListManager.ListListener, RefreshListener,
        OptionalMarker {

    /**
     * handleIntent compares these mutable statics with the incoming intent action. tabIndexKey
     * names the int extra that holds the tab to select.
     */
    public static String switchTabAction = "switch_tab";
    public static String openSessionAction = "open_session";
    public static String tabIndexKey = "tab_index";
    /**
     * Child order in this layout is the tab index, so index 1 is also the connect icon that
     * connectionListener swaps.
     */
    LinearLayout bottomTabLayout;
    private IconTextView friendTab;
    private IconTextView meTab;
    ImageView connectTabIcon;
    public SingleSourceTitleBar titleBar;
    /**
     * Child count of bottomTabLayout, set in initTabs. It bounds every loop over tab indices and
     * tags.
     */
    private int tabCount;
    private SlidingTabLayout pagerTab;
    private TextView titleText;
    private ImageView disconnectButton;
    private ImageView inviteButton;
    private View scanQrView;
    /**
     * Readiness view of the session fragment or of the current tab. onBackPressed uses it to
     * decide whether a back press is consumed. It is refreshed by addSessionFragment and
     * updateCurrentFragmentRef.
     */
    private Readiness sessionFragment;
    /**
     * Cached share-center fragment for tab 1. It is recovered from the fragment manager when the
     * manager already holds it, so a recreated activity does not build a second one.
     */
    private ShareCenterFragment shareCenterFragment;
    private LocaleChangeReceiver localeChangeReceiver;
    /**
     * Tab fragment last selected or shown. getCurrentPageName falls back to "a_h" while it is
     * null.
     */
    private BaseFragment currentFragment;
    /**
     * Time of the last back press that showed the exit toast. The double-press check in
     * onBackPressed compares against it.
     */
    private long lastBackPressTime = 0L;
    private String deviceName = "";
    /**
     * Deferred actions keyed by "action_switch_tab", "action_remove_session" or
     * "action_share_external". A ConcurrentHashMap is used, so processPendingExtras can remove
     * through its key iterator, and handlers can also remove keys directly during that loop
     * without a ConcurrentModificationException.
     */
    public Map<String, Bundle> pendingExtras = new ConcurrentHashMap<>();
    /**
     * True when onCreate found this instance brought to front as a duplicate. onDestroy then skips
     * the shared teardown.
     */
    public boolean finishing2 = false;

    /**
     * Local broadcasts from elsewhere in the app. A switch-tab broadcast is stored and handled at
     * once. A remove-session broadcast is only stored and takes effect at the next
     * processPendingExtras pass. A finish broadcast closes the activity.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("action_switch_tab".equals(intent.getAction())) {
                HomeActivity.this.pendingExtras.put("action_switch_tab", intent.getExtras());
                HomeActivity.this.processPendingExtras();
            } else if ("action_remove_session".equals(intent.getAction())) {
                // ConcurrentHashMap does not accept null values, so an empty Bundle is stored when
                // the broadcast has no extras.
                HomeActivity.this.pendingExtras.put("action_remove_session", intent.getExtras() == null ? new Bundle() : intent.getExtras());
            } else if ("action_finish".equals(intent.getAction())) {
                HomeActivity.this.finish();
            }
        }
    };
    /**
     * Reacts to connect and disconnect. A disconnect also restores the bottom bar and drops any
     * pending switch-tab entry, so share-file mode is not re-entered on the next resume. Both
     * outcomes refresh the scan and disconnect buttons.
     */
    private DefaultTransferListener connectionListener = new DefaultTransferListener() {
        @Override
        public final void onResult(boolean connect) {
            HomeActivity activity = HomeActivity.this;
            if (connect) {
                activity.connectTabIcon.setImageResource(R.drawable.ic_share_tab_connected);
            } else {
                activity.connectTabIcon.setImageResource(R.drawable.ic_share_tab);
                activity.bottomTabLayout.setVisibility(View.VISIBLE);
                activity.pendingExtras.remove("action_switch_tab");
            }
            activity.updateConnectionViews();
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // finish() does not end onCreate, so the setup below still runs for this instance. The
        // finishing2 branch of onDestroy undoes the registrations it makes.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finishing2 = true;
            finish();
        }
        String newInstall = SharePrefs.getString("newInstall");
        boolean debugFlag;
        if (!newInstall.equals("") && "1.0.0.0".compareToIgnoreCase(newInstall) <= 0) {
            debugFlag = false;
        } else {
            SharePrefs.putString("newInstall", "1.0.0.0");
            debugFlag = true;
        }

        // Copies the builder into a StatConfig after validation. A blank tag gets the default, and
        // a blank source or category throws; the empty catch swallows that, so creation continues
        // either way.
        try {
            StatReceiver.getInstance();
            StatConfig.Builder builder = new StatConfig.Builder();
            builder.source = "AllInOne Share";
            builder.tag = "https://applog.example/";
            builder.page = "invalid";
            builder.category = "debug";
            builder.enabled = debugFlag;
            builder.result = "invalid";
            builder.event = "invalid";
            builder.info = new NoOpListener();
            StatConfig config = new StatConfig();
            if (TextUtils.isEmpty(builder.tag)) {
                builder.tag = "https://applog.example/";
            }
            if (TextUtils.isEmpty(builder.source)) {
                throw new IllegalArgumentException("The host app name need be config");
            }
            if (TextUtils.isEmpty(builder.category)) {
                throw new IllegalArgumentException("The channelCode can not be null");
            }
            config.source = builder.source;
            config.tag = builder.tag;
            config.info = builder.info;
            config.page = builder.page;
            config.event = builder.event;
            config.result = builder.result;
            config.language = builder.language;
            config.country = builder.country;
            config.userId = builder.userId;
            config.deviceId = builder.deviceId;
            config.buildSeq = builder.buildSeq;
            config.category = builder.category;
            config.subChannel = builder.subChannel;
            config.enabled = builder.enabled;
            config.sessionId = builder.sessionId;
        } catch (Exception e) {
        }
        ImageLoader.ImageLoaderHolder.getInstance();
        ImageLoader.initLoader(VShareApplication.getContext());
        ImageRequest imageRequest = new ImageRequest();
        imageRequest.type = getResources().getColor(R.color.white_color);
        imageRequest.count = getResources().getColor(R.color.theme_purple);
        imageRequest.url = deviceName;
        imageRequest.suffix = "invalid".toUpperCase(Locale.ENGLISH);
        // Later code treats this as the tab-order map. Because it is non-null and non-empty here,
        // it is kept unchanged rather than rebuilt.
        HashMap<Integer, Integer> extras = new HashMap<>();
        extras.put(0, 0);
        extras.put(1, 1);
        extras.put(2, 4);
        extras.put(3, 3);
        extras.put(4, 5);
        extras.put(5, 2);
        extras.put(6, 8);
        extras.put(7, 9);
        extras.put(8, 6);
        imageRequest.extras = extras;
        imageRequest.subtitle = getString(R.string.app_name);
        imageRequest.setter = ImageLoader.ImageLoaderHolder.getInstance();
        imageRequest.fallback = new ImageFallback() {
        };
        imageRequest.label = "AllInOne Share";
        imageRequest.enabled = true;
        imageRequest.prefix = "";
        imageRequest.cached = false;
        imageRequest.index = 0;
        Context context = VShareApplication.getContext();
        // Throws off the main thread. onCreate runs on the main thread, so the check passes here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("Swof config must in main thread");
        }
        AppContext.appContext = context.getApplicationContext().getApplicationContext();
        int type = imageRequest.type;
        if (type != 0) {
            imageRequest.type = type;
        }
        int count = imageRequest.count;
        if (count != 0) {
            imageRequest.count = count;
        }
        // Chooses the receive folder. The saved "fileReceivePath" is used when it is non-blank and
        // its volume reports MEDIA_MOUNTED. Otherwise ShareConfig.shareDir is used when primary
        // external storage is mounted. Otherwise a fixed folder is placed under the first mounted
        // path, or under /sdcard when nothing is mounted or any lookup throws.
        if (TextUtils.isEmpty(imageRequest.title)) {
            try {
                String p = SettingsPrefs.getString("fileReceivePath");
                if (!StringUtils.isBlank(p) && Environment.MEDIA_MOUNTED.equals(StoragePaths.queryVolumeState(p))) {
                    imageRequest.title = p;
                } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    String key = ShareConfig.shareDir;
                    imageRequest.title = key;
                } else {
                    StoragePaths storage2 = StoragePaths.getInstance();
                    if (storage2.mountedPaths.size() > 0) {
                        imageRequest.title = ((String) storage2.mountedPaths.get(0)) + "/AllInOneShare";
                    } else {
                        imageRequest.title = "/sdcard/AllInOneShare";
                    }
                }
            } catch (Exception e2) {
                imageRequest.title = "/sdcard/AllInOneShare";
            }
        }
        // Default order, used only when no map was supplied. With an empty url the keys run 0..5
        // mapping to 1, 2, 5, 3, 4, 6; a non-empty url adds 0→0 first and shifts the rest up by
        // one key.
        HashMap<Integer, Integer> extras2 = imageRequest.extras;
        if (extras2 == null) {
            imageRequest.extras = new HashMap<>();
            int page = 0;
            if (!TextUtils.isEmpty(imageRequest.url)) {
                imageRequest.extras.put(0, 0);
                page = 0 + 1;
            }
            imageRequest.extras.put(page, 1);
            int page2 = page + 1;
            imageRequest.extras.put(page2, 2);
            int page3 = page2 + 1;
            imageRequest.extras.put(page3, 5);
            int page4 = page3 + 1;
            imageRequest.extras.put(page4, 3);
            imageRequest.extras.put(page4 + 1, 4);
            imageRequest.extras.put(page4 + 2, 6);
        } else if (extras2.size() == 0) {
            throw new IllegalArgumentException("The tab order map cannot empty");
        } else {
            imageRequest.extras = extras2;
        }
        // These checks are outside any try, so a failing one ends onCreate with an
        // IllegalArgumentException before super.onCreate runs.
        if (TextUtils.isEmpty(imageRequest.label)) {
            throw new IllegalArgumentException("The host app name need be config");
        }
        if (imageRequest.setter == null) {
            throw new IllegalArgumentException("The host app must config imageloader");
        }
        if (TextUtils.isEmpty(imageRequest.unit)) {
            throw new IllegalArgumentException("The channelCode can not be null");
        }
        // The configured request and the application context are handed to the TransferManager
        // singleton before super.onCreate, so the base activity setup already finds a configured
        // manager.
        TransferManager tm = TransferManager.getInstance();
        Context appContext = context.getApplicationContext();
        String curName = imageRequest.label;
        tm.config = imageRequest;
        tm.context = appContext;
        CommonUtils.setCurrentKey(curName);
        TransferManager.getInstance().getUserInfo();
        AppContext.appContext = getApplicationContext();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PeerDispatcher.addRefreshListener(this);
        TransferManager.getInstance().init();
        BluetoothApkShare.copyApkInBackground(getApplicationInfo().sourceDir, false);
        titleText = (TextView) findViewById(R.id.text_top_title);
        titleText.setText(getResources().getString(R.string.colorful_title_share_tab));
        // titleText must be found first, because initTabs ends with updateTabSelection(1), which
        // toggles titleText and pagerTab.
        initTabs();
        inviteButton = (ImageView) findViewById(R.id.swof_invite_btn);
        inviteButton.setOnClickListener(this);
        titleBar = (SingleSourceTitleBar) findViewById(R.id.home_title_bar);
        titleBar.setBackgroundColor(TransferManager.getInstance().getPort());
        titleBar.setEnable(true);
        disconnectButton = (ImageView) findViewById(R.id.swof_disconect_btn);
        disconnectButton.setOnClickListener(this);
        scanQrView = findViewById(R.id.scan_qr);
        scanQrView.setOnClickListener(this);
        findViewById(R.id.swof_search_btn).setOnClickListener(this);
        friendTab = (IconTextView) findViewById(R.id.tab_friend);
        meTab = (IconTextView) findViewById(R.id.tab_me);
        // The me tab shows its dot until both "new point" flags are set; see hasNewPointBadge.
        meTab.setShowIndicator(hasNewPointBadge());
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("action_switch_tab");
        actionFilter.addAction("action_remove_session");
        actionFilter.addAction("action_finish");
        // Paired with unregisterReceiver in both branches of onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, actionFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.intent.action.LOCALE_CHANGED");
        this.localeChangeReceiver = new LocaleChangeReceiver();
        // A failing registration is ignored so the screen still opens. onDestroy guards its
        // unregister the same way.
        try {
            registerReceiver(this.localeChangeReceiver, intentFilter2);
        } catch (Exception e3) {
        }
        // Registers first and then refreshes, so the refresh result can reach onListChanged.
        PeerListManager.getInstance().addListener(this);
        PeerListManager.getInstance().refresh(false);
        // With newIntent false, the SEND branches do not switch tabs, because tab 1 is already the
        // initial content from getContentFragment.
        handleIntent(getIntent(), false);
        // On first launch, the launch action and extras are forwarded to CertEntryActivity.
        // showDefaultFragment returns early in this state, and onNewIntent calls it again once an
        // intent arrives whose "entry_from" is CertEntryActivity's simple name.
        if (isFirstLaunch()) {
            if (getIntent() != null) {
                Intent intent = new Intent();
                intent.setAction(getIntent().getAction());
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                intent.setClass(this, CertEntryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else {
                startActivity(new Intent(this, CertEntryActivity.class));
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        }
        // Sets the initial button state before the listener is added; later changes come through
        // connectionListener.
        updateConnectionViews();
        TransferManager.getInstance().addListener(this.connectionListener);
    }

    /**
     * INVISIBLE rather than GONE keeps the slot in the title bar, so the two buttons swap without
     * moving other views.
     */
    final void updateConnectionViews() {
        if (TransferManager.getInstance().connected) {
            this.scanQrView.setVisibility(View.INVISIBLE);
            this.disconnectButton.setVisibility(View.VISIBLE);
            return;
        }
        this.scanQrView.setVisibility(View.VISIBLE);
        this.disconnectButton.setVisibility(View.INVISIBLE);
    }


    /**
     * True while either flag is unset. For example, with connect_pc set and clean_master unset it
     * returns true; only when both are set does it return false and the badge can clear.
     */
    private static boolean hasNewPointBadge() {
        return !SharePrefs.getBoolean("connect_pc_new_point")
                || !SharePrefs.getBoolean("clean_master_new_point");
    }

    /**
     * A missing or empty "firstIn" value counts as first launch.
     */
    private static boolean isFirstLaunch() {
        return TextUtils.isEmpty(SharePrefs.getString("firstIn"));
    }

    /**
     * Every finish, including the duplicate-instance finish in onCreate, uses the home exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.home_in, R.anim.home_out);
    }

    /**
     * Routes an intent by action: open a session, switch to a tab, receive one or many shared
     * files, or log a normal entry. newIntent is true only from onNewIntent, and only then do the
     * SEND branches switch to tab 1 themselves.
     */
    private void handleIntent(Intent intent, boolean newIntent) {
        if (intent != null) {
            if (openSessionAction.equals(intent.getAction())) {
                // Drops a pending remove-session, so the session opened here is not removed by the
                // next processPendingExtras pass.
                if (this.pendingExtras.containsKey("action_remove_session")) {
                    this.pendingExtras.remove("action_remove_session");
                }
                // In share-file mode, the connected peer's session is reopened and the mode ends.
                // The intent's own peer and extras are ignored.
                if (this.pendingExtras.containsKey("action_switch_tab")) {
                    handleSwitchTabPending("action_switch_tab", 1);
                    return;
                }
                Bundle extras = intent.getExtras();
                // The peer comes from "connect_bean" and falls back to the connected peer.
                // showSession does nothing when both are null.
                DeviceInfo serializable = (DeviceInfo) extras.getSerializable("connect_bean");
                if (serializable == null) {
                    serializable = TransferManager.getInstance().connectedPeer;
                }
                showSession(false, extras, serializable);
            } else if (switchTabAction.equals(intent.getAction())) {
                // -1 is the default for a missing extra. Any negative index leaves the current
                // tab; a valid one removes the session with a slide and selects that tab.
                int extra = intent.getIntExtra(tabIndexKey, -1);
                if (extra >= 0) {
                    showShareTab(true, true);
                    selectTab(extra);
                }
                // For the NFC entry, the logged action is "uk" when not connected, "tr" when any
                // receive task or else any send task has state 2, and "lk" otherwise. Receive
                // tasks are checked first, and the send loop runs only when none matched.
                if ("sys_nfc".equals(intent.getStringExtra("wa_action"))) {
                    String page = "uk";
                    if (TransferManager.getInstance().connected) {
                        Iterator<ProgressBean> it = TransferManager3.getInstance().receiveTasks.values().iterator();
                        boolean transfering = false;
                        boolean seleted = false;
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            } else if (it.next().state == 2) {
                                seleted = true;
                                break;
                            }
                        }
                        if (!seleted) {
                            Iterator<ProgressBean> it2 = TransferManager3.getInstance().sendTasks.values().iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    break;
                                } else if (it2.next().state == 2) {
                                    transfering = true;
                                    break;
                                }
                            }
                            page = transfering ? "tr" : "lk";
                        } else {
                            page = "tr";
                        }
                    }
                    WaLog.Builder action = new WaLog.Builder();
                    action.logType = "ck";
                    action.module = "sys_nfc";
                    action.action = page;
                    action.send();
                }
                UnreadMessageNotificationService.stopNotification(this);

            } else if ("android.intent.action.SEND".equals(intent.getAction())) {
                // Sharing from other apps is refused with a toast while a PC connection is active.
                if (TransferManager.getInstance().isPcConnected()) {
                    AppUtils.showToast(AppContext.appContext, AppContext.appContext.getResources().getString(R.string.to_pc_notsupport));
                    return;
                }
                // A single stream is queued only when it resolves to a path of an existing file.
                // The selection is reset before the file is added, and a pending
                // "action_share_external" is left for processPendingExtras to start sending if
                // connected.
                Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                String pathFromUri = StorageUtils.getPathFromUri(this, uri);
                if (pathFromUri != null && new File(pathFromUri).exists()) {
                    TransferManager3.getInstance().resetState();
                    TransferManager3.getInstance().addFile(pathFromUri);
                    this.pendingExtras.put("action_share_external", new Bundle());
                    reportEnter(1, "share");
                    if (newIntent) {
                        onTabSelected(1);
                    }
                }

            } else if ("android.intent.action.SEND_MULTIPLE".equals(intent.getAction())) {
                if (TransferManager.getInstance().isPcConnected()) {
                    AppUtils.showToast(AppContext.appContext, AppContext.appContext.getResources().getString(R.string.to_pc_notsupport));
                    return;
                }
                // A missing stream list ends handling without a reset. Otherwise every URI's
                // resolved path is added, and the entry is logged with the list size as the count.
                List<Uri> fileList = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if (fileList == null) {
                    return;
                }
                TransferManager3.getInstance().resetState();
                for (Uri uri2 : fileList) {
                    String pathFromUri2 = StorageUtils.getPathFromUri(this, uri2);
                    TransferManager3.getInstance().addFile(pathFromUri2);
                }
                this.pendingExtras.put("action_share_external", new Bundle());
                reportEnter(fileList.size(), "share");
                if (newIntent) {
                    onTabSelected(1);
                }
            } else {
                // Any other action, including a plain launcher start, is logged as a normal entry
                // with a count of 0.
                reportEnter(0, "nor");
            }
        }
    }

    /**
     * Sends one "enter" event for the current page, carrying the entry type and file count.
     */
    private void reportEnter(int fileCount, String from) {
        WaLog.Builder error = new WaLog.Builder();
        error.logType = "event";
        error.module = "v";
        error.page = getCurrentPageName();
        error.action = "enter";
        error.addParam("entype", from).setCount(fileCount).send();
    }

    /**
     * Every bottom child uses this activity as its click listener, and onClick dispatches by view
     * id. Tab 1 is marked selected before any fragment exists.
     */
    private void initTabs() {
        this.pagerTab = (SlidingTabLayout) findViewById(R.id.pager_tab);
        this.bottomTabLayout = (LinearLayout) findViewById(R.id.home_bottom_tab);
        this.tabCount = this.bottomTabLayout.getChildCount();
        for (int i = 0; i < this.tabCount; i++) {
            this.bottomTabLayout.getChildAt(i).setOnClickListener(this);
        }
        this.connectTabIcon = (ImageView) this.bottomTabLayout.getChildAt(1);
        updateTabSelection(1);
    }

    @Override
    public final BaseFragment getContentFragment() {
        CommonUtils.recordStartTime(getTabStartTimeKey(1), System.currentTimeMillis());
        this.currentFragment = (BaseFragment) getTabFragment(1);
        updateCurrentFragmentRef();
        return this.currentFragment;
    }

    @Override
    public final void showDefaultFragment() {
        if (isFirstLaunch()) {
            return;
        }
        PermissionRequest.create(this).requestPermissions(new PermissionRequest.Callback() {
            @Override
            public final void onDenied() {
                HomeActivity.super.showDefaultFragment();
                ToastUtils.showToast(HomeActivity.this, R.string.toast_warning_no_sd_permission, 0);
            }

            @Override
            public final void onGranted() {
                // 0 is PackageManager.PERMISSION_GRANTED. The file scan starts only when read
                // access was actually given.
                if (ActivityCompat.checkSelfPermission(HomeActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                    FileScanner.getInstance();
                    FileScanner.scan(new int[]{1, 2, 3, 4});
                    FileScanner.getInstance();
                    FileScanner.start();
                }
                HomeActivity.super.showDefaultFragment();
                if (PermissionRequest.checkSelfPermission(HomeActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
                    long warning = SharePrefs.getLong("keyStorageWarningTime");
                    long now = System.currentTimeMillis();
                    // Offer the storage warning at most once a week
                    if (now - warning >= 604800000L) {
                        long now2 = System.currentTimeMillis();
                        // The timestamp is written before the space lookup, so the week-long wait
                        // restarts even when no dialog appears because the lookup returned null.
                        // For example, a stamp 3 days old means no check; one 8 days old means a
                        // new stamp and a possible dialog.
                        SharedPreferences.Editor edit = VShareApplication.getContext().getSharedPreferences("share_setting", 0).edit();
                        edit.putLong("keyStorageWarningTime", now2);
                        edit.apply();
                        final long[] storage = com.dorrorex.util.StorageUtils.getStorageSpaceInfo();
                        if (storage != null) {
                            DialogHelper.showDialog(20, HomeActivity.this, new DialogHelper.Adapter() {
                                @Override
                                public final void onViewCreated(View view) {
                                    super.onViewCreated(view);
                                    TextView textView = (TextView) view.findViewById(R.id.text_subtitle);
                                    // Appends, in parentheses, the first formatted size followed
                                    // by the storage_in_total string filled with the second size.
                                    textView.setText(textView.getText().toString() + " (" + FileUtils.formatSize(storage[0]) + HomeActivity.this.getResources().getString(R.string.storage_in_total, new Object[]{FileUtils.formatSize(storage[1])}) + ")");
                                }

                                @Override
                                public final boolean shouldConfirm() {
                                    // Confirming opens the cleaner screen and reports the entry
                                    // before the default confirm result is returned.
                                    HomeActivity.this.startActivity(new Intent(HomeActivity.this, CleanMasterActivity.class));
                                    StatsReporter.reportEntry("0");
                                    return super.shouldConfirm();
                                }
                            });
                        }
                    }
                }
            }
        }, PermissionConstants.STORAGE_PERMISSIONS);
    }

    @Override
    public final String getFragmentTag() {
        return tabFragmentTag(1);
    }

    @Override
    public final String getPageId() {
        return getCurrentPageName();
    }

    /**
     * Tabs map to indices 0–2. The other buttons start QR scanning, search, invite, or the
     * disconnect dialog. Unknown ids do nothing beyond the base handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tab_connect:
                onTabSelected(1);
                return;
            case R.id.tab_friend:
                onTabSelected(0);
                return;
            case R.id.tab_me:
                onTabSelected(2);
                return;
            case R.id.scan_qr:
                // Scanning starts only after camera permission is granted, and its result comes
                // back as request code 123 in onActivityResult. The click is logged right away,
                // whatever the permission outcome.
                PermissionRequest.create(this).requestPermissions(new PermissionRequest.Callback() {
                    @Override
                    public final void onGranted() {
                        Intent scanQrIntent = new Intent(HomeActivity.this, CaptureActivity.class);
                        HomeActivity.this.startActivityForResult(scanQrIntent, 123);
                    }

                    @Override
                    public final void onDenied() {
                        ToastUtils.showToast(HomeActivity.this, R.string.toast_warning_no_camera_permission, 0);
                    }
                }, PermissionConstants.CAMERA_PERMISSIONS);
                WaLog.Builder action = new WaLog.Builder();
                action.logType = "ck";
                action.module = "v";
                action.page = getCurrentPageName();
                action.ckUrl = "qscan";
                action.send();
                return;
            case R.id.swof_search_btn:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                // The search screen gets the current fragment's column count, or 6 when no
                // fragment is current.
                searchIntent.putExtra("key_file_type", this.currentFragment != null ? this.currentFragment.getColumnCount() : 6);
                startActivity(searchIntent);
                StatEvents.logCk("v", getCurrentPageName(), "search");
                return;
            case R.id.swof_invite_btn:
                ShareActivity.start(this, "0");
                WaLog.Builder action2 = new WaLog.Builder();
                action2.logType = "ck";
                action2.module = "v";
                action2.page = getCurrentPageName();
                action2.ckUrl = "share_btn";
                action2.send();
                return;
            case R.id.swof_disconect_btn:
                showExitDialog(true);
                return;
            default:
                return;
        }
    }

    /**
     * Tab 1 sets no title because updateTabSelection hides titleText and shows the sliding tabs
     * for that index.
     */
    private void onTabSelected(int index) {
        reportTabClick(index);
        selectTab(index);
        switch (index) {
            case 0:
                this.titleText.setText(getResources().getString(R.string.swof_tab_name_friends));
                updateFriendsTab();
                return;
            case 1:
                return;
            case 2:
                this.titleText.setText(getResources().getString(R.string.home_tab_name_me));
                return;
            default:
                return;
        }
    }

    /**
     * With any known device, listeners are re-notified and the friend dot is shown; otherwise the
     * dot is hidden.
     */
    private void updateFriendsTab() {
        if (PeerListManager.getInstance().devicesByName.size() > 0) {
            PeerListManager.getInstance().notifyListeners();
            setFriendBadge(true);
            return;
        }
        setFriendBadge(false);
    }

    private void setFriendBadge(boolean show) {
        this.friendTab.setShowIndicator(show);
    }

    /**
     * Shows one tab and hides the others by tag in a single transaction. currentFragment is
     * updated right after commit, even though the commit itself runs later.
     */
    private void selectTab(int index) {
        updateTabSelection(index);
        Fragment f = getTabFragment(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adds the fragment only if it exists, is not added, and no fragment already holds its
        // tag. Otherwise a hidden fragment is shown.
        if (!(f == null || f.isAdded() || getSupportFragmentManager().findFragmentByTag(tabFragmentTag(index)) != null)) {
            transaction.add(R.id.fragment_container, f, tabFragmentTag(index));
        } else if (!(f == null || !f.isHidden())) {
            transaction.show(f);
        }
        // Records the start time for the page-duration key of this tab each time it is shown.
        CommonUtils.recordStartTime(getTabStartTimeKey(index), System.currentTimeMillis());
        for (int i = 0; i < this.tabCount; i++) {
            if (i != index) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabFragmentTag(i));
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commit();
        this.currentFragment = (BaseFragment) f;
        updateCurrentFragmentRef();
    }

    /**
     * Logs a click on the tab with its event name, attributed to the page that was current before
     * switching.
     */
    private void reportTabClick(int position) {
        WaLog.Builder action = new WaLog.Builder();
        action.logType = "ck";
        action.module = "v";
        action.page = getCurrentPageName();
        action.ckUrl = getTabEventName(position);
        action.send();
    }


    /**
     * Prefers the fragment manager's copy, so fragments restored after recreation are reused. Tab
     * 1 is cached in shareCenterFragment, tabs 0 and 2 are built fresh, and an unknown index
     * yields null.
     */
    private Fragment getTabFragment(int index) {
        Fragment f;
        String tag = tabFragmentTag(index);
        Fragment f2 = getSupportFragmentManager().findFragmentByTag(tag);
        if (f2 != null) {
            if (index == 1 && (f2 instanceof ShareCenterFragment)) {
                this.shareCenterFragment = (ShareCenterFragment) f2;
            }
            return f2;
        }
        switch (index) {
            case 0:
                f = HistoryUserFragment.newInstance();
                break;
            case 1:
                if (this.shareCenterFragment == null) {
                    this.shareCenterFragment = new ShareCenterFragment();
                    this.shareCenterFragment.setTabLayout(this.pagerTab);
                }
                f = this.shareCenterFragment;
                break;
            case 2:
                f = MeFragment.newInstance();
                break;
            default:
                f = null;
                break;
        }
        return f;
    }

    @Override
    public void onBackPressed() {
        if (DialogHelper.isShowing) {
            DialogHelper.dismissDialog();
        } else if (this.sessionFragment != null && this.sessionFragment.isReady()) {
        } else {
            if (this.pendingExtras.containsKey("action_switch_tab")) {
                TransferManager3.getInstance().resetState();
                handleSwitchTabPending("action_switch_tab", 0);
            } else if (this.sessionFragment != null || ((SessionFragment) getSupportFragmentManager().findFragmentByTag("session")) == null || !((SessionFragment) getSupportFragmentManager().findFragmentByTag("session")).isReady()) {
                if (TransferManager.getInstance().connected) {
                    showExitDialog(false);
                } else if (TransferManager.getInstance().isReady()) {
                    long currentTime = System.currentTimeMillis();
                    // Two presses within 2000 ms close the screen. For example, a press at 10000
                    // shows the toast, a press at 11500 exits, and a press at 12500 would show the
                    // toast again.
                    if (currentTime - this.lastBackPressTime > 2000) {
                        ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.swof_click_twice_exit), 0);
                        this.lastBackPressTime = currentTime;
                        return;
                    }
                    super.onBackPressed();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Click-event names for tabs 0, 1 and any other index.
     */
    private static String getTabEventName(int position) {
        if (position == 0) {
            return "t_y";
        }
        if (position == 1) {
            return "t_h";
        }
        return "t_m";
    }

    /**
     * Preference keys under which the start time of each tab's page duration is stored.
     */
    private static String getTabStartTimeKey(int position) {
        if (position == 0) {
            return "fraHisStartTime";
        }
        if (position == 1) {
            return "fraHoStartTime";
        }
        return "fraMeStartTime";
    }

    /**
     * For example, 1 gives "fragment_tab_1". Every add and lookup of tab fragments uses this tag.
     */
    private static String tabFragmentTag(int position) {
        return "fragment_tab_".concat(String.valueOf(position));
    }

    /**
     * Marks only the chosen child as selected. Tab 1 shows the sliding tab strip in place of the
     * plain title.
     */
    private void updateTabSelection(int index) {
        int i = 0;
        while (i < this.tabCount) {
            View view = this.bottomTabLayout.getChildAt(i);
            if (i == index) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            i++;
        }
        if (index == 1) {
            this.pagerTab.setVisibility(View.VISIBLE);
            this.titleText.setVisibility(View.GONE);

        } else {
            this.pagerTab.setVisibility(View.GONE);
            this.titleText.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public final String getCategory() {
        return "v";
    }


    /**
     * onlyClose is true for the disconnect button, which only closes the connection. From a back
     * press it also closes the screen when the manager is not ready. The confirm is always logged
     * and returns true.
     */
    private void showExitDialog(final boolean onlyClose) {
        DialogHelper.showDialog(0, this, new DialogHelper.Callback() {
            @Override
            public final boolean shouldConfirm() {
                if (onlyClose) {
                    AppUtils.closeCurrentConnection();
                } else {
                    AppUtils.closeCurrentConnection();
                    if (!TransferManager.getInstance().isReady()) {
                        HomeActivity.super.onBackPressed();
                    }
                }
                WaLog.Builder page = new WaLog.Builder();
                page.logType = "ck";
                page.module = "v";
                page.page = HomeActivity.this.getCurrentPageName();
                page.action = "lk";
                page.ckUrl = "uk";
                page.send();
                return true;
            }

            @Override
            public final void onViewCreated(View view) {
            }

            @Override
            public final void onConfirm() {
                DialogHelper.dismissDialog();
            }
        });
    }

    @Override
    public final void onEnterBackground(boolean intentUp) {
        super.onEnterBackground(intentUp);
        if (!intentUp) {
            UnreadMessageNotificationService.startIfTransferring(this);
        }
    }

    @Override
    public final void onEnterForeground() {
        super.onEnterForeground();
        UnreadMessageNotificationService.stopNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A duplicate instance (see onCreate) must not reset TransferManager, close the record
        // database or clear shared listeners, because the instance in front still depends on them.
        // It only removes its own registrations.
        if (this.finishing2) {
            PeerDispatcher.removeRefreshListener(this);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);
            try {
                if (this.localeChangeReceiver != null) {
                    unregisterReceiver(this.localeChangeReceiver);
                }
            } catch (Exception e) {
            }
            PeerListManager.getInstance().removeListener(this);
            TransferManager.getInstance().removeListener(this.connectionListener);
            return;
        }
        PeerDispatcher.removeRefreshListener(this);
        TransferManager.getInstance().reset();
        TransferManager3 transfers = TransferManager3.getInstance();
        transfers.clearTasks();
        transfers.sendTasks.clear();
        transfers.receiveTasks.clear();
        transfers.pendingTasks.clear();
        transfers.activeTasks.clear();
        transfers.fileCount = 0;
        transfers.totalSize = 0L;
        // Database closing and file deletion run off the main thread, each in its own try, so one
        // failure does not skip the rest.
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                RecordDbManager dbManager = RecordDbManager.getInstance();
                try {
                    dbManager.getDatabase().close();
                } catch (Exception e) {
                }
                try {
                    FileUtils.deleteFileQuietlyAsync(FileUtils.getShareDirectory() + File.separator + CommonUtils.buildApkFileName(TransferManager.getInstance().getLocalName()));
                    FileUtils.deleteFileQuietlyAsync(FileUtils.getShareDirectory() + File.separator + CommonUtils.buildApFileName(TransferManager.getInstance().getLocalName()));
                } catch (Exception e) {
                }
                BitmapCache.clear();
                ThumbnailCache.clearOldThumbnails();
            }
        });
        ImageLoader.ImageLoaderHolder.getInstance();
        try {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        } catch (Exception e2) {
        }
        StatReceiver.getInstance();
        TransferManager.getInstance().profile = null;
        // Removes every registration of actionReceiver, for all its actions.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);
        try {
            if (this.localeChangeReceiver != null) {
                unregisterReceiver(this.localeChangeReceiver);
            }
        } catch (Exception e3) {
        }
        Application application = getApplication();
        // The InputMethodManager work runs only on API 19 to 22. It finishes input through private
        // members, clears mCurRootView, and registers InputMethodLeakCallbacks with the fields and
        // method it found. Any reflection failure is ignored.
        if (Build.VERSION.SDK_INT < 19 || Build.VERSION.SDK_INT > 22) {
        } else {
            InputMethodManager inputMethodManager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                Field mServedViewField = InputMethodManager.class.getDeclaredField("mServedView");
                mServedViewField.setAccessible(true);
                Field mNextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
                mNextServedViewField.setAccessible(true);
                Method finishInputLockedMethod = InputMethodManager.class.getDeclaredMethod("finishInputLocked");
                finishInputLockedMethod.setAccessible(true);
                finishInputLockedMethod.invoke(inputMethodManager);
                Method declaredMethod = InputMethodManager.class.getDeclaredMethod("focusIn", View.class);
                declaredMethod.setAccessible(true);
                Field mCurRootViewField = InputMethodManager.class.getDeclaredField("mCurRootView");
                mCurRootViewField.setAccessible(true);
                mCurRootViewField.set(inputMethodManager, null);
                application.registerActivityLifecycleCallbacks(new InputMethodLeakCallbacks(inputMethodManager, mNextServedViewField, mServedViewField, finishInputLockedMethod));
            } catch (NoSuchMethodException | NoSuchFieldException | IllegalAccessException | InvocationTargetException e4) {
            }
        }
        PeerListManager.getInstance().removeListener(this);
        // Clears every list listener, not just this one, and detaches the list manager from
        // TransferManager.
        try {
            PeerListManager instance = PeerListManager.getInstance();
            instance.listeners.clear();
            TransferManager instance2 = TransferManager.getInstance();
            instance2.removeListener(instance);
        } catch (Exception e5) {
        }
        BaseActivity.currentActivity = null;
        ShareMonitorWrapper monitor = ShareMonitorWrapper.getInstance();
        FileSourceManager instance3 = monitor.sourceManager;
        // Stopping the watch is queued on the file-source manager's own executor before the
        // monitor is detached from event dispatch.
        instance3.executor.execute(new StopWatchingRunnable(instance3));
        EventDispatcher.getInstance().removeListener(monitor);
        AppUtils.clearDrawableCache();
        TransferManager.getInstance().removeListener(this.connectionListener);
        PeerDispatcher.clearListeners();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true);
        if (intent != null && CertEntryActivity.class.getSimpleName().equals(intent.getStringExtra("entry_from"))) {
            showDefaultFragment();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        processPendingExtras();
        if (getWindow().getDecorView().getBackground() != null) {
            getWindow().setBackgroundDrawable(null);
        }
    }

    /**
     * Walks the live key set. Handlers remove finished keys through the iterator, while the
     * switch-tab key stays until handleSwitchTabPending removes it.
     */
    private void processPendingExtras() {
        if (this.pendingExtras.size() > 0) {
            Iterator<String> it = this.pendingExtras.keySet().iterator();
            while (it.hasNext()) {
                handlePendingExtra(it.next(), it);
            }
        }
    }

    /**
     * Switch-tab enters share-file mode: it hides the session, selects tab 1, and turns the title
     * into a back control that resets the selection and returns to the receive session. External
     * share starts sending only when connected. Remove-session slides the session away.
     */
    private void handlePendingExtra(final String key, Iterator it) {
        if ("action_switch_tab".equals(key)) {
            showShareTab(false, true);
            selectTab(1);
            this.titleText.setText(R.string.share_file);
            ((RelativeLayout.LayoutParams) titleText.getLayoutParams()).leftMargin = 0;
            Drawable top = getResources().getDrawable(R.drawable.ic_back_arrow_black);
            this.titleText.setCompoundDrawablesWithIntrinsicBounds(top, null, null, null);
            this.titleText.setClickable(true);
            this.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TransferManager3.getInstance().resetState();
                    HomeActivity.this.handleSwitchTabPending(key, 0);
                }
            });
        } else if ("action_share_external".equals(key)) {
            if (TransferManager.getInstance().connected) {
                leaveTransferMode();
            }
            it.remove();
        } else if ("action_remove_session".equals(key)) {
            showShareTab(true, false);
            it.remove();
        }
    }

    /**
     * Page 1 reopens the peer's session without animation; any other page opens the receive
     * session with animation. Both paths restore the bottom bar and end share-file mode.
     */
    private void handleSwitchTabPending(String value, int page) {
        if ("action_switch_tab".equals(value)) {
            if (page == 1) {
                showSession(false, null, TransferManager.getInstance().connectedPeer);
            } else {
                showReceiveSession();
            }
            this.bottomTabLayout.setVisibility(View.VISIBLE);
            this.pendingExtras.remove("action_switch_tab");
        }
    }

    /**
     * Does nothing unless connected. Otherwise sending starts, and the screen then leaves
     * share-file mode if it was active or else shows the receive session.
     */
    private void leaveTransferMode() {
        if (TransferManager.getInstance().connected) {
            AppUtils.checkFeatureSupport();
            TransferManager3.getInstance().startSending();
            if (this.pendingExtras.containsKey("action_switch_tab")) {
                handleSwitchTabPending("action_switch_tab", 0);
                return;
            }
            showReceiveSession();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                if (resultCode == -1) {
                    String str = data.getExtras().getString("result");
                    TransferTask qrBean = ShareLinkCodec.parse(str);
                    if (qrBean != null) {
                        // Offset 0 is a hotspot code. The SSID is split on "-", and for "a-b-c"
                        // the third part "c" is parsed into the config. A state of -1 leaves the
                        // id unset.
                        if (qrBean.offset == 0) {
                            WifiApConfig info = new WifiApConfig();
                            info.ssidValue = qrBean.url;
                            info.keyValue = "192.168.43.1";
                            info.isSecure = qrBean.paused;
                            String[] ssids = qrBean.url.split("-");
                            info.nameValue = qrBean.filePath;
                            info.keyValue = qrBean.mimeType;
                            info.channelName = String.valueOf(qrBean.priority);
                            if (ssids.length > 2) {
                                info.parseConfig(ssids[2], true);
                            }
                            if (qrBean.state != -1) {
                                info.idValue = qrBean.state;
                            }
                            // Recovers the share-center fragment from the manager when the field
                            // is empty, for example after recreation.
                            if (this.shareCenterFragment == null) {
                                Fragment f = getSupportFragmentManager().findFragmentByTag(tabFragmentTag(1));
                                if (f instanceof ShareCenterFragment) {
                                    this.shareCenterFragment = (ShareCenterFragment) f;
                                }
                            }
                            // Without the fragment, or after destroy, no connection starts and a
                            // "qr_v_null" event is logged instead.
                            if (this.shareCenterFragment != null && !this.destroyed) {
                                ConnectEntry.source = "scan";
                                SwofConnectActivity.startHotspotSearch(this, getCurrentPageName(), info);
                                return;
                            }
                            WaLog.Builder page = new WaLog.Builder();
                            page.logType = "event";
                            page.action = "qr_v_null";
                            page.send();
                            return;
                        }
                        // Offsets 1 and 2 get the "version too old" toast; any other offset does
                        // nothing.
                        if (qrBean.offset == 1 || qrBean.offset == 2) {
                            ToastUtils.showToast(this, getResources().getString(R.string.qr_ap_share_version_too_old), 1);
                        }
                    } else if (ConnectHelper.isQrConnectUrl(str)) {
                        Intent intent = new Intent(this, HttpShareActivity.class);
                        intent.putExtra("PC_URL", str);
                        startActivity(intent);
                    } else {
                        DialogHelper.showMessageDialog(this, str);
                    }
                }
                return;
            case 10:
                // No toast only when location is on and the share center is the current tab.
                if (CommonUtils.isLocationEnabled() && this.currentFragment != null && (this.currentFragment instanceof ShareCenterFragment)) {
                    return;
                }
                ToastUtils.showToast(this, getResources().getString(R.string.swof_open_gps_fail), 1);
                return;
            case 11:
                return;
            default:
                ActivityResultRouter.getInstance().dispatchResult(requestCode, resultCode);
                return;
        }
    }

    /**
     * The receive session always uses the connected peer and slides in.
     */
    private void showReceiveSession() {
        showSession(true, null, TransferManager.getInstance().connectedPeer);
    }

    /**
     * Does nothing for a null peer. Caller extras are merged after the peer fields, so they
     * override keys with the same name.
     */
    public final void showSession(boolean withAnimate, Bundle extras, DeviceInfo peer) {
        if (peer != null) {
            Bundle args = new Bundle();
            args.putString("id", peer.utdid);
            args.putString("name", peer.name);
            args.putInt("androidVer", peer.androidVer);
            args.putInt("avatar", peer.avatarIndex);
            args.putBoolean("isPc", peer.isOnline);
            if (extras != null) {
                args.putAll(extras);
            }
            addSessionFragment(args, withAnimate);
        }
    }

    /**
     * Reuses an existing "session" fragment by merging the new args into its arguments and calling
     * onHiddenChanged(false) directly. The visible tab is hidden, and executePendingTransactions
     * makes the change take effect before sessionFragment is set.
     */
    public final void addSessionFragment(Bundle bundle, boolean animate) {
        Fragment receiveSessionFragment;
        if (!this.destroyed) {
            SessionFragment receiveSessionFragment2 = (SessionFragment) getSupportFragmentManager().findFragmentByTag("session");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (receiveSessionFragment2 == null) {
                receiveSessionFragment = SessionFragment.newInstance(bundle);
                if (animate) {
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                transaction.add(R.id.create_receive_fragment_layout, receiveSessionFragment, "session");
            } else {
                receiveSessionFragment2.getArguments().putAll(bundle);
                if (receiveSessionFragment2.isHidden()) {
                    transaction.show(receiveSessionFragment2);
                }
                receiveSessionFragment2.onHiddenChanged(false);
                receiveSessionFragment = receiveSessionFragment2;
            }
            if (this.currentFragment != null && !this.currentFragment.isHidden()) {
                transaction.hide(this.currentFragment);
            }
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
            this.sessionFragment = (Readiness) receiveSessionFragment;
        }
    }

    /**
     * show=true removes the session fragment (with a slide when animate is true); show=false only
     * hides it. The current tab is then shown, or tab 1 is rebuilt and added when no tab is
     * current.
     */
    public final void showShareTab(boolean show, boolean animate) {
        if (!this.destroyed) {
            SessionFragment receiveSessionFragment = (SessionFragment) getSupportFragmentManager().findFragmentByTag("session");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (receiveSessionFragment != null) {
                if (show) {
                    if (animate) {
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                    transaction.remove(receiveSessionFragment);
                } else {
                    transaction.hide(receiveSessionFragment);
                }
            }
            if (this.currentFragment != null) {
                transaction.show(this.currentFragment);
            } else {
                this.currentFragment = (BaseFragment) getTabFragment(1);
                // A tab-1 fragment already held by the manager is shown; otherwise the instance
                // from getTabFragment is added under tag "fragment_tab_1".
                if (this.currentFragment == null || !this.currentFragment.isAdded()) {
                    if (getSupportFragmentManager().findFragmentByTag(tabFragmentTag(1)) != null) {
                        transaction.show(getSupportFragmentManager().findFragmentByTag(tabFragmentTag(1)));
                    } else {
                        transaction.add(R.id.fragment_container, this.currentFragment, tabFragmentTag(1));
                    }
                } else {
                    transaction.show(this.currentFragment);
                }
            }
            transaction.commit();
            updateCurrentFragmentRef();
        }
    }

    /**
     * Keeps sessionFragment in step with the current tab: set when that tab implements Readiness,
     * otherwise null.
     */
    private void updateCurrentFragmentRef() {
        if (this.currentFragment instanceof Readiness) {
            this.sessionFragment = (Readiness) this.currentFragment;
        } else {
            this.sessionFragment = null;
        }
    }

    /**
     * Page id attached to log events. "a_h" is used while no tab fragment is current.
     */
    public final String getCurrentPageName() {
        return this.currentFragment != null ? this.currentFragment.getPageId() : "a_h";
    }

    @Override
    public final String getDurationPageId() {
        return "a_h";
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        long diff = CommonUtils.getElapsedTime("appVshareStartTime", System.currentTimeMillis());
        if (diff > -1) {
            WaLog.Builder duration = new WaLog.Builder();
            duration.logType = "dura";
            duration.module = "v";
            duration.time = CommonUtils.formatMillisToSeconds(diff);
            duration.page = "app";
            duration.send();
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the sliding tab strip on every resume.
        super.onResume();
        refreshSlidingTabs();
    }

    @Override
    public final void onListChanged(HashMap<String, ArrayList<ProgressBean>> deviceMap) {
        if (deviceMap.size() > 0 || SharePrefs.getInt("feekbackUnreadMsg") > 0) {
            this.friendTab.setShowIndicator(true);
        } else {
            this.friendTab.setShowIndicator(false);
        }
    }

    @Override
    public final void onRefresh() {
        if (this.meTab.showIndicator && !hasNewPointBadge()) {
            this.meTab.setShowIndicator(false);
        }
    }

    /**
     * Skips rebuilding while finishing, after destroy, or before initTabs has found pagerTab.
     */
    public final void refreshSlidingTabs() {
        if (!isFinishing() && !this.destroyed && this.pagerTab != null) {
            this.pagerTab.populateTabs();
        }
    }
}
