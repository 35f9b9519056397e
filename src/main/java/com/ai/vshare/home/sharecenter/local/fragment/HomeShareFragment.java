/*
 * Hosts the home share screen: a ViewPager of file-category pages with a tab strip, plus the
 * activity's FileSelectView bar, and reacts to connection and transfer callbacks from
 * TransferManager and TransferManager3. Listeners are registered in onStart and removed in onStop,
 * while onDestroyView detaches the selection bar. Most callbacks only log timed WaLog events:
 * onHint and onCode start named timers that the completion, progress and error callbacks read back
 * later, and an event is sent only when its timer gives more than -1. Back presses arrive through
 * isReady, which removes hotspot overlay pages before passing the press to the visible page and
 * the selection bar. The visible page, tracked by HomePagerAdapter, supplies the labels sent with
 * events and with the receive page.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ai.vshare.contract.DataLoadCallback;
import com.ai.vshare.contract.LabelProvider;
import com.ai.vshare.contract.SelectableView;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.home.sharecenter.local.SwofActivity;
import com.ai.vshare.home.sharecenter.local.view.FileSelectBottomView;
import com.ai.vshare.home.sharecenter.local.view.FileSelectView;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.widget.SlidingTabLayout;
import com.share.aio.R;
import com.dorrorex.ShareConfig;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.ConnectionListener;
import com.dorrorex.callback.FileListListener;
import com.dorrorex.callback.Readiness;
import com.dorrorex.callback.TransferListener;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.StatCodes;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileTreeHelper;
import com.dorrorex.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeShareFragment extends Fragment
implements SelectableView, Readiness, TransferListener, FileListListener, VisibilityListener, ConnectionListener {

    /**
     * Creates the fragment with null arguments; nothing in this class reads its arguments.
     */
    public static HomeShareFragment newInstance() {
        HomeShareFragment fragment = new HomeShareFragment();
        fragment.setArguments((Bundle) null);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        // The selection bar is looked up in the activity's layout, so it can outlive this view.
        // Its callback is cleared here, and the bar and its bottom view are removed from the
        // TransferManager3 and TransferManager listener lists.
        super.onDestroyView();
        if (this.fileSelectView != null) {
            FileSelectView fileSelectView = this.fileSelectView;
            fileSelectView.listener = null;
            TransferManager3.getInstance().removeConnectionListener(fileSelectView);
            if (fileSelectView.bottomView != null) {
                FileSelectBottomView fileSelectBottomView = fileSelectView.bottomView;
                TransferManager.getInstance().removeListener(fileSelectBottomView);
            }
        }
        if (this.viewPager != null) {
            this.viewPager.removeAllViews();
        }
        if (this.pagerAdapter != null) {
            // Dropping the visible page makes getCurrentSource, getCurrentPageId and
            // getCurrentTabId return "" until the pager sets a primary page again.
            this.pagerAdapter.currentFragment = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registration happens only when the host is a SwofActivity, which also gets this fragment
        // as its transferSession. onStop reverses these steps in the same kind of branch.
        if (getActivity() instanceof SwofActivity) {
            ((SwofActivity) getActivity()).transferSession = this;
            TransferManager3.getInstance().addStateListener((ConnectionListener)this);
            TransferManager3.getInstance().addConnectionListener((VisibilityListener)this);
            TransferManager.getInstance().addListener(this);
            EventBus.getInstance().addFileListener(TransferManager3.getInstance());
        }
        // The file-list listener is added whatever the host activity is, which matches the removal
        // in onStop that also runs for any host.
        TransferManager3.getInstance().addListListener((FileListListener)this);
    }
    @Override
    public final void onStop() {
        super.onStop();
        if (getActivity() instanceof SwofActivity) {
            ((SwofActivity) getActivity()).transferSession = null;
            TransferManager3.getInstance().removeStateListener((ConnectionListener)this);
            TransferManager3.getInstance().removeConnectionListener((VisibilityListener)this);
            TransferManager.getInstance().removeListener(this);
        }
        TransferManager3.getInstance().removeListListener((FileListListener)this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.swof_fragment_home, container, false);
    }

    private ViewPager viewPager;
    protected SlidingTabLayout tabLayout;
    private FileSelectView fileSelectView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        this.tabLayout = (SlidingTabLayout) view.findViewById(R.id.pager_tab);
        // Subclasses can hide the tab strip by overriding shouldShowTabs. The strip is still bound
        // to the pager either way.
        this.tabLayout.setVisibility(shouldShowTabs() ? View.VISIBLE : View.GONE);
        // Pages come from createAdapter, so a subclass can supply a different tab set or adapter.
        this.pagerAdapter = createAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setViewPager(this.viewPager);
        initFileSelectView();
        this.tabLayout.setIndicatorColor(getResources().getColor(R.color.font_black));
        this.tabLayout.setTextSelectColor(getResources().getColor(R.color.font_black));
        this.tabLayout.setTextUnselectColor(getResources().getColor(R.color.font_white_gray));
    }

    protected boolean shouldShowTabs() {
        return true;
    }

    /**
     * Null until onViewCreated runs; selectTab and isReady check for that.
     */
    protected HomePagerAdapter pagerAdapter;

    protected HomePagerAdapter createAdapter() {
        // Pages are created with the child fragment manager, so they are children of this
        // fragment. The tab position to type map comes from TransferManager.
        return new HomePagerAdapter(AppContext.appContext, getChildFragmentManager(), TransferManager.getInstance().getPortMap());
    }

    protected void initFileSelectView() {
        // Looked up in the activity's layout, not in this fragment's view, so the host activity
        // must contain R.id.file_select_view for the next line to work.
        this.fileSelectView = (FileSelectView) getActivity().findViewById(R.id.file_select_view);
        FileSelectView fileSelectView = this.fileSelectView;
        fileSelectView.setPermanentShow(true);
        // Every event logs page = current page title. action is "lk" when connected and "uk"
        // otherwise.
        fileSelectView.setOnFileSelectViewListener(new DataLoadCallback() {
            @Override
            public final void onLoadSuccess() {
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "home";
                builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                builder.ckUrl = "selected";
                builder.page = getCurrentSource();
                builder.send();
            }

            @Override
            public final void onLoadFailed() {
                // When a PC peer is connected, sending from the bar is refused with a toast and
                // nothing is logged. Otherwise the transfer action runs and an "se" click is
                // logged with TransferManager3's file count. When the device is not connected,
                // handleTransferAction also sends its own "se" event with action "uk", so that
                // path logs two events.
                if (TransferManager.getInstance().isPcConnected()) {
                    ToastUtils.showToast(AppContext.appContext, AppContext.appContext.getResources().getString(R.string.to_pc_notsupport), 0);
                } else {
                    handleTransferAction();
                    WaLog.Builder builder = new WaLog.Builder();
                    builder.logType = "ck";
                    builder.module = "home";
                    builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                    builder.ckUrl = "se";
                    WaLog.Builder action = builder.setCount(TransferManager3.getInstance().fileCount);
                    action.page = getCurrentSource();
                    action.send();
                }
            }

            @Override
            public final void onLoadStart() {
                // Logs a "head" click with no action field, after calling
                // AppUtils.openHomeWithCurrentConnection.
                TransferManager.getInstance();
                AppUtils.openHomeWithCurrentConnection();
                WaLog.Builder action = new WaLog.Builder();
                action.logType = "ck";
                action.module = "home";
                action.ckUrl = "head";
                action.page = getCurrentSource();
                action.send();
            }
        });
    }

    /**
     * Entry point for the send action. When not connected, the permission and QR flow starts and a
     * "uk" event is logged. When connected, checkFeatureSupport runs. Only if TransferManager3
     * also reports scanning does it call startSending, run resetConnection and hide the bar's
     * popup, so a connected call while not scanning starts nothing.
     */
    public void handleTransferAction() {
        if (!TransferManager.getInstance().connected) {
            requestPermissionAndStart();
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "home";
            builder.action = "uk";
            builder.ckUrl = "se";
            WaLog.Builder module = builder.setCount(TransferManager3.getInstance().fileCount);
            module.page = getCurrentSource();
            module.send();
        } else {
            AppUtils.checkFeatureSupport();
            if (TransferManager3.getInstance().scanning) {
                TransferManager3.getInstance().startSending();
                resetConnection();
                if (this.fileSelectView != null) {
                    this.fileSelectView.hidePopup();
                }
            }
        }
    }

    /**
     * The three label getters read the visible page through LabelProvider and return "" when that
     * page is null or not a LabelProvider. For example, a page whose getTitle returns "html" makes
     * events carry page "html". pagerAdapter must already be set when they are called.
     */
    public final String getCurrentSource() {
        return this.pagerAdapter.currentFragment instanceof LabelProvider ? ((LabelProvider) this.pagerAdapter.currentFragment).getTitle() : "";
    }

    public String getCurrentPageId() {
        return this.pagerAdapter.currentFragment instanceof LabelProvider ? ((LabelProvider) this.pagerAdapter.currentFragment).getSubtitle() : "";
    }

    public String getCurrentTabId() {
        return this.pagerAdapter.currentFragment instanceof LabelProvider ? ((LabelProvider) this.pagerAdapter.currentFragment).getTip() : "";
    }

    /**
     * Hook called in handleTransferAction right after startSending; it is protected so subclasses
     * can change it.
     */
    protected void resetConnection() {
        AppUtils.openHomeWithCurrentConnection();
    }

    /**
     * Maps the tab strip's selected position to its tab type through TransferManager's port map.
     * For example, position 1 with a map {0:1, 1:6} gives 6. When the map or the tab strip is
     * null, the default 6 is returned.
     */
    public final int getCurrentTabType() {
        HashMap<Integer, Integer> portMap = TransferManager.getInstance().getPortMap();
        int intValue = 6;
        if (!(portMap == null || this.tabLayout == null)) {
            intValue = portMap.get(Integer.valueOf(this.tabLayout.getCurrentTab())).intValue();
        }
        return intValue;
    }

    /**
     * Does nothing when getActivity() returns null. Once permissions are granted, the QR page is shown with
     * mode "nor".
     */
    public final void requestPermissionAndStart() {
        if (getActivity() != null) {
            PermissionRequest.create((Context) getActivity()).requestPermissions(new PermissionRequest.Callback() {
                @Override
                public final void onGranted() {
                    // Sharing an AP on Android 6+ needs location services turned on
                    if (Build.VERSION.SDK_INT < 23 || CommonUtils.isLocationEnabled()) {
                        // Mode "nor" is stored in ShareConfig.transferMode by showQrCode and is
                        // later attached as the "klt" parameter of connection events.
                        showQrCode(null, "nor");
                    } else {
                        // Otherwise dialog type 2 is shown. Its confirm path opens the system
                        // location settings with request code 10 through the activity, so the
                        // result goes to the activity's onActivityResult, not to this fragment.
                        DialogHelper.showDialog(2, HomeShareFragment.this.getActivity(), new DialogHelper.Callback() {
                            @Override
                            public final void onViewCreated(View view) {
                            }

                            @Override
                            public final void onConfirm() {
                                DialogHelper.dismissDialog();
                            }

                            @Override
                            public final boolean shouldConfirm() {
                                HomeShareFragment.this.getActivity().startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 10);
                                return true;
                            }
                        });
                    }
                }

                @Override
                public final void onDenied() {
                    ToastUtils.showToast(HomeShareFragment.this.getActivity(), HomeShareFragment.this.getActivity().getResources().getString(R.string.swof_share_ap_get_permission_fail), 0);
                }
            }, PermissionConstants.WIFI_PERMISSIONS);
        }

    }

    /**
     * str is a scanned QR payload or null, and str2 is the transfer mode. The mode is stored
     * globally first, so later events tagged "klt" carry it even if no page is shown below. A
     * fresh receive page carrying this page's and tab's ids is always built. It is attached only
     * when no page with the same tag exists; otherwise the existing page handles the payload.
     */
    public final void showQrCode(String str, String str2) {
        ShareConfig.transferMode = str2;
        HotspotReceiveFragment newInstanceWithEntry = HotspotReceiveFragment.newInstanceWithEntry("home", getCurrentPageId(), getCurrentTabId());
        // The ids are written again as "key_page" and "key_tab" next to the QR payload, but only
        // when the new page already has an argument bundle.
        if (newInstanceWithEntry.getArguments() != null) {
            Bundle bundle = newInstanceWithEntry.getArguments();
            bundle.putString("CONNECT_QR_CODE", str);
            bundle.putString("key_page", getCurrentPageId());
            bundle.putString("key_tab", getCurrentTabId());
        }
        try {
            // A new page is added only when none with that tag is attached yet. Otherwise the QR
            // result or scan hint goes to the page already shown.
            if (getFragmentManager().findFragmentByTag(HotspotReceiveFragment.class.getSimpleName()) == null && !newInstanceWithEntry.isAdded()
                    && (getFragmentManager().getFragments() == null || !getFragmentManager().getFragments().contains(newInstanceWithEntry))) {
                getFragmentManager().beginTransaction().add(R.id.create_receive_fragment_layout, newInstanceWithEntry, HotspotReceiveFragment.class.getSimpleName()).commit();
                // executePendingTransactions runs the add at once, so a later findFragmentByTag,
                // for example in isReady, already sees the page. On this path the payload reaches
                // the page only through its arguments; handleQrResult is not called.
                getFragmentManager().executePendingTransactions();
                return;
            }
            HotspotReceiveFragment page = (HotspotReceiveFragment) getFragmentManager().findFragmentByTag(HotspotReceiveFragment.class.getSimpleName());
            if (page == null) {
                page = newInstanceWithEntry;
            }
            // Example: showQrCode("abc", "nor") while a receive page is attached calls
            // handleQrResult("abc") on it, and showQrCode(null, "nor") calls showScanHint instead.
            if (!TextUtils.isEmpty(str)) {
                page.handleQrResult(str);
                return;
            }
            page.showScanHint();
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public final void setAllSelected(boolean z) {
        // Forwards to every child page the state adapter still holds, not only the visible one.
        // Null entries in the list fail the instanceof check and are skipped.
        for (Fragment hVar : getChildFragmentManager().getFragments()) {
            if (hVar instanceof SelectableView) {
                ((SelectableView) hVar).setAllSelected(z);
            }
        }
    }

    @Override
    public final void refreshSelection() {
    }

    @Override
    public final boolean isReady() {
        // Handles back presses and returns true when a press was consumed. Only one step runs per
        // call, in this order: remove the hotspot creation page, else remove the hotspot receive
        // page, else let the visible page handle it, else let the selection bar's handleBack
        // decide. Each removal logs a "back" click with that page's path and state. With both
        // overlay pages attached, the first press removes the creation page and the second removes
        // the receive page.
        CreateHotspotFragment createHotspotFragment = (CreateHotspotFragment) getFragmentManager().findFragmentByTag(CreateHotspotFragment.class.getSimpleName());
        if (createHotspotFragment != null) {
            getFragmentManager().beginTransaction().remove(createHotspotFragment).commit();
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "link";
            builder.action = createHotspotFragment.getCurrentPath();
            builder.page = createHotspotFragment.statusTag();
            builder.ckUrl = "back";
            builder.send();
            return true;
        }
        HotspotReceiveFragment hotspotReceiveFragment = (HotspotReceiveFragment) getFragmentManager().findFragmentByTag(HotspotReceiveFragment.class.getSimpleName());
        if (hotspotReceiveFragment != null) {
            getFragmentManager().beginTransaction().remove(hotspotReceiveFragment).commit();
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "link";
            builder.action = hotspotReceiveFragment.getCurrentPath();
            builder.page = hotspotReceiveFragment.getStateName();
            builder.ckUrl = "back";
            builder.send();
            return true;
        } else if (this.pagerAdapter != null && this.viewPager != null) {
            this.viewPager.getCurrentItem();
            if (this.pagerAdapter.currentFragment instanceof Readiness) {
                if (((Readiness) this.pagerAdapter.currentFragment).isReady()) {
                    return true;
                }
            }
            if (this.fileSelectView == null || !this.fileSelectView.handleBack()) {
                return false;
            }
            return true;
        } else if (this.fileSelectView == null || !this.fileSelectView.handleBack()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void onComplete(boolean z, String str, Map<String, DeviceInfo> map) {
        StringBuilder stringBuilder;
        // Nothing runs while the fragment is detached. Otherwise the disconnect control is shown,
        // and z chooses which timers are read. When z is true, "createApWaite" is read and link_ok
        // is logged along with the hotspot connect time. When z is false, "ConnectSocket" is read
        // for the socket result, and then the "Connect" timer that onHint starts is read for
        // t_lin_ok.
        if (getActivity() != null) {
            if (getActivity() instanceof SwofActivity) {
                ((SwofActivity) getActivity()).setDisconnectVisibility(View.VISIBLE);
            }
            DeviceInfo deviceInfo = TransferManager.getInstance().connectedPeer;
            if (z) {
                if (CommonUtils.getElapsedTime("createApWaite", System.currentTimeMillis()) > -1) {
                    String str2 = "null";
                    // The peer id is the utdid of TransferManager's connectedPeer, or the text
                    // "null" when there is no peer.
                    if (deviceInfo != null) {
                        str2 = deviceInfo.utdid;
                    }
                    WaLog.Builder builder = new WaLog.Builder();
                    builder.logType = "event";
                    builder.module = "link";
                    builder.action = "link_ok";
                    builder.lid = str2;
                    builder.page = "re";
                    builder.send();
                    long currentTimeMillis;
                    CreateHotspotFragment createHotspotFragment = (CreateHotspotFragment) getFragmentManager().findFragmentByTag(CreateHotspotFragment.class.getSimpleName());
                    if (createHotspotFragment != null) {
                        // Seconds since the creation page's connectStartTime, truncated by integer
                        // division, so 12,500 ms gives "12". Without that page the time is "0".
                        // The str parameter is reused to hold this value.
                        currentTimeMillis = (System.currentTimeMillis() - createHotspotFragment.connectStartTime) / 1000;
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(currentTimeMillis);
                        str = stringBuilder.toString();
                    } else {
                        str = "0";
                    }
                    StatLogger.logApBConn(str2, str);
                }
            } else {
                long elapsedTime = CommonUtils.getElapsedTime("ConnectSocket", System.currentTimeMillis());
                if (elapsedTime > -1) {
                    String str3 = "null";
                    if (deviceInfo != null) {
                        str3 = deviceInfo.utdid;
                    }
                    StatLogger.logSocketOk(CommonUtils.formatMillisToSeconds(elapsedTime), str3, AppUtils.getTransferStatusFlag(), TransferManager.getInstance().sessionId, StatCodes.versionCode(TransferManager.getInstance().pendingTarget));
                }
            }
            if (this.fileSelectView != null) {
                // The bar's popup is hidden for both values of z.
                this.fileSelectView.hidePopup();
            }
            if (!z) {
                long elapsedTime2 = CommonUtils.getElapsedTime("Connect", System.currentTimeMillis());
                if (elapsedTime2 > -1) {
                    WaLog.Builder builder = new WaLog.Builder();
                    builder.logType = "event";
                    builder.module = "t_ling";
                    builder.action = "t_lin_ok";
                    WaLog.Builder withMode = builder.addParam("klt", ShareConfig.transferMode);
                    withMode.time = CommonUtils.formatMillisToSeconds(elapsedTime2);
                    withMode.send();
                }
            }
        }
    }

    @Override
    public final void onResult(boolean success, int reason, String message) {
        // Only failures are logged, as t_lin_fail with the reason code and a truncated message,
        // timed from the "Connect" timer that onHint starts.
        if (!success) {
            long time = CommonUtils.getElapsedTime("Connect", System.currentTimeMillis());
            if (time > -1) {
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "event";
                builder.module = "t_ling";
                builder.action = "t_lin_fail";
                builder.error = String.valueOf(reason);
                builder.errorMsg = CommonUtils.truncateText(message);
                WaLog.Builder withMode = builder.addParam("klt", ShareConfig.transferMode);
                withMode.time = CommonUtils.formatMillisToSeconds(time);
                withMode.send();
            }
        }
    }

    @Override
    public final void onCompleteDetailed(boolean complete, String message, Map<String, DeviceInfo> devices, boolean hasToggle, boolean willReconnect, String socketKey) {
        // The disconnect control is hidden on every call. For an incomplete result, t_lin_over is
        // logged, timed from "DisconnectWifi", which onHint set together with "Connect".
        if (getActivity() instanceof SwofActivity) {
            ((SwofActivity) getActivity()).setDisconnectVisibility(View.GONE);
        }
        if (!complete) {
            long time = CommonUtils.getElapsedTime("DisconnectWifi", System.currentTimeMillis());
            if (time > -1) {
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "event";
                builder.module = "t_ling";
                builder.action = "t_lin_over";
                builder.time = CommonUtils.formatMillisToSeconds(time);
                builder.send();
            }
        }
    }

    @Override
    public final void onFilesChanged(Map<String, DeviceInfo> files) {
    }

    @Override
    public final void onCode(int code) {
        // Each code gets its own timer key, so code 3 uses "ConnectSocket3". onProgress and
        // onError read the same key, so each code is timed separately.
        CommonUtils.recordStartTime("ConnectSocket" + String.valueOf(code), System.currentTimeMillis());
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "t_ling";
        builder.action = "t_sock_star";
        WaLog.Builder withMode = builder.addParam("klt", ShareConfig.transferMode);
        withMode.page = String.valueOf(code);
        withMode.send();
    }

    @Override
    public final void onProgress(int code, int errorCount) {
        // Logs t_sock_ok with errorCount as the count; the event is skipped when the timer read
        // gives -1 or less.
        long time = CommonUtils.getElapsedTime("ConnectSocket" + String.valueOf(code), System.currentTimeMillis());
        if (time > -1) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = "t_ling";
            builder.action = "t_sock_ok";
            WaLog.Builder withMode = builder.addParam("klt", ShareConfig.transferMode).setCount(errorCount);
            withMode.page = String.valueOf(code);
            withMode.time = CommonUtils.formatMillisToSeconds(time);
            withMode.send();
        }
    }

    @Override
    public final void onError(int code, int errorCount, int errorCode, String msg) {
        // Reads the same per-code timer as onProgress. t_sock_fail also carries the error code and
        // the truncated message.
        long time = CommonUtils.getElapsedTime("ConnectSocket" + String.valueOf(code), System.currentTimeMillis());
        if (time > -1) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = "t_ling";
            builder.action = "t_sock_fail";
            WaLog.Builder withMode = builder.addParam("klt", ShareConfig.transferMode).setCount(errorCount);
            withMode.page = String.valueOf(code);
            withMode.time = CommonUtils.formatMillisToSeconds(time);
            withMode.error = String.valueOf(errorCode);
            withMode.errorMsg = CommonUtils.truncateText(msg);
            withMode.send();
        }
    }

    @Override
    public final void onHint(String hint) {
        long currentTimeMillis = System.currentTimeMillis();
        // Both timers get one timestamp, so connect and disconnect durations are measured from the
        // same moment. The hint text is not used.
        CommonUtils.recordStartTime("Connect", currentTimeMillis);
        CommonUtils.recordStartTime("DisconnectWifi", currentTimeMillis);
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "t_ling";
        WaLog.Builder withMode = builder.addParam("klt", ShareConfig.transferMode);
        withMode.action = "t_lin_star";
        withMode.send();
    }

    @Override
    public final void onToggle(boolean enable) {
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "t_ling";
        // enable is sent as page "1" or "0".
        builder.page = enable ? "1" : "0";
        builder.action = "t_heart_to";
        builder.send();
    }

    @Override
    public final void onClosed() {
    }

    @Override
    public final void onConnect(int i, int i2, TransportBean transportBean, boolean z) {
        // The bottom bar is refreshed on every connect callback, whatever the arguments are.
        if (this.fileSelectView != null) {
            this.fileSelectView.refreshBottom();
        }
    }

    @Override
    public final void onMessage(int code, String msg) {
    }

    @Override
    public final void onFileListLoaded(List<FileBean> list) {
    }

    @Override
    public final void onVisibilityChanged(boolean z) {
    }

    @Override
    public final int getSelectedCount() {
        return 0;
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public final void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On resume the bottom bar is refreshed only while connected; onConnect refreshes it in
        // any case.
        if (this.fileSelectView != null && TransferManager.getInstance().connected) {
            this.fileSelectView.refreshBottom();
        }
    }

    /**
     * Switches without animation to the page for the given tab type. Nothing happens before
     * onViewCreated. Types 10 and 15 land on the type 6 page through getPositionForTab.
     */
    public final void selectTab(int type) {
        if (this.pagerAdapter != null) {
            int a = this.pagerAdapter.getPositionForTab(type);
            if (this.viewPager != null) {
                this.viewPager.setCurrentItem(a, false);
            }
        }
    }

    /**
     * Pager adapter whose pages are chosen through a position to type map. Each type is built by
     * createFragment and titled by getPageTitle. The adapter records the visible page for the
     * host's labels and back handling.
     */
    protected static class HomePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The visible page. It is set in setPrimaryItem and cleared by the host in onDestroyView,
         * and it stays null until the pager first sets a primary page.
         */
        Fragment currentFragment;

        /**
         * Maps pager position to tab type; getCount and getPositionForTab use keys 0 to size-1.
         * The constructor stores the reference it is given.
         */
        protected HashMap<Integer, Integer> tabTypes;

        protected Context context;

        public HomePagerAdapter(Context context, FragmentManager childFragmentManager, HashMap<Integer, Integer> portMap) {
            super(childFragmentManager);
            this.tabTypes = portMap;
            this.context = context;
        }

        /**
         * Returns the position that holds tabType by scanning keys 0 to size-1, with types 15 and
         * 10 treated as 6. Example: with {0:1, 1:2, 2:6}, tabType 10 becomes 6 and the method
         * returns 2. A type not in the map, or a null map, returns 0.
         */
        public final int getPositionForTab(int tabType) {
            int i = 0;
            if (tabType == 15 || tabType == 10) {
                tabType = 6;
            }
            if (this.tabTypes != null) {
                int size = this.tabTypes.size();
                while (i < size) {
                    if (this.tabTypes.get(Integer.valueOf(i)).intValue() == tabType) {
                        return i;
                    }
                    i++;
                }
            }
            return 0;
        }

        @Override
        public final void restoreState(Parcelable state, ClassLoader loader) {
            try {
                // Exceptions raised while restoring saved page state are discarded and do not
                // propagate.
                super.restoreState(state, loader);
            } catch (Exception e) {
            }
        }

        /**
         * currentFragment is set in setPrimaryItem, so it holds the visible page, not the last
         * page built.
         */
        @Override
        public final Fragment getItem(int position) {
            // A new page is built each time the state adapter asks for one. Example: with {2:6},
            // position 2 builds a LocalFilesFragment rooted at FileTreeHelper.getDefaultPath().
            return createFragment(((Integer)this.tabTypes.get(Integer.valueOf(position))).intValue());
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Fragment pager adapters pass the page fragment as object, so the cast holds.
            this.currentFragment = (Fragment) object;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every page is
            // dropped and rebuilt instead of being kept at its position.
            return -2;
        }

        @Override
        public final int getCount() {
            return this.tabTypes.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            String pageTitle = "";
            // Types with no case here, such as 7, get an empty title.
            switch (((Integer)this.tabTypes.get(Integer.valueOf(position))).intValue()) {
                case 0:
                    pageTitle = AppContext.appContext.getResources().getString(R.string.swof_tab_name_downloaded);
                    break;
                case 1:
                    pageTitle = AppContext.appContext.getResources().getString(R.string.category_recent);
                    break;
                case 2:
                    pageTitle = AppContext.appContext.getResources().getString(R.string.swof_tab_name_app);
                    break;
                case 3:
                    pageTitle = AppContext.appContext.getResources().getString(R.string.swof_tab_name_video);
                    break;
                case 4:
                    pageTitle = AppContext.appContext.getResources().getString(R.string.swof_tab_name_music);
                    break;
                case 5:
                    pageTitle = AppContext.appContext.getResources().getString(R.string.swof_tab_name_phontos);
                    break;
                case 6:
                    pageTitle = AppContext.appContext.getResources().getString(R.string.swof_tab_name_files);
                    break;
                case 8:
                    pageTitle = AppContext.appContext.getResources().getString(R.string.category_archive);
                    break;
                case 9:
                    pageTitle = AppContext.appContext.getResources().getString(R.string.category_docs);
                    break;
            }
            return pageTitle;
        }

        /**
         * Types 0 to 3 and 6 return directly; types 4, 5, 8 and 9 go through the BaseFileFragment
         * variable; any other type returns null. Type 6 gets a LocalFilesFragment labeled with the
         * storage string and rooted at the default path.
         */
        protected Fragment createFragment(int tabType) {
            BaseFileFragment docFileFragment = null;
            switch (tabType) {
                case 0:
                    return new OthersFileFragment();
                case 1:
                    return new HistoryFragment();
                case 2:
                    return new AppFragment();
                case 3:
                    return new VideoFragment();
                case 4:
                    docFileFragment = new LocalShareFragment();
                    break;
                case 5:
                    docFileFragment = new PhotoFragment();
                    break;
                case 6:
                    return LocalFilesFragment.newInstance(tabType, AppContext.appContext.getResources().getString(R.string.swof_storage), FileTreeHelper.getDefaultPath(), true, true);
                case 8:
                    docFileFragment = new ArchiveFragment();
                    break;
                case 9:
                    docFileFragment = new DocFileFragment();
                    break;
            }
            return docFileFragment;
        }
    }
}
