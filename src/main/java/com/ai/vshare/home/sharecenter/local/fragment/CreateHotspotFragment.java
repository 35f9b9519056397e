/*
 * Creates a Wi-Fi hotspot on the sending side and then shows a QR code for it while waiting for a
 * peer. onViewCreated builds the avatar and skin views and calls startCreatingHotspot, which
 * checks the write-settings permission and queues START_HOTSPOT on the handler. The handler polls
 * until TransferManager reports its service is no longer stopped, and then startHotspot builds the
 * network name and passes a WifiConfigListener to TransferManager.start. The listener's result
 * code picks the next step: start the share server and show the QR, show a failure with a retry
 * button, open tethering settings, or request Wi-Fi permissions. The fields state, startTime and
 * readyTime are shared by these paths for statistics, and onDestroyView ends the session and
 * restarts TransferManager when no peer connected.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.animation.AnimatorActions;
import com.ai.vshare.animation.AnimatorChain;
import com.ai.vshare.d.model.TransferTask;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.home.sharecenter.local.SwofConnectActivity;
import com.ai.vshare.qr.encode.QrBitmapEncoder;
import com.ai.vshare.qr.encode.ShareLinkCodec;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AvatarColors;
import com.ai.vshare.widget.HotspotRadarLayout;
import com.dravavel.shareit.UserSession;
import com.dravavel.shareit.api.channel.ChannelManager;
import com.dravavel.shareit.api.channel.MessageAcceptor;
import com.dravavel.shareit.api.channel.ShareChannel;
import com.dravavel.shareit.api.channel.ShareSender;
import com.dravavel.shareit.api.transport.PipeRegistry;
import com.dravavel.shareit.api.presence.ConnectStarter;
import com.dravavel.shareit.api.util.SsidHelper;
import com.share.aio.R;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.callback.WifiConfigListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.ReceiveService;
import com.dorrorex.transport.manager.ShareManager;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.PayloadCipher;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ToastUtils;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.util.WifiUtils;
import com.dorrorex.net.wifi.WifiApCompat;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 发送文件之前的创建热点界面。
 */
public class CreateHotspotFragment extends BaseShareFragment {
    /**
     * Caller entry name, read from key_entry in onViewCreated with "home" as the default; it is
     * added as a parameter to the start logs.
     */
    public String entry;

    /**
     * Root layout of the screen; onViewCreated registers this fragment as its touch listener.
     */
    private RelativeLayout hotspotLayout;

    //加载显示
    private TextView stateText;

    /**
     * Tip line under the state text; only its skin color is set here.
     */
    private TextView connectTipsText;

    /**
     * Shows the avatar circle while the hotspot starts. Once the hotspot is up, its qrImageView
     * gets the QR bitmap and drawEnabled is turned off; showFailure turns drawEnabled back on and
     * hides the QR.
     */
    HotspotRadarLayout radarLayout;//雷达波及二维码

    /**
     * Hidden while creating; the failure paths show it and set its click to call
     * startCreatingHotspot again.
     */
    private ImageButton retryButton;

    /**
     * Shows the user's avatar name, or the hotspot SSID on Android O and later once the hotspot is
     * up.
     */
    private TextView modelText;//机型

    /**
     * Made visible only on Android O and later when the returned configuration has a preSharedKey;
     * hidden on older versions.
     */
    private TextView passwordText;//热点密码

    /**
     * Stores the arguments that onViewCreated reads back; FromPageStat is always put as an empty
     * string here.
     */
    public static CreateHotspotFragment newInstance(String entry, String page, String tab, int type) {
        CreateHotspotFragment fragment = new CreateHotspotFragment();
        Bundle args = new Bundle();
        args.putString("FromPageStat", "");
        args.putString("key_entry", entry);
        args.putString("key_page", page);
        args.putString("key_tab", tab);
        args.putInt("key_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set when a creation attempt starts and reset to 0 once its success or failure is logged, so
     * the startTime > 0 checks log each attempt's outcome only once.
     */
    private long startTime = 0;
    /**
     * Set when the hotspot becomes ready; onComplete measures the time until a peer connects from
     * this value.
     */
    long connectStartTime = 0;

    /**
     * Decides how startHotspot names the network: 0 builds a custom name, 1 takes the name from
     * SsidHelper.
     */
    private int type;
    /**
     * Time the hotspot came up; onComplete reports "0" seconds when it is still 0.
     */
    private long readyTime = 0;
    /**
     * Outcome tag read by statusTag and onDestroyView: 0 while creating, 1 after the code 13
     * branch, 2 after showFailure, 3 after the code 11 branch.
     */
    private int state = 0;

    /**
     * Handler message that polls for the transfer service before the hotspot is started.
     */
    private static final int START_HOTSPOT = 10;
    /**
     * Poll limit. retryCount rises on each stopped check and is re-posted while below 30, so there
     * are 29 re-posts at 200 ms, about 5.8 seconds, before showFailure(300).
     */
    private static final int RETEYT_STARTHOTSPOT = 30;
    private int retryCount = 0;
    private boolean hasStarted = false;

    /**
     * Created without an explicit looper, so messages run on the thread that constructs the
     * fragment. Returning true marks every message as handled, including messages with other what
     * values.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == START_HOTSPOT) {
                // While the service is still stopped the message re-posts itself; once it is
                // running, startHotspot is called directly.
                if (TransferManager.getInstance().isServiceStopped()) {
                    retryCount++;
                    if (retryCount < RETEYT_STARTHOTSPOT) {
                        handler.sendEmptyMessageDelayed(START_HOTSPOT, 200);
                    } else {
                        // Reset so that a later retry gets the full polling budget again.
                        retryCount = 0;
                        showFailure(300);
                    }
                } else {
                    startHotspot();
                }
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the listener is registered; onDestroyView clears it again on a background
        // thread after restarting TransferManager when no peer connected.
        TransferManager.getInstance().stopRequested = true;
        // Registers this fragment for transfer callbacks such as onComplete; onDestroyView removes
        // it again.
        EventBus.getInstance().addTransferListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so no parent container is used when the layout attributes of
        // the root view are resolved.
        View v = inflater.inflate(R.layout.swof_fragment_create_hotspot_layout, null, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Copies the newInstance arguments into base-class fields that the logs below read.
        currentPath = getArguments().getString("FromPageStat", "");
        entry = getArguments().getString("key_entry", "home");
        rootPath = getArguments().getString("key_page");
        extraText = getArguments().getString("key_tab");
        type = getArguments().getInt("key_type", 0);
        //初始化邀请按钮
        initInviteButton(view);
        // Screen height minus the content height from resources, stored in a base-class field.
        awaitingSelection = (int) (CommonUtils.getScreenHeight() - view.getResources().getDimension(R.dimen.create_ap_content_height));

        hotspotLayout = (RelativeLayout) view.findViewById(R.id.create_hotspot_layout);
        hotspotLayout.setOnTouchListener(this);

        stateText = (TextView) view.findViewById(R.id.hotspot_state_text);
        connectTipsText = (TextView) view.findViewById(R.id.hotspot_connect_tips_tv);
        radarLayout = (HotspotRadarLayout) view.findViewById(R.id.hotspot_radar_layout);
        retryButton = (ImageButton) view.findViewById(R.id.retry_btn);

        modelText = (TextView) view.findViewById(R.id.model_text);
        passwordText = (TextView) view.findViewById(R.id.password_text);

        // Before the hotspot is up, the model line shows the user's avatar name.
        modelText.setText(TransferManager.getInstance().getUserInfo().avatarName);

        {
            // On Android O and later, the circle color comes from an empty name and no initial is
            // drawn; on older versions both come from the avatar name. A loaded avatar image takes
            // the place of the plain color drawable, and the circle always gets the computed
            // color.
            AvatarInfo userInfo = TransferManager.getInstance().getUserInfo();
            Drawable loadAvatar = AvatarInfo.loadAvatar(userInfo.avatarType, userInfo.avatarKey);
            int color = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                color = AvatarColors.getColorForName("", AppContext.appContext);
                radarLayout.setShowText("");
            } else {
                color = AvatarColors.getColorForName(userInfo.avatarName, AppContext.appContext);
                // Draws the first letter of the avatar name in upper case, for example "alex"
                // gives "A".
                radarLayout.setShowText(TransferManager.getInstance().getUserInfo().avatarName.substring(0, 1).toUpperCase());
            }
            if (loadAvatar != null) {
                radarLayout.setDrawable(loadAvatar);
            } else {
                radarLayout.setDrawableNotHideText(new ColorDrawable(color));
            }
            radarLayout.setCircleColor(color);
        }

        // The completion text and success icon are set here first; startCreatingHotspot below then
        // replaces them with the creating text and normal icon.
        Drawable successDrawable = getResources().getDrawable(R.drawable.swof_icon_spot_success);
        // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
        // minimum size first.
        successDrawable.setBounds(0, 0, successDrawable.getMinimumWidth(), successDrawable.getMinimumHeight());
        stateText.setText(Html.fromHtml(AppContext.appContext.getResources().getString(R.string.swof_hotspot_complete)));
        stateText.setCompoundDrawables(successDrawable, null, null, null);

        // The int from getBufferSize is used as the fill color of the retry button's background,
        // with a 100 dp corner radius converted to pixels for this display.
        PaintDrawable p = new PaintDrawable(TransferManager.getInstance().getBufferSize());
        p.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
        retryButton.setBackgroundDrawable(null);
        retryButton.setBackgroundDrawable(p);
        retryButton.setVisibility(View.GONE);
        radarLayout.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.VISIBLE);

        // Starts the first attempt. Any START_HOTSPOT message is only queued, so it runs after the
        // skin colors below are applied.
        startCreatingHotspot();

        /////// 皮肤化btn
        View v = view.findViewById(R.id.content_container);
        // mutate() keeps the color change from reaching other views that share this drawable's
        // state.
        GradientDrawable background = (GradientDrawable) v.getBackground();
        background.mutate();
        background.setColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_dialog_background));
        int color = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray);
        stateText.setTextColor(color);
        connectTipsText.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray25));
        ((TextView) view.findViewById(R.id.model_text)).setTextColor(color);
        color = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_white);
        ((TextView) view.findViewById(R.id.swof_invite_friends_btn)).setTextColor(color);
    }

    /**
     * Resets the view to its creating look, records startTime for the timing logs and runs the
     * permission check. It is also the action of the retry button and the path taken after write
     * access is granted in onActivityResult.
     */
    public void startCreatingHotspot() {
        stateText.setText(AppContext.appContext.getResources().getString(R.string.swof_hotspot_creating));
        retryButton.setVisibility(View.GONE);
        radarLayout.setVisibility(View.VISIBLE);
        Drawable normalDrawable = getResources().getDrawable(R.drawable.swof_icon_spot_normal);
        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
        stateText.setCompoundDrawables(normalDrawable, null, null, null);
        startTime = System.currentTimeMillis();
        checkPermissionAndCreate();
    }

    /**
     * True below API 23, where writing system settings needs no runtime grant, or when
     * Settings.System.canWrite allows it.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < 23 ||
                (Build.VERSION.SDK_INT >= 23 && Settings.System.canWrite(getActivity()));
    }

    /**
     * 检测权限，并创建热点
     */
    private void checkPermissionAndCreate() {
        // Without write access, dialog 18 opens the system write-settings screen for this package
        // with request code 112, which onActivityResult handles; if that screen cannot be started,
        // the exception is swallowed.
        if (!canWriteSettings()) {
            DialogHelper.showDialog(18, getActivity(), new DialogHelper.Callback() {
                @Override
                public void onViewCreated(View view) {
                }

                @Override
                public boolean shouldConfirm() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(intent, 112);
                    } catch (Exception ignore) {
                    }
                    return true;
                }

                @Override
                public void onConfirm() {
                    // Confirming the dialog instead shows a permission failure toast and removes
                    // this fragment.
                    ToastUtils.showToast(getActivity(), AppContext.appContext.getResources().getString(R.string.swof_share_ap_get_permission_fail), 0);
                    getFragmentManager().beginTransaction().remove(CreateHotspotFragment.this).commit();
                }
            });
        } else {
            // When WifiApCompat reports AP state 10, the first START_HOTSPOT is delayed by 2
            // seconds; in any other state it is queued at once.
            if (WifiApCompat.getWifiApState(WifiHelper.getInstance().wifiManager) == 10) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(START_HOTSPOT);
                    }
                }, 2000);
            } else {
                handler.sendEmptyMessage(START_HOTSPOT);
            }

            // Logs the page view and the ap_start event, and records createApStart, which
            // onDestroyView later reads to decide whether to log a cancel.
            WaLog.Builder builderStart2 = new WaLog.Builder();
            builderStart2.logType = "view";
            builderStart2.module = "";
            builderStart2.page = "";
            builderStart2.action = currentPath;
            WaLog.Builder viewBuilder = builderStart2.addParam("", entry);
            viewBuilder.time = "";
            viewBuilder.send();
            WaLog.Builder builderStart = new WaLog.Builder();
            builderStart.logType = "event";
            builderStart.module = "";
            builderStart.action = "ap_start";
            WaLog.Builder eventBuilder = builderStart.addParam("", entry);
            eventBuilder.page = currentPath;
            eventBuilder.send();
            CommonUtils.recordStartTime("createApStart", System.currentTimeMillis());
            StatLogger.logApStart(rootPath, extraText);
        }
    }

    /**
     * Starts the share channel as the hotspot owner: the receive-side connect listener takes the
     * channel events, the message acceptor listens on ShareChannel.PORTS through a new pipe
     * registry, and presence starts. Each stage runs once (the reverse of ShareChannel's stop).
     */
    static void startServer() {
        ShareManager shareManager = ShareManager.Holder.INSTANCE;
        MobclickAgent.onEvent(UserSession.appContext, "si_start_server");
        ShareSender sender = ShareSender.SingletonHolder.instance;
        // The receive-side connect listener is set on every call, even when the channel is already
        // listening.
        sender.setHandler(shareManager.recvConnectListener);
        ShareChannel channel = sender.service;
        // Each compareAndSet lets a stage start only on the first call; inner stages are reached
        // only when the outer stage has just started.
        if (channel.listening.compareAndSet(false, true)) {
            ChannelManager channelManager = channel.channelManager;
            if (channelManager.started.compareAndSet(false, true)) {
                MessageAcceptor acceptor = channelManager.messageAcceptor;
                if (acceptor.running.compareAndSet(false, true)) {
                    // A new registry is made and the acceptor added as its listener before the
                    // registry starts listening on ShareChannel.PORTS.
                    acceptor.pipeRegistry = new PipeRegistry(acceptor.context);
                    acceptor.pipeRegistry.listeners.add(acceptor);
                    PipeRegistry registry = acceptor.pipeRegistry;
                    if (registry.running.compareAndSet(false, true)) {
                        registry.start(ShareChannel.PORTS, channel);
                    }
                }
                // Presence starts whenever the channel manager starts, even if the acceptor was
                // already running.
                ConnectStarter.start(channel);
            }
            channelManager.addMessageListener(channel);
        }
        // Marked running on every call, including repeated calls that started nothing.
        shareManager.running.set(true);
    }

    /**
     * 创建热点并处理回调结果
     */
    final void startHotspot() {
        String str = null;
        TransferManager tm = TransferManager.getInstance();
        final int mType = type;
        if (mType == 0) {
            StringBuilder sb = new StringBuilder();
            TransferManager.getInstance();
            // The fields are joined with "`", the separator WifiApConfig.parseConfig splits on.
            String str1 = PayloadCipher.encrypt((ReceiveService.port - 7878) + "`" + CommonUtils.getAppIdentifier() + "`" + CommonUtils.getCurrentKeyValue() + "`" + TransferManager.getInstance().getUserInfo().avatarType);
            // Characters left for the name part: 30 minus the encrypted payload and the
            // five-character prefix. For example, a 20-character payload leaves 30 - 20 - 5 = 5.
            int num = 30 - str1.length() - "swof-".length();
            // truncateToBase64 returns the avatar name fitted into num characters together with a
            // flag; when the flag is true, a trailing "-" is added after the payload.
            Pair<String, Boolean> pair = StringUtils.truncateToBase64(TransferManager.getInstance().getUserInfo().avatarName, num);
            sb.append(pair.first);
            sb.append("-");
            sb.append(str1);
            if ((Boolean) pair.second) {
                sb.append("-");
            }
            // Final shape: prefix, fitted name, "-", payload, and sometimes a trailing "-".
            str = "swof-" + sb.toString();
        } else if (mType == 1) {
            str = SsidHelper.getSsid();
        }
        tm.start(str,
                new WifiConfigListener() {
                    @Override
                    public void onWifiConfigured(int code, WifiConfiguration cfg, int arg) {
                        // Results that arrive after the fragment is detached are ignored.
                        if (getActivity() == null) {
                            return;
                        }
                        // Code 13 branch: starts the share server, records readyTime, logs the
                        // creation time once, updates the texts and builds the QR code.
                        if (code == 13) {
                            // 启动分享服务
                            startServer();
                            readyTime = System.currentTimeMillis();
                            state = 1;
                            if (startTime > 0) {
                                // Elapsed time in seconds with a fraction, for example 2500 ms
                                // gives "2.5".
                                String mping = String.valueOf((System.currentTimeMillis() - startTime) / 1000.);
                                WaLog.Builder viewLog = new WaLog.Builder();
                                viewLog.logType = "view";
                                viewLog.module = "";
                                viewLog.page = "";
                                viewLog.action = currentPath;
                                viewLog.time = mping;
                                viewLog.send();
                                WaLog.Builder eventLog = new WaLog.Builder();
                                eventLog.logType = "event";
                                eventLog.module = "";
                                eventLog.action = "";
                                eventLog.time = mping;
                                eventLog.page = currentPath;
                                eventLog.send();
                                String pagePath = rootPath;
                                StatEvent.Builder statEvent = new StatEvent.Builder();
                                statEvent.type = "";
                                statEvent.module = "";
                                statEvent.action = "";
                                statEvent.addParam("page", pagePath).addParam("tab", extraText).addParam("s_time", mping).build();
                                StatReceiver.getInstance();
                                // Cleared so that later failure branches do not log another
                                // outcome for this attempt.
                                startTime = 0;
                                connectStartTime = System.currentTimeMillis();
                                // onComplete checks this mark before it logs link_ok.
                                CommonUtils.recordStartTime("createApWaite", System.currentTimeMillis());//创建wait
                            }
                            Drawable successDrawable = getResources().getDrawable(R.drawable.swof_icon_spot_success);
                            successDrawable.setBounds(0, 0, successDrawable.getMinimumWidth(), successDrawable.getMinimumHeight());
                            animateStateText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    ? AppContext.appContext.getResources().getString(R.string.swof_hotspot_complete_new)
                                    : AppContext.appContext.getResources().getString(R.string.swof_hotspot_complete), successDrawable);
                            // On Android O and later, the shown name and key come from the
                            // returned configuration instead of the avatar name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                modelText.setText(cfg.SSID);
                                if (cfg.preSharedKey != null) {
                                    passwordText.setVisibility(View.VISIBLE);
                                    String keyText = getResources().getString(R.string.swof_ap_key_prefix) + cfg.preSharedKey;
                                    passwordText.setText(keyText);
                                }
                            } else {
                                passwordText.setVisibility(View.GONE);
                                modelText.setText(TransferManager.getInstance().getUserInfo().avatarName);
                            }
                            retryButton.setVisibility(View.GONE);
                            radarLayout.setVisibility(View.VISIBLE);
                            // The QR payload reuses TransferTask fields: url holds the SSID,
                            // filePath the avatar name, paused whether the network is secured,
                            // mimeType the key, state the receive port, title the current key
                            // value and priority the type.
                            TransferTask info = new TransferTask();//生成二维码
                            info.url = cfg.SSID;
                            info.filePath = TransferManager.getInstance().getUserInfo().avatarName;
                            info.paused = WifiUtils.isSecuredNetwork(cfg);
                            info.mimeType = cfg.preSharedKey;
                            info.state = ReceiveService.port;
                            info.title = CommonUtils.getCurrentKeyValue();
                            info.priority = mType == 0 ? 0 : 1;

                            // Type 1 uses the web URL codec; type 0 chooses by security,
                            // UcShareCodec for a secured network and JsonCodec for an open one.
                            ShareLinkCodec.LinkCodec codec;
                            if (info.priority == 1) {
                                codec = new ShareLinkCodec.WebUrlCodec((byte) 0);
                            } else if (info.priority == 0) {
                                if (info.paused) {
                                    codec = new ShareLinkCodec.UcShareCodec((byte) 0);
                                } else {
                                    codec = new ShareLinkCodec.JsonCodec((byte) 0);
                                }
                            } else {
                                codec = null;
                            }
                            final String qrContent = codec.encode(info);
                            // The bitmap is encoded off the main thread at the container width in
                            // pixels and then posted back to the main thread. There the radar
                            // drawing stops and the QR scales from 0.3 to 1.0 over one second; a
                            // null bitmap leaves the radar as it was.
                            final int qrSize = (int) getResources().getDimension(R.dimen.create_ap_qr_container_width);
                            ThreadPools.execute(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap qrBitmap = QrBitmapEncoder.encodeBitmap(qrContent, qrSize, qrSize);
                                    if (qrBitmap != null) {
                                        ThreadPools.postToMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                HotspotRadarLayout layout = radarLayout;
                                                layout.drawEnabled = false;
                                                layout.qrImageView.setVisibility(View.VISIBLE);
                                                layout.qrImageView.setImageBitmap(qrBitmap);
                                                AnimatorChain.of(layout.qrImageView).scale(0.3F, 1.0F).setDuration(1000).start();
                                            }
                                        });
                                    }
                                }
                            });

                            WaLog.Builder waitingLog = new WaLog.Builder();
                            waitingLog.logType = "event";
                            waitingLog.module = "";
                            waitingLog.action = "waiting";
                            waitingLog.page = currentPath;
                            waitingLog.send();
                            // An open dialog of type 1 or 7, such as the tethering dialog shown by
                            // the code 15 branch, is dismissed once the hotspot is ready.
                            if (DialogHelper.isShowing && (DialogHelper.getDialogType() == 1 || DialogHelper.getDialogType() == 7)) {
                                DialogHelper.dismissDialog();
                            }
                        } else if (code == 14) {
                            // Code 14 passes the listener's arg to showFailure as the logged error
                            // code.
                            showFailure(arg);
                        } else if (code == 11) {
                            state = 3;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable normalDrawable = getResources().getDrawable(R.drawable.swof_icon_spot_fail);
                                    normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
                                    animateStateText(AppContext.appContext.getResources().getString(R.string.swof_hotspot_disable), normalDrawable);
                                }
                            }, 200);
                            retryButton.setVisibility(View.VISIBLE);
                            radarLayout.setVisibility(View.GONE);
                            retryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startCreatingHotspot();
                                }
                            });
                            if (startTime > 0) {
                                WaLog.Builder failLog = new WaLog.Builder();
                                failLog.logType = "event";
                                failLog.module = "";
                                failLog.action = "ap_fail";
                                failLog.time = (System.currentTimeMillis() - startTime) / 1000. + "";
                                failLog.error = "c_close";
                                failLog.page = currentPath;
                                failLog.send();
                                StatLogger.logApFail(rootPath, extraText, (System.currentTimeMillis() - startTime) / 1000. + "");
                                startTime = 0;
                            }
                        } else if (code == 15) {
                            DialogHelper.showDialog(7, getActivity(), new DialogHelper.Callback() {
                                @Override
                                public void onViewCreated(View view) {
                                }

                                @Override
                                public boolean shouldConfirm() {
                                    Context context = AppContext.appContext;
                                    Intent intent = new Intent();
                                    intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                                    // A new-task flag is needed because the intent is started from
                                    // the application context, not from an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    WaLog.Builder linkLog = new WaLog.Builder();
                                    linkLog.logType = "";
                                    linkLog.module = "link";
                                    linkLog.ckUrl = "";
                                    linkLog.page = currentPath;
                                    linkLog.send();
                                    return false;
                                }

                                @Override
                                public void onConfirm() {
                                    getFragmentManager().beginTransaction().remove(CreateHotspotFragment.this).commit();
                                    DialogHelper.dismissDialog();
                                    WaLog.Builder linkLog = new WaLog.Builder();
                                    linkLog.logType = "";
                                    linkLog.module = "link";
                                    linkLog.ckUrl = "";
                                    linkLog.page = currentPath;
                                    linkLog.send();
                                }
                            });
                        } else if (code == 16) {
                            PermissionRequest.create((Context) getActivity()).requestPermissions(new PermissionRequest.Callback() {
                                @Override
                                public void onGranted() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    if (!CommonUtils.isLocationEnabled()) {
                                        DialogHelper.showDialog(2, getActivity(), new DialogHelper.Callback() {
                                            @Override
                                            public void onViewCreated(View view) {
                                            }

                                            @Override
                                            public boolean shouldConfirm() {
                                                Intent intentLocation = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivityForResult(intentLocation, 111);
                                                return true;
                                            }

                                            @Override
                                            public void onConfirm() {
                                                DialogHelper.dismissDialog();
                                                // Declining the location dialog fails with 305, the
                                                // same code onActivityResult uses when location
                                                // stays off.
                                                showFailure(305);
                                            }
                                        });
                                        return;
                                    }
                                    // With permission and location in place, the whole start is
                                    // tried again.
                                    startHotspot();
                                }

                                @Override
                                public void onDenied() {
                                    if (AppContext.appContext != null) {
                                        ToastUtils.showToast(AppContext.appContext, AppContext.appContext.getResources().getString(R.string.swof_share_ap_get_permission_fail), 0);
                                    }
                                }
                            }, PermissionConstants.WIFI_PERMISSIONS);
                        }
                    }
                });
    }

    /**
     * Sets state 2 and logs the failure with arg as the error code, but only while startTime is
     * set, so once per attempt. It then shows retry, hides the radar and QR, and turns radar
     * drawing back on. Callers pass 300 at the poll limit, 305 when location stays off, or the
     * listener's own arg.
     */
    private void showFailure(int arg) {
        state = 2;
        if (startTime > 0) {
            WaLog.Builder failLog = new WaLog.Builder();
            failLog.logType = "event";
            failLog.module = "";
            failLog.action = "ap_fail";
            // Seconds with a fraction since the attempt started, for example 1200 ms gives "1.2".
            failLog.time = (System.currentTimeMillis() - startTime) / 1000. + "";
            failLog.error = arg + "";
            failLog.page = currentPath;
            failLog.send();
            WaLog.Builder viewLog = new WaLog.Builder();
            viewLog.logType = "view";
            viewLog.module = "";
            viewLog.page = "c_fail";
            viewLog.action = currentPath;
            viewLog.time = (System.currentTimeMillis() - startTime) / 1000. + "";
            viewLog.send();
            StatLogger.logApFail(rootPath, extraText, (System.currentTimeMillis() - startTime) / 1000. + "");
            startTime = 0;
        }
        // The failure text is changed after 200 ms through animateStateText, while the buttons
        // switch at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Drawable normalDrawable = getResources().getDrawable(R.drawable.swof_icon_spot_fail);
                normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
                animateStateText(AppContext.appContext.getResources().getString(R.string.swof_hotspot_fail), normalDrawable);
            }
        }, 200);
        retryButton.setVisibility(View.VISIBLE);
        radarLayout.setVisibility(View.GONE);
        radarLayout.qrImageView.setVisibility(View.GONE);
        radarLayout.drawEnabled = true;
        // A retry starts a new attempt and logs a retry click on the c_fail page.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCreatingHotspot();
                WaLog.Builder retryLog = new WaLog.Builder();
                retryLog.logType = "";
                retryLog.module = "";
                retryLog.page = "c_fail";
                retryLog.ckUrl = "retry";
                retryLog.send();
            }
        });
    }

    /**
     * Fades the text out while sliding it left by its own left offset over 500 ms, then swaps in
     * the text, parsed as HTML, and the icon. After 250 ms it slides back from its right offset
     * while fading in. Each step first checks getContext, so nothing runs once the fragment is
     * detached.
     */
    private void animateStateText(final String text, final Drawable drawable) {
        AnimatorChain.of(stateText).animateProperty("alpha", 1F, 0F).
                animateProperty("translationX", 0F, -stateText.getLeft()).
                setDuration(500).withEndAction(new AnimatorActions.EndAction() {
            @Override
            public void onEnd() {
                if (getContext() == null) {
                    return;
                }

                stateText.setText(Html.fromHtml(text));
                stateText.setCompoundDrawables(drawable, null, null, null);
                stateText.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (getContext() == null) {
                            return;
                        }
                        AnimatorChain.of(stateText).animateProperty("alpha", 0, 1F).
                                animateProperty("translationX", stateText.getRight(), 0F).
                                setDuration(500).start();
                    }
                }, 250);
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters, stops the session and drops all pending handler work, so no START_HOTSPOT
        // poll or delayed failure text runs after the view is gone.
        EventBus.getInstance().removeTransferListener(this);
        TransferManager.getInstance().stopSession();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (null != stateText) {
            stateText.clearAnimation();
        }

        // When no peer connected, TransferManager is restarted on a background thread and
        // stopRequested is cleared, undoing onCreate. A cancel is logged with tag "0" or "1" only
        // when time has elapsed since createApStart; states 2 and 3 log nothing.
        if (!TransferManager.getInstance().connected) {
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    TransferManager.getInstance().restart();
                    TransferManager.getInstance().stopRequested = false;
                }
            });
            long time = CommonUtils.getElapsedTime("createApStart", System.currentTimeMillis());
            if (state == 0 && time > 0) {
                // Integer division drops the fraction, for example 2500 ms gives "2".
                StatLogger.logApCancel("0", (System.currentTimeMillis() - startTime) / 1000 + "");
            } else if (state == 1 && time > 0) {
                StatLogger.logApCancel("1", (System.currentTimeMillis() - startTime) / 1000 + "");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop of this fragment ensures ReceiveService is running.
        ReceiveService.ensureStarted();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called through the transfer listener registered in onCreate. Inside SwofConnectActivity, a
     * successful connection after createApWaite was recorded logs link_ok with the peer's utdid,
     * or "null" when there is no peer. The fragment then removes itself and logs the time since
     * the hotspot became ready.
     */
    @Override
    public void onComplete(boolean success, String path, Map<String, DeviceInfo> files) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof SwofConnectActivity) {

            DeviceInfo deviceInfo = TransferManager.getInstance().connectedPeer;
            // getElapsedTime above -1 is taken as proof that createApWaite was recorded by the
            // code 13 branch.
            if (success && CommonUtils.getElapsedTime("createApWaite", System.currentTimeMillis()) > -1) {
                String id = "null";
                if (deviceInfo != null) {
                    id = deviceInfo.utdid;
                }
                WaLog.Builder linkLog = new WaLog.Builder();
                linkLog.logType = "event";
                linkLog.module = "";
                linkLog.action = "link_ok";
                linkLog.lid = id;
                linkLog.page = "";
                linkLog.send();
                // Whole seconds since the hotspot became ready, for example 4700 ms gives "4".
                StatLogger.logApBConn(id, (System.currentTimeMillis() - connectStartTime) / 1000 + "");
            }
        }
        getFragmentManager().beginTransaction().remove(this).commit();

        WaLog.Builder viewLog = new WaLog.Builder();
        viewLog.logType = "view";
        viewLog.module = "";
        viewLog.page = "";
        viewLog.action = currentPath;
        String ts = "0";
        // Stays "0" when the hotspot never became ready; otherwise seconds with a fraction.
        if (readyTime > 0) {
            ts = (System.currentTimeMillis() - readyTime) / 1000. + "";
        }
        viewLog.time = ts;
        viewLog.send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 112 is the return from the write-settings screen. With access granted,
        // creation restarts from the beginning; otherwise a toast appears, with its own hint on
        // API 23 exactly, and the fragment is removed.
        if (requestCode == 112) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(getActivity())) {
                startCreatingHotspot();
                return;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                ToastUtils.showToast(getActivity(), AppContext.appContext.getResources().getString(R.string.fix_6_0_setting_permission_tips), 1);
            } else {
                ToastUtils.showToast(getActivity(), AppContext.appContext.getResources().getString(R.string.swof_share_ap_get_permission_fail), 0);
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        } else if (requestCode == 111) {
            if (CommonUtils.isLocationEnabled()) {
                startHotspot();
            } else {
                showFailure(305);
                ToastUtils.showToast(getActivity(), AppContext.appContext.getResources().getString(R.string.swof_open_gps_fail), 1);
            }
        }
    }

    /**
     * Maps state to a log tag: 2 gives c_fail, 3 gives c_close, and any other value gives an empty
     * string.
     */
    public String statusTag() {
        switch (state) {
            case 0:
                return "";
            case 1:
                return "";
            case 2:
                return "c_fail";
            case 3:
                return "c_close";
        }
        return "";
    }

}
