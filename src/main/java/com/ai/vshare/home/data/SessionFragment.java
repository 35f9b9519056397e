/*
 * Shows the transfer history with one peer device as a list, keeps the header controls in step
 * with the connection state, and starts the send, receive, resume and delete flows for that
 * session. onViewReady binds the views and calls loadSession, which reads the arguments bundle and
 * creates the presenter and a new SessionListAdapter; the presenter then reports back through
 * onDataLoaded, showLoading and showEmpty. onDataLoaded replaces the adapter items and decides
 * whether to jump to the newest item or show an unread tip instead. Transfer callbacks (onConnect,
 * onComplete, onCompleteDetailed) reload data, collect items in failedItems and switch the
 * window's keep-screen-on flag. Listeners are added in onViewReady and onResume and removed in
 * onPause and onDestroyView, so each registry is joined and left in pairs.
 */
package com.ai.vshare.home.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.dialog.MenuDialog;
import com.ai.vshare.function.clean.view.activity.CleanResultActivity;
import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.home.me.feedback.FeedbackActivity;
import com.ai.vshare.home.sharecenter.local.SwofActivity;
import com.ai.vshare.home.sharecenter.local.SwofConnectActivity;
import com.ai.vshare.home.sharecenter.local.fragment.CreateHotspotFragment;
import com.ai.vshare.home.sharecenter.local.fragment.HotspotReceiveFragment;
import com.ai.vshare.peer.PeerListManager;
import com.ai.vshare.service.UnreadMessageNotificationService;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.NullChecks;
import com.share.aio.R;
import com.dorrorex.ShareConfig;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.ConnectionListener;
import com.dorrorex.callback.ItemCallback;
import com.dorrorex.callback.Readiness;
import com.dorrorex.callback.TaskListener;
import com.dorrorex.callback.TransferListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.thumb.ThumbnailCache;
import com.dorrorex.transport.BitUtil;
import com.dorrorex.transport.MessageChannel;
import com.dorrorex.transport.MessageProtocol;
import com.dorrorex.transport.Packet2;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ToastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * the session UI, support the data transfer and feedback
 */
public final class SessionFragment extends BaseFragment implements AbsListView.OnScrollListener,
        PeerListManager.ListListener,
        HomeContract.HomeView, TaskListener, Readiness, TransferListener, ConnectionListener, ItemCallback,
        SessionCallback {


    /**
     * Created in loadSession once a non-empty device id is known, and replaced whenever the id
     * changes; onDataLoaded, onConnect and the tip click expect it to exist by then.
     */
    SessionListAdapter adapter;
    ListView listView;
    /**
     * Popup with the disconnect and resume entries; built on the first menu click and reused for
     * later clicks.
     */
    PopupWindow sessionMenu;
    /**
     * Long-press menu for one item; a new dialog is built on every showItemMenu call, and its
     * handlers dismiss it themselves.
     */
    protected MenuDialog menuDialog;

    /**
     * Peer id taken from the "id" argument; loadSession only rebuilds the session when it changes,
     * and onConnect and updateSessionViews compare it with the connected peer's utdid.
     */
    private String deviceId;
    private FrameLayout menuView;
    private ProgressBar progressBar;
    private View emptyView;
    private View connectArea;
    private View connectStateView;
    private TextView connectNameText;
    private View exitButton;
    private TextView shareButton;

    private View msgMenuContainer;
    private View msgInputContainer;

    private HomeContract.RefreshCallback refreshCallback;
    /**
     * Beans reported by onConnect with state 2, sizeKind 204 and not cancelled; created on the
     * first such report, resent by onConnectTimeout and cleared and set to null in
     * onCompleteDetailed. Beans equal by equals are stored once.
     */
    private HashSet<ProgressBean> failedItems;
    /**
     * When showing, isReady removes this fragment and treats the back action as handled.
     */
    private HotspotReceiveFragment receiveFragment;
    private CreateHotspotFragment createHotspotFragment;

    /**
     * Read from the "isPc" argument; when true the send, receive and resume entries are greyed out
     * and onClick ignores them.
     */
    private boolean isRestricted;
    /**
     * Passed on to the hotspot search so it targets this peer.
     */
    private int androidVer;

    /**
     * True for the first load after loadSession(true); onDataLoaded then shows the top unread tip
     * and always jumps to the end, and it resets the flag after every load.
     */
    private boolean initialLoad = true;
    /**
     * One-shot request consumed by the next onDataLoaded; set by loadSession, the share button and
     * onConnect when the end of the list is already in view.
     */
    private boolean scrollToBottom = false;

    /**
     * True while the message input row is shown; isReady and a tap on the list with the keyboard
     * open clear it.
     */
    private boolean inputMode = false;
    /**
     * True when the device id equals "AllInOneShare_Service"; set in loadSession, which
     * onViewReady calls before it decides which controls to show.
     */
    private boolean isServiceSession = false;
    private String fromSource;
    /**
     * Tracks whether this fragment has added FLAG_KEEP_SCREEN_ON, so enable and disable touch the
     * window only when the state really changes.
     */
    private boolean keepScreenOn = false;

    private View unreadTips;
    private TextView msgText;
    /**
     * High-water count of items the user has had on screen; onScroll raises it and jumping to the
     * end sets it to the item count, and onDataLoaded computes the new-item count as list size
     * minus this value (23 items with 20 seen gives 3).
     */
    private int msgCount = 0;

    /**
     * Data that arrived during a fragment animation on a device without
     * ShareConfig.multiCoreDevice; only the latest list is kept, and onAnimationEnd applies it.
     */
    private ArrayList<ProgressBean> pendingList;
    private boolean animating = false;

    /**
     * Position of the first unfinished item, computed in onScroll the first time the top tip is
     * seen; -1 means not yet found, and once non-negative it is reused.
     */
    private int firstUnreadIndex = -1;
    private boolean isFirstShow = true;
    /**
     * Shown in the header and the connect warning; the adapter keeps its own copy, which onItem
     * updates.
     */
    String deviceName;

    private int avatar;

    /**
     * loadSession reads the keys "id", "name", "avatar", "from", "isPc", "androidVer" and
     * "extra_from_activity" from these arguments.
     */
    public static SessionFragment newInstance(Bundle args) {
        SessionFragment fragment = new SessionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_session;
    }


    @Override
    public String getPageId() {
        // Uses the simple class name, so it stays "SessionFragment" without any constant.
        return getClass().getSimpleName();
    }

    @Override
    public String getCategory() {
        return "";
    }

    /**
     * Order matters here: views used by loadSession must be bound before it runs, and the
     * service-session branch reads the isServiceSession flag that loadSession sets.
     */
    @Override
    public void onViewReady(View contentView) {
        super.onViewReady(contentView);

        // Matched by the removals at the end of onDestroyView.
        EventBus.getInstance().addItemListener(this);
        EventBus.getInstance().addTaskListener(this);

        shareButton = (TextView) contentView.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);

        connectStateView = contentView.findViewById(R.id.connect_state);

        menuView = (FrameLayout) contentView.findViewById(R.id.menu);
        menuView.setOnClickListener(this);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        connectArea = contentView.findViewById(R.id.connect_area);

        listView = (ListView) contentView.findViewById(R.id.session_list);
        listView.setOnScrollListener(this);
        contentView.findViewById(R.id.connect_state_layout).setOnClickListener(this);
        emptyView = contentView.findViewById(R.id.empty_view);

        TextView textView = (TextView) contentView.findViewById(R.id.layout_empty_textview);
        textView.setText(getResources().getString(R.string.no_session_record));

        exitButton = contentView.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        connectNameText = (TextView) contentView.findViewById(R.id.connect_name);
        connectNameText.setOnClickListener(this);

        unreadTips = contentView.findViewById(R.id.unread_msg_tips);
        msgText = (TextView) contentView.findViewById(R.id.msg);
        msgText.setOnClickListener(this);
        contentView.findViewById(R.id.layout_title).setOnClickListener(this);

        // Runs after listView and connectNameText are bound, since it sets the adapter and the
        // header name, and before the isServiceSession check, since it sets that flag.
        loadSession(true);
        TextView sendButton = (TextView) contentView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        TextView receiveButton = (TextView) contentView.findViewById(R.id.btn_receive);
        receiveButton.setOnClickListener(this);
        // Only the colour changes; the click listeners stay attached and onClick skips the action
        // when restricted.
        if (isRestricted) {
            sendButton.setTextColor(contentView.getResources().getColor(R.color.swof_color_C9C9C9));
            receiveButton.setTextColor(contentView.getResources().getColor(R.color.swof_color_C9C9C9));
        }

        // The message menu and input rows exist only for the service session; in other sessions
        // msgMenuContainer and msgInputContainer stay null, and only this session wires the
        // buttons that use them.
        if (isServiceSession) {
            ((ViewStub) contentView.findViewById(R.id.stub_msg_menu_container)).inflate();
            ((ViewStub) contentView.findViewById(R.id.stub_msg_input_container)).inflate();

            msgMenuContainer = contentView.findViewById(R.id.msg_menu_container);
            msgInputContainer = contentView.findViewById(R.id.msg_input_container);
            msgMenuContainer.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            connectArea.setVisibility(View.GONE);
            contentView.findViewById(R.id.msg_input_btn).setOnClickListener(this);
            contentView.findViewById(R.id.feedback_btn).setOnClickListener(this);
            contentView.findViewById(R.id.msg_input_send_btn).setOnClickListener(this);
            connectStateView.setVisibility(View.GONE);

            // scroll to bottom
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // A finger lift on the list while the keyboard is open hides the keyboard, leaves
            // input mode and consumes the event so it does not reach an item; any other touch
            // returns false and the list scrolls and clicks as usual.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (isServiceSession && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (AppUtils.isKeyboardVisible(view.getRootView())) {
                            AppUtils.hideSoftInput(view);
                            inputMode = false;
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            connectStateView.setVisibility(View.VISIBLE);
        }

        // Applies the header state for the current connection before the transfer listeners start
        // reporting changes.
        updateSessionViews();
        // TransferManager is left only in onDestroyView, while TransferManager3 and
        // PeerListManager are also left and rejoined in onPause and onResume.
        TransferManager.getInstance().addListener(this);
        TransferManager3.getInstance().addStateListener(this);
        PeerListManager.getInstance().addListener(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            animating = true;
            Animation animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // Applies the list onDataLoaded deferred during the animation and clears it so
                    // it is applied once.
                    if (pendingList != null) {
                        onDataLoaded(pendingList);
                        pendingList = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            return animation;
        }
    }


    /**
     * Picks one of three header layouts. Being connected with no known peer, or with a peer whose
     * utdid equals deviceId, counts as connected to this session; for example, connected to peer
     * "B" while deviceId is "A" falls to the last branch and shows the connect area.
     */
    private void updateSessionViews() {
        if (isServiceSession) {
            shareButton.setVisibility(View.GONE);
            connectArea.setVisibility(View.GONE);
            connectStateView.setVisibility(View.GONE);
            menuView.setVisibility(View.GONE);
        } else if (TransferManager.getInstance().connected && (TransferManager.getInstance().connectedPeer == null || TransferManager.getInstance().connectedPeer.utdid.equals(deviceId))) {
            shareButton.setVisibility(View.VISIBLE);
            connectArea.setVisibility(View.GONE);
            connectStateView.setSelected(true);
            menuView.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
            connectArea.setVisibility(View.VISIBLE);
            connectStateView.setSelected(false);
            menuView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause leaves both listener lists, so each resume joins them again.
        TransferManager3.getInstance().addStateListener(this);
        PeerListManager.getInstance().addListener(this);
        // The keepScreenOn checks make the branches exclusive: the flag is added only while
        // connected with a sending task for this device and removed once either condition fails.
        if (!keepScreenOn && TransferManager.getInstance().connected && TransferManager3.getInstance().hasSendingTask(deviceId)) {
            enableKeepScreenOn();
        } else if (keepScreenOn && (!TransferManager.getInstance().connected || !TransferManager3.getInstance().hasSendingTask(deviceId))) {
            disableKeepScreenOn();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TransferManager3.getInstance().removeStateListener(this);
        PeerListManager.getInstance().removeListener(this);
        // Hides the unread tip on pause so a stale tip is not shown when the page returns.
        if (unreadTips != null && unreadTips.getVisibility() == View.VISIBLE) {
            unreadTips.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs while the adapter still holds its items, marking every unfinished one pending and
        // refreshing the peer list.
        cancelUnfinishedTransfers();
        TransferManager.getInstance().removeListener(this);

        // drop the tasks in state 5 from both task maps
        TransferManager3 transferManager = TransferManager3.getInstance();
        Iterator<Map.Entry<Integer, ProgressBean>> outgoingIterator = transferManager.sendTasks.entrySet().iterator();
        while (outgoingIterator.hasNext()) {
            if (outgoingIterator.next().getValue().state == 5) {
                outgoingIterator.remove();
            }
        }
        Iterator<Map.Entry<Integer, ProgressBean>> incomingIterator = transferManager.receiveTasks.entrySet().iterator();
        while (incomingIterator.hasNext()) {
            if (incomingIterator.next().getValue().state == 5) {
                incomingIterator.remove();
            }
        }

        // EventBus listeners are removed last and only here, matching the additions at the start
        // of onViewReady.
        EventBus.getInstance().removeItemListener(this);
        EventBus.getInstance().removeTaskListener(this);
    }

    /**
     * Always asks the next load to jump to the end; the full setup of name, avatar, flags,
     * presenter and adapter runs only on the first call or when the "id" argument differs from the
     * stored one, so a repeat call with the same id only changes the two flags.
     */
    public void loadSession(boolean initialLoad) {
        scrollToBottom = true;
        this.initialLoad = initialLoad;
        Bundle args = getArguments();
        if (args != null) {
            String clzName = args.getString("extra_from_activity");
            // When opened from CleanResultActivity, onConnectTimeout runs first: it shows a toast
            // if not connected and resends failedItems if any are held.
            if (CleanResultActivity.class.getSimpleName().equals(clzName)) {
                onConnectTimeout();
            }

            // This local shadows the field; the field keeps the old id until the comparison below
            // has run.
            String deviceId = args.getString("id");
            if (this.deviceId == null || !this.deviceId.equals(deviceId)) {
                this.deviceName = args.getString("name");
                this.deviceId = deviceId;
                this.avatar = args.getInt("avatar", 0);
                this.fromSource = args.getString("from");
                this.isRestricted = args.getBoolean("isPc");
                this.androidVer = args.getInt("androidVer");

                // With an empty id no presenter or adapter is created, so refreshCallback and
                // adapter stay as they were.
                if (!TextUtils.isEmpty(deviceId)) {
                    // The presenter is built with this view and the id and starts loading at once;
                    // its results arrive in onDataLoaded.
                    setRefreshCallback(new HomePresenter(this, deviceId));
                    refreshCallback.loadData();

                    connectNameText.setText(deviceName);

                    // A fresh adapter per device keeps items of the previous peer out of the list.
                    adapter = new SessionListAdapter(deviceId, this.avatar, deviceName);
                    adapter.setCallback(this);
                    listView.setAdapter(adapter);
                }

                // Set after the presenter starts, so any result that arrives later already sees
                // the right session type.
                isServiceSession = StringUtils.contentEquals(deviceId, "AllInOneShare_Service");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // When connected, possibly to another peer, dialog 10 first warns with the current
            // peer's name and this device's name, and opening the connect page waits for
            // shouldConfirm; when not connected it opens directly. Restricted sessions do nothing.
            case R.id.btn_receive:
                if (!isRestricted) {
                    if (TransferManager.getInstance().connected) {
                        DialogHelper.showDialog(10, getActivity(), new DialogHelper.Callback() {
                            @Override
                            public boolean shouldConfirm() {
                                openConnectPage();
                                WaLog.Builder builder = new WaLog.Builder();
                                builder.logType = "";
                                builder.module = "";
                                builder.page = getDefaultPageName();
                                builder.ckUrl = "";
                                builder.send();

                                return true;
                            }

                            @Override
                            public void onViewCreated(View contentView) {
                                DeviceInfo info = TransferManager.getInstance().connectedPeer;
                                TextView subtitleText = (TextView) contentView.findViewById(R.id.text_subtitle);
                                subtitleText.setText(getString(R.string.connect_warning, info.name, deviceName));
                            }

                            @Override
                            public void onConfirm() {
                                DialogHelper.dismissDialog();
                            }
                        });
                    } else {
                        openConnectPage();
                    }
                }
                break;
            // The feedback button exists only in the inflated service-session menu row.
            case R.id.feedback_btn:
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);

                WaLog.Builder feedbackBuilder = new WaLog.Builder();
                feedbackBuilder.logType = "";
                feedbackBuilder.module = "";
                feedbackBuilder.page = "";
                feedbackBuilder.ckUrl = "";
                feedbackBuilder.send();
                break;
            // Same pattern as receive, but the confirmed action is startSendFlow, which searches
            // for this peer's hotspot.
            case R.id.btn_send:
                if (!isRestricted) {
                    if (TransferManager.getInstance().connected) {
                        DialogHelper.showDialog(10, getActivity(), new DialogHelper.Callback() {
                            @Override
                            public boolean shouldConfirm() {
                                startSendFlow();

                                return true;
                            }

                            @Override
                            public void onViewCreated(View contentView) {
                                TextView subtitleText = (TextView) contentView.findViewById(R.id.text_subtitle);
                                subtitleText.setText(getString(R.string.connect_warning, TransferManager.getInstance().connectedPeer.name, deviceName));
                            }

                            @Override
                            public void onConfirm() {
                                DialogHelper.dismissDialog();
                            }
                        });
                    } else {
                        startSendFlow();
                    }
                }
                break;
            case R.id.menu:
                // The popup is built once. Focusable plus a background drawable and outside touch
                // let a touch outside dismiss it; a down event inside the content that no entry
                // takes also dismisses it, and every event reaching that listener is consumed.
                if (sessionMenu == null) {
                    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                    View popupView = layoutInflater.inflate(R.layout.session_menu_pop_window, null);

                    popupView.findViewById(R.id.disconnect).setOnClickListener(this);
                    TextView resumeButton = (TextView) popupView.findViewById(R.id.resume_trans);
                    resumeButton.setOnClickListener(this);
                    if (isRestricted) {
                        resumeButton.setTextColor(getResources().getColor(R.color.swof_color_C9C9C9));
                    }

                    sessionMenu = new PopupWindow(popupView, CommonUtils.dpToPx(190), CommonUtils.dpToPx(97));

                    final View contentView = sessionMenu.getContentView();

                    sessionMenu.setFocusable(true);
                    sessionMenu.setBackgroundDrawable(new BitmapDrawable());
                    sessionMenu.setOutsideTouchable(true);
                    contentView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                sessionMenu.dismiss();
                                return true;
                            }
                            return true;
                        }
                    });
                }
                // The popup's root view has window layout params only after showAsDropDown
                // attaches it, so the dim flag with amount 0.3 and the 10 dp right padding are
                // applied after showing and pushed through the window manager.
                sessionMenu.showAsDropDown(menuView);
                View contentView = sessionMenu.getContentView().getRootView();
                WindowManager wManager = (WindowManager) getActivity().getWindowManager();
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                layoutParams.dimAmount = 0.3f;
                contentView.setPadding(0, 0, CommonUtils.dpToPx(10), 0);
                wManager.updateViewLayout(contentView, layoutParams);
                break;
            case R.id.disconnect:
                if (sessionMenu != null) {
                    sessionMenu.dismiss();
                }
                // Dialog 0 asks for confirmation; the current connection is closed only in
                // shouldConfirm.
                DialogHelper.showDialog(0, getActivity(), new DialogHelper.Callback() {
                    @Override
                    public boolean shouldConfirm() {
                        AppUtils.closeCurrentConnection();

                        WaLog.Builder builder = new WaLog.Builder();
                        builder.logType = "";
                        builder.module = "";
                        builder.page = getDefaultPageName();
                        builder.ckUrl = "";
                        builder.send();

                        return true;
                    }

                    @Override
                    public void onViewCreated(View contentView) {

                    }

                    @Override
                    public void onConfirm() {
                        DialogHelper.dismissDialog();
                    }
                });
                break;
            // Resends the connected peer's tasks from TransferManager3 through sendSelectedItems;
            // with no connected peer nothing is sent, but the event is still logged.
            case R.id.resume_trans:
                if (sessionMenu != null) {
                    sessionMenu.dismiss();
                }

                if (!isRestricted) {
                    DeviceInfo info = TransferManager.getInstance().connectedPeer;
                    if (info != null) {
                        ArrayList<ProgressBean> tasks = TransferManager3.getInstance().getTasksByKey(info.utdid);
                        sendSelectedItems(tasks);
                    }

                    WaLog.Builder builder = new WaLog.Builder();
                    builder.logType = "";
                    builder.module = "";
                    builder.page = "";
                    builder.ckUrl = "";
                    builder.send();
                }
                break;
            // Both views act as back: isReady closes an overlay fragment, input mode or the popup,
            // or else returns to the share tab.
            case R.id.btn_exit:
            case R.id.connect_state_layout:
                AppUtils.hideSoftInput(exitButton);

                isReady();
                break;
            // Swaps the menu row for the input row, focuses the edit box, opens the keyboard and
            // jumps to the last item so the newest message stays visible above it.
            case R.id.msg_input_btn:
                msgMenuContainer.setVisibility(View.GONE);
                msgInputContainer.setVisibility(View.VISIBLE);

                EditText inputEdit = (EditText) getView().findViewById(R.id.msg_input_edittext);
                inputEdit.requestFocus();
                AppUtils.showSoftInput2(getActivity(), inputEdit);
                inputMode = true;
                listView.setSelection(adapter.getCount() - 1);

                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "";
                builder.module = "";
                builder.page = "";
                builder.ckUrl = "";
                builder.send();

                break;
            // Blank text is ignored; otherwise the box is cleared and, on a worker thread, two
            // fileType 8 records for this device are stored: the typed text with hasHash 1 and the
            // canned feedback_response string with hasHash 0, using the same hasHash split as
            // sendSelectedItems and the delete handler.
            case R.id.msg_input_send_btn:
                inputEdit = (EditText) getView().findViewById(R.id.msg_input_edittext);
                final String content = inputEdit.getText().toString();
                if (StringUtils.isBlank(content)) {
                    return;
                }
                inputEdit.setText("");

                ThreadPools.postToWork(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBean receivedBean = new ProgressBean();
                        receivedBean.fileType = 8;
                        receivedBean.nameKey = content;
                        receivedBean.digest = deviceId;
                        receivedBean.hasHash = 1;
                        receivedBean.timestamp = System.currentTimeMillis();
                        RecordDbManager.getInstance().upsertRecord(receivedBean, "transfer");


                        ProgressBean sendBean = new ProgressBean();
                        sendBean.fileType = 8;
                        sendBean.nameKey = getResources().getString(R.string.feedback_response);
                        sendBean.digest = deviceId;
                        sendBean.hasHash = 0;
                        sendBean.timestamp = System.currentTimeMillis();
                        RecordDbManager.getInstance().upsertRecord(sendBean, "transfer");
                    }
                });

                AppUtils.hideSoftInput(view);
                // The refresh is requested right after posting the write, without waiting for the
                // worker.
                refreshCallback.onRefresh(false);

                WaLog.Builder builder2 = new WaLog.Builder();
                builder2.logType = "";
                builder2.module = "";
                builder2.page = "";
                builder2.ckUrl = "";
                builder2.send();
                break;
            case R.id.share_btn:
                // PC connections are refused with a toast and return before the click is logged.
                if (TransferManager.getInstance().isPcConnected()) {
                    Context appContext = AppContext.appContext;
                    AppUtils.showToast(appContext, appContext.getResources().getString(R.string.to_pc_notsupport));
                    return;
                }
                // Connected to this session's peer: opens SwofActivity, reusing an existing
                // instance and clearing what is above it, without a transition, and asks the next
                // load to jump to the newest item. Otherwise it starts the hotspot search for this
                // peer.
                if (TransferManager.getInstance().connected && (TransferManager.getInstance().connectedPeer == null || TransferManager.getInstance().connectedPeer.utdid.equals(deviceId))) {
                    if (TransferManager.getInstance().connected && (TransferManager.getInstance().connectedPeer == null || TransferManager.getInstance().connectedPeer.utdid.equals(deviceId))) {
                        Intent jumpIntent = new Intent();
                        jumpIntent.setClass(getActivity(), SwofActivity.class);
                        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getActivity().startActivity(jumpIntent);
                        getActivity().overridePendingTransition(0, 0);
                        scrollToBottom = true;
                    }
                } else {
                    startSendFlow();
                }

                WaLog.Builder builder3 = new WaLog.Builder();
                builder3.logType = "";
                builder3.module = "";
                builder3.page = "";
                builder3.ckUrl = "send";
                builder3.send();
                break;
            case R.id.msg:
                // A top tip jumps to the first unfinished item; a bottom tip jumps to the end and
                // counts every item as seen. Either way the tip is hidden and unfinished items are
                // marked pending.
                if (isTipsGravity(Gravity.TOP)) {
                    int index = findFirstUnreadIndex();
                    listView.setSelection(index);
                    reportSessionStat(true);
                } else {
                    listView.setSelection(adapter.getCount() - 1);
                    msgCount = adapter.getCount();
                    reportSessionStat(false);
                }

                if (unreadTips.getVisibility() == View.VISIBLE) {
                    unreadTips.setVisibility(View.GONE);
                }

                cancelUnfinishedTransfers();
                break;
            default:
                break;
        }
    }

    private void cancelUnfinishedTransfers() {
        // A missing or empty adapter returns early, so no peer list refresh happens either.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }

        int count = adapter.getCount();
        // Every unfinished item is marked pending in TransferManager3; finished ones are left
        // alone, and the peer list is refreshed once after the loop.
        for (int i = 0; i < count; i++) {
            ProgressBean bean = adapter.getTransferItem(i);
            if (!bean.isFinished()) {
                TransferManager3.getInstance().markPending(bean);
            }
        }

        PeerListManager.getInstance().refresh(true);
    }

    /**
     * Static, as it reads no fragment state; isTop picks the ckUrl of the event.
     */
    private static void reportSessionStat(boolean isTop) {
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "";
        builder.module = "";
        builder.ckUrl = isTop ? "" : "";
        builder.send();
    }

    private void reportUnreadTipsShown(boolean isTips) {
        // isShown also checks the ancestors, so nothing is logged while the tip or its parents are
        // hidden.
        if (!unreadTips.isShown()) {
            return;
        }
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "view";
        builder.module = "";
        builder.page = "";
        builder.action = isTips ? "" : "";
        builder.send();
    }


    /**
     * Linear scan for the first item that is not finished; returns -1 for an empty list or when
     * every item is finished.
     */
    private int findFirstUnreadIndex() {
        int size = adapter.getCount();
        for (int i = 0; i < size; ++i) {
            ProgressBean b = adapter.getTransferItem(i);
            if (!b.isFinished()) {
                return i;
            }
        }
        return -1;
    }

    protected static String getDefaultPageName() {
        return "";
    }

    final void openConnectPage() {
        startConnectPage();

        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "";
        builder.module = "";
        builder.page = "";
        builder.action = "";
        builder.ckUrl = "";
        // Logged with error "0" after the connect page has been started.
        builder.error = "0";
        builder.send();
    }

    private void startConnectPage() {
        SwofConnectActivity.startWithPage(getActivity(), "");
    }

    private void startHotspotConnect() {
        // Passes this session's deviceId and androidVer, so the search looks for this peer rather
        // than any device.
        SwofConnectActivity.startHotspotSearchForDevice(getActivity(), "", deviceId, androidVer);
    }

    /**
     * Needs a connected peer with a utdid whose features include bit value 2, else it shows a
     * toast or does nothing. Items with hasHash 1 are sent again as a new file list and items with
     * hasHash 0 are asked to resume by id; other values are skipped. For example hasHash values
     * [1, 0, 1] give two uploads and one resume id.
     */
    private void sendSelectedItems(ArrayList<ProgressBean> items) {
        DeviceInfo deviceInfo = TransferManager.getInstance().connectedPeer;
        if (deviceInfo != null && deviceInfo.utdid != null) {
            if (!BitUtil.intersects(deviceInfo.features, 2L)) {
                ToastUtils.showToast(getActivity(), R.string.feature_not_supported, Toast.LENGTH_SHORT);
                return;
            }

            if (items != null && items.size() > 0) {
                ArrayList<ProgressBean> uploadList = new ArrayList<ProgressBean>();
                ArrayList<ProgressBean> resumeList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    ProgressBean entry = items.get(i);
                    if (entry.hasHash == 0) {
                        resumeList.add(entry);
                    } else if (entry.hasHash == 1) {
                        uploadList.add(entry);
                    }
                }

                if (uploadList.size() > 0) {
                    ArrayList<FileBean> fileList = new ArrayList<>();
                    // One task id, from the current time in milliseconds, covers the whole batch
                    // sent below.
                    String taskid = String.valueOf(System.currentTimeMillis());
                    long time = System.currentTimeMillis();
                    for (int i = 0; i < uploadList.size(); i++) {
                        ProgressBean task = uploadList.get(i);
                        // retryIndex 2 is set before toRequest converts the bean; if
                        // TransferManager3 then holds a send task under the new fileId, it gets
                        // the same retryIndex and state 3.
                        task.retryIndex = 2;
                        FileBean fb = TransferManager3.getInstance().toRequest(task);
                        ProgressBean addedTask = TransferManager3.getInstance().getSendTask(fb.fileId);
                        if (null != addedTask) {
                            addedTask.retryIndex = task.retryIndex;
                            addedTask.state = 3;
                        }
                        fileList.add(fb);
                    }
                    // The list goes to the peer first, and only then is each bean dispatched
                    // through TransferManager.
                    TransferManager3.getInstance().sendFileList(fileList, taskid, deviceInfo.utdid);

                    for (int i = 0; i < uploadList.size(); i++) {
                        ProgressBean task = uploadList.get(i);
                        TransferManager.getInstance().dispatchTask(task, null);
                    }
                }

                if (resumeList.size() > 0) {
                    AvatarInfo myInfo = TransferManager.getInstance().getUserInfo();
                    // Resume requests carry the beans' hashIds, in input order, with the local
                    // avatarKey.
                    int[] cids = new int[resumeList.size()];
                    for (int i = 0; i < resumeList.size(); i++) {
                        cids[i] = resumeList.get(i).hashId;
                    }
                    Packet2 packet = MessageProtocol.buildResumeMessage(cids, myInfo.avatarKey, 2);
                    MessageChannel.send(deviceInfo.ip, deviceInfo.serverPort, packet);
                }
            }
        }
    }

    private void onConnectTimeout() {
        // The toast only appears when no connection was made; held failed items are resent either
        // way, and sendSelectedItems itself needs a connected peer.
        if (!TransferManager.getInstance().connected) {
            ToastUtils.showToast(AppContext.appContext, R.string.swof_hotspot_connect_fail_timeout, Toast.LENGTH_SHORT);
        }
        if (failedItems != null) {
            sendSelectedItems(new ArrayList<ProgressBean>(failedItems));
        }
    }

    final void startSendFlow() {
        startHotspotConnect();

        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "";
        builder.module = "";
        builder.action = "";
        builder.ckUrl = "";
        // The event also carries the param "locat" and TransferManager3's fileCount.
        WaLog.Builder paramBuilder = builder.addParam("locat", "three").setCount(TransferManager3.getInstance().fileCount);
        paramBuilder.page = "";
        paramBuilder.send();
    }

    private void setRefreshCallback(HomeContract.RefreshCallback callback) {
        // Rejects a null callback at once, so later refreshCallback calls have a presenter to
        // reach.
        refreshCallback = NullChecks.requireNonNull(callback);
    }

    @Override
    public void onDataLoaded(ArrayList<ProgressBean> list) {
        if (animating) {
            if (!ShareConfig.multiCoreDevice) {
                pendingList = list;
                return;
            }
        }
        int last = -1;
        if (initialLoad) {
            updateUnreadTips();
        } else {
            // Measured before the items are replaced, so it compares against the old count; with
            // 30 items and position 20 the user is not at the end.
            last = listView.getLastVisiblePosition();
            if (adapter.getCount() > 0 && last < adapter.getCount() - 1) {
                ProgressBean b = null;
                if (list != null && list.size() > 0) {
                    b = list.get(list.size() - 1);
                }

                // A newest item with hasHash 0 while the user is away from the end shows the
                // bottom tip and cancels the jump, so reading is not interrupted. An empty list
                // leaves b null and shows no tip.
                if (b != null && b.hasHash == 0) {
                    showUnreadTips(list.size() - msgCount, false);
                    scrollToBottom = false;
                }
            }
        }

        // The items are replaced in place, so the adapter instance and its callback stay the same.
        adapter.items.clear();
        adapter.items.addAll(0, list);
        adapter.notifyDataSetChanged();

        if (scrollToBottom || initialLoad) {
            // Setting the adapter again resets the position; the selection is posted to the main
            // thread so it runs after the new layout and lands on the last item.
            listView.setAdapter(adapter);
            ThreadPools.postToMain(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(adapter.getCount() - 1);
                }
            });
            scrollToBottom = false;
            msgCount = list.size();
        }
        // Cleared on both paths, so a scroll request lasts for exactly one load.
        scrollToBottom = false;
        initialLoad = false;
    }

    /**
     * The tip's gravity records its kind: TOP with a count for unread items on entry, BOTTOM with
     * the generic text for items that arrive while reading; isTipsGravity reads it back. Detached
     * fragments are skipped, and the view event is logged only when the tip becomes visible.
     */
    private void showUnreadTips(int count, boolean stat) {
        if (getActivity() == null) {
            return;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) unreadTips.getLayoutParams();
        if (stat) {
            msgText.setText(getString(R.string.session_new_message_with_count, count));
            if (lp.gravity != Gravity.TOP) {
                lp.gravity = Gravity.TOP;
            }
            unreadTips.setLayoutParams(lp);
        } else {
            if (lp.gravity != Gravity.BOTTOM) {
                lp.gravity = Gravity.BOTTOM;
            }
            msgText.setText(R.string.session_new_message);
            unreadTips.setLayoutParams(lp);
        }
        if (unreadTips.getVisibility() != View.VISIBLE) {
            unreadTips.setVisibility(View.VISIBLE);
            reportUnreadTipsShown(stat);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the unread message service whenever the page starts; startService can throw
        // IllegalStateException when the app may not start services from the background, and that
        // case is ignored.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), UnreadMessageNotificationService.class);
            try {
                getActivity().startService(intent);
            } catch (IllegalStateException e) {
                //ignore
            }
        }
    }


    @Override
    public void showLoading(boolean isLoading) {
        // Called by the presenter to show or hide the progress bar.
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmpty(boolean isEmpty) {
        // Called by the presenter to show or hide the "no session record" view.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Always drops the keep-screen-on flag when the page stops; onResume sets it again if a
        // send for this device is still running.
        disableKeepScreenOn();
    }

    private void enableKeepScreenOn() {
        // The window comes from the host activity, so a detached fragment does nothing and
        // keepScreenOn keeps its value.
        if (getActivity() == null) {
            return;
        }

        if (!keepScreenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = true;
        }
    }

    private void disableKeepScreenOn() {
        if (getActivity() == null) {
            return;
        }

        if (keepScreenOn) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = false;
        }
    }


    @Override
    public void onConnect(int state, int type, TransportBean data, boolean isServer) {
        DeviceInfo deviceInfo = TransferManager.getInstance().connectedPeer;
        if (deviceInfo != null && deviceId != null && !deviceId.equals(deviceInfo.utdid)) {
            return;
        }

        if (state == 5 || state == 4 || state == 3 || (state == 2 && type == 0)) {
            int pos = listView.getLastVisiblePosition();
            if (pos == -1 || pos == adapter.getCount() - 1) {
                scrollToBottom = true;
            }
            refreshCallback.onRefresh(true);
        }
        if (data instanceof ProgressBean) {
            ProgressBean b = (ProgressBean) data;
            // A bean in state 2 with sizeKind 204 that is not cancelled is kept in failedItems;
            // when it is the adapter's last item, by identity, the list is scrolled so the item's
            // bottom sits 50 dp above the screen bottom.
            if (state == 2 && b.sizeKind == 204 && !b.cancelled) {
                adapter.notifyDataSetChanged();
                if (failedItems == null) {
                    failedItems = new HashSet<>();
                }
                if (adapter.getCount() > 0) {
                    if (adapter.getTransferItem(adapter.getCount() - 1) == b) {
                        // Posted so the measure runs after notifyDataSetChanged has laid out the
                        // rows. For example, bottom 1900 px with screen 1920 px and 50 dp at 150
                        // px gives screenY 1770 and a scroll of 130 px.
                        ThreadPools.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                int visibleCount = listView.getChildCount();
                                if (visibleCount > 0) {
                                    View lastChild = listView.getChildAt(visibleCount - 1);
                                    int[] pos = new int[2];
                                    lastChild.getLocationOnScreen(pos);
                                    int bottom = pos[1] + lastChild.getHeight();
                                    int screenY = CommonUtils.getScreenHeight() - CommonUtils.dpToPx(50);
                                    int offsetY = bottom - screenY;

                                    scrollSessionListBy(offsetY);
                                }
                            }
                        });
                    }
                }

                failedItems.add(b);
            }
            // State 0 for a bean the list does not yet hold triggers a reload so it appears.
            if (state == 0) {
                if (!adapter.items.contains(b)) {
                    refreshCallback.onRefresh(true);
                }
            }
        }
        // States 4 and 0 add the keep-screen-on flag and states 2, 1 and 3 drop it; other states
        // leave it as it is.
        if (!keepScreenOn && (state == 4 || state == 0)) {
            enableKeepScreenOn();
        } else if (keepScreenOn && (state == 2 || state == 1 || state == 3)) {
            disableKeepScreenOn();
        }
    }

    /**
     * Scrolls the session list by the given offset; before KitKat through the hidden trackMotionScroll.
     */
    private void scrollSessionListBy(int offset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            listView.scrollListBy(offset);
            return;
        }
        // trackMotionScroll takes deltas with the opposite sign to scrollListBy, hence the
        // negation; if the reflective call fails, the list simply does not move.
        int delta = -offset;
        try {
            Method trackMotionScroll = AbsListView.class.getDeclaredMethod("trackMotionScroll", int.class, int.class);
            trackMotionScroll.setAccessible(true);
            trackMotionScroll.invoke(listView, delta, delta);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onCode(int reason) {

    }

    @Override
    public void onProgress(int progress, int flag) {

    }

    @Override
    public void onError(int info, int opt, int code, String msg) {

    }

    @Override
    public void onMessage(int info, String msg) {

    }

    @Override
    public void onComplete(boolean isOutgoing, String category, Map<String, DeviceInfo> peers) {
        refreshCallback.loadData();
        updateSessionViews();
    }

    @Override
    public void onCompleteDetailed(boolean isOutgoing, String category, Map<String, DeviceInfo> peers, boolean fail, boolean force_stop, String error_msg) {
        updateSessionViews();
        disableKeepScreenOn();

        if (failedItems != null) {
            failedItems.clear();
            failedItems = null;
        }
    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onToggle(boolean isAvailable) {

    }

    @Override
    public void onHint(String category) {
    }

    @Override
    public void onResult(boolean isCreate, int info, String msg) {
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onItemLongClick(ProgressBean item) {
        showItemMenu(item);
    }

    /**
     * The open entry is added only for a sent item whose file exists or a received item in state
     * 0, titled by fileType (1 and 2 play, 5 look, 6 open or install depending on whether the APK
     * is installed); delete is always added. The hold event is logged after showing.
     */
    public void showItemMenu(ProgressBean bean) {
        if (bean == null) {
            return;
        }

        menuDialog = new MenuDialog(getActivity(), new MenuDialog.ItemListener() {
            @Override
            public void onItemSelected(final MenuDialog.MenuItem menuItem) {
                switch (menuItem.id) {
                    case 1:// open
                        // The tag carries the bean passed into the menu item, so the handler acts
                        // on the long-pressed row.
                        TransportBean transportBean = (TransportBean) menuItem.tag;
                        if (adapter != null) {
                            adapter.openItem(getActivity(), transportBean);
                        }
                        menuDialog.dismiss();
                        break;
                    case 2:// delete
                        menuDialog.dismiss();
                        // Dialog 8 confirms. When DialogHelper.isRemembered() is true the file and
                        // its thumbnail are deleted asynchronously; then the bean leaves the send
                        // map (hasHash 1) or the receive map, its record is deleted by hashId, it
                        // leaves the adapter, and a bean in state 2 has its transfer cancelled.
                        DialogHelper.showDialog(8, getActivity(), new DialogHelper.Callback() {
                            @Override
                            public boolean shouldConfirm() {
                                ProgressBean b = (ProgressBean) menuItem.tag;
                                // Taken at confirm time; the null check covers the case where no
                                // adapter exists.
                                SessionListAdapter a = adapter;
                                boolean reset = DialogHelper.isRemembered();
                                if (reset) {
                                    //delete file
                                    FileUtils.deleteFileAsync(b.filePath);
                                    FileUtils.deleteFileAsync(ThumbnailCache.getThumbnailPath(String.valueOf(b.hashId)));
                                }
                                if (b.hasHash == 1) {
                                    TransferManager3.getInstance().removeFromSendMap(b);
                                } else {
                                    TransferManager3.getInstance().removeFromReceiveMap(b);
                                }
                                RecordDbManager.getInstance().deleteTransferById(b.hashId);
                                if (a != null) {
                                    a.items.remove(b);
                                    a.notifyDataSetChanged();
                                }

                                WaLog.Builder builder = new WaLog.Builder();
                                builder.logType = "";
                                builder.module = "";
                                builder.page = "";
                                builder.action = TransferManager.getInstance().connected ? "" : "";
                                builder.size = String.valueOf(b.categoryType);
                                WaLog.Builder suffixBuilder = builder.setResourceType(FileUtils.getFileSuffix(b.filePath, false));
                                suffixBuilder.ckUrl = "del";
                                suffixBuilder.send();

                                if (b.state == 2) {
                                    adapter.cancelTransfer(b);
                                }

                                return true;
                            }

                            @Override
                            public void onViewCreated(View contentView) {

                            }

                            @Override
                            public void onConfirm() {

                            }
                        });
                        break;
                }
            }
        });
        if ((bean.hasHash == 1 && bean.exists) || (bean.hasHash == 0 && bean.state == 0)) {
            String menu_title = AppContext.appContext.getResources().getString(R.string.menu_open);
            switch (bean.fileType) {
                case 1:
                case 2:
                    menu_title = AppContext.appContext.getResources().getString(R.string.menu_play);
                    break;
                case 5:
                    menu_title = AppContext.appContext.getResources().getString(R.string.menu_look);
                    break;
                case 6:
                    menu_title = FileUtils.isApkInstalled(bean.filePath) ? AppContext.appContext.getResources().getString(R.string.menu_open) : AppContext.appContext.getResources().getString(R.string.menu_install);
                    break;
                default:
                    break;
            }
            menuDialog.addItem(new MenuDialog.MenuItem(1, menu_title, bean));
        }
        menuDialog.addItem(new MenuDialog.MenuItem(2, AppContext.appContext.getResources().getString(R.string.menu_delete), bean));

        menuDialog.show();

        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "";
        builder.module = "";
        builder.page = "";
        builder.action = TransferManager.getInstance().connected ? "" : "";
        builder.size = String.valueOf(bean.categoryType);
        builder.fileType = String.valueOf(bean.fileType);
        WaLog.Builder suffixBuilder = builder.setResourceType(FileUtils.getFileSuffix(bean.filePath, false));
        suffixBuilder.ckUrl = "hold";
        suffixBuilder.send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (CommonUtils.isLocationEnabled()) {
                    startHotspotConnect();
                } else {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.swof_open_gps_fail), Toast.LENGTH_LONG);
                }
                break;
            case 11:
                startConnectPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int count) {
        // Index of the last visible row, and msgCount only ever rises to it plus one: first 10
        // with 8 visible gives 17, so msgCount becomes at least 18. This runs before the adapter
        // check, so it works on an empty page too.
        int visible = firstVisibleItem + visibleItemCount - 1;
        if (msgCount < visible + 1) {
            msgCount = visible + 1;
        }
        if (adapter == null) {
            return;
        }
        // The bottom tip goes away once the last item is in view.
        if (isTipsGravity(Gravity.BOTTOM) && visible == adapter.getCount() - 1) {
            unreadTips.setVisibility(View.GONE);
            return;
        }

        if (isTipsGravity(Gravity.TOP)) {
            if (firstUnreadIndex < 0) {
                firstUnreadIndex = findFirstUnreadIndex();
            }
            // The top tip goes away once the first unfinished item scrolls into view, and
            // unfinished items are then marked pending.
            if (firstUnreadIndex >= 0 && firstVisibleItem <= firstUnreadIndex) {
                unreadTips.setVisibility(View.GONE);
                cancelUnfinishedTransfers();
            }
        }
    }



    @Override
    public void onItem(AvatarInfo info) {
        // Only updates for this session's peer change the header; the adapter is changed only when
        // it was built for the same id, then redrawn with the new name and type.
        if (info.avatarKey.equals(deviceId)) {
            connectNameText.setText(info.avatarName);
            SessionListAdapter a = adapter;
            if (null != a) {
                if (info.avatarKey.equals(a.deviceId)) {
                    a.deviceName = info.avatarName;
                    a.deviceType = info.avatarType;
                    a.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFilesChanged(Map<String, DeviceInfo> peers) {
    }

    @Override
    public void onFinish() {
        // Builds an AvatarInfo for the connected peer and sets its model name from the peer's
        // name.
        DeviceInfo d = TransferManager.getInstance().connectedPeer;
        if (d != null) {
            AvatarInfo info = new AvatarInfo(d.utdid);
            info.setModelName(d.name);
        }
    }

    @Override
    public boolean isReady() {
        if (createHotspotFragment != null && createHotspotFragment.isShowing()) {
            // The overlay is removed with a plain commit, and its path, entry and state are logged
            // with ckUrl "back".
            getActivity().getSupportFragmentManager().beginTransaction().remove(createHotspotFragment).commit();
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "";
            builder.module = "";
            builder.action = createHotspotFragment.getCurrentPath();
            WaLog.Builder statusBuilder = builder.addParam("", createHotspotFragment.entry);
            statusBuilder.page = createHotspotFragment.statusTag();
            statusBuilder.ckUrl = "back";
            statusBuilder.send();

            return true;
        }
        if (receiveFragment != null && receiveFragment.isShowing()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(receiveFragment).commit();
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "";
            builder.module = "";
            builder.action = receiveFragment.getCurrentPath();
            WaLog.Builder statusBuilder = builder.addParam("", receiveFragment.entry);
            statusBuilder.page = receiveFragment.getStateName();
            statusBuilder.ckUrl = "back";
            statusBuilder.send();

            return true;
        }
        if (inputMode) {
            msgMenuContainer.setVisibility(View.VISIBLE);
            msgInputContainer.setVisibility(View.GONE);
            inputMode = false;
            return true;
        }
        if (sessionMenu != null && sessionMenu.isShowing()) {
            sessionMenu.dismiss();

            return true;
        }
        if (!"phone_clone".equals(fromSource) && getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showShareTab(true, true);
        }
        return true;
    }

    private void updateUnreadTips() {
        // The unread list for this device comes from PeerListManager; a non-empty list shows the
        // top tip with its size, and an empty or missing one hides a visible tip.
        ArrayList<ProgressBean> unreadList = PeerListManager.getInstance().devicesByName.get(deviceId);
        if (unreadList != null && unreadList.size() > 0) {
            if (unreadList.size() > 0) {
                showUnreadTips(unreadList.size(), true);
            }
        } else if (unreadTips != null && unreadTips.getVisibility() == View.VISIBLE) {
            unreadTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListChanged(HashMap<String, ArrayList<ProgressBean>> devices) {
        if (isTipsGravity(Gravity.TOP)) {
            updateUnreadTips();
        }
    }

    private boolean isTipsGravity(int gravity) {
        // Returns false whenever the tip is missing or hidden, so each gravity check also checks
        // visibility.
        if (unreadTips != null && unreadTips.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) unreadTips.getLayoutParams();
            return lp.gravity == gravity;
        }
        return false;
    }
}
