package com.ai.vshare.home.history.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.dialog.MenuDialog;
import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.home.shareitem.ShareItem;
import com.ai.vshare.home.history.presenter.HistoryUserPresenter;
import com.ai.vshare.home.user.adapter.UserListAdapter;
import com.ai.vshare.peer.PeerListManager;
import com.ai.vshare.util.SharePrefs;
import com.share.aio.R;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.callback.TransferListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.data.RemoveDeviceTask;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists peers from the transfer history. Transfer and peer-list listeners live from onAttach to
 * onDetach; presenter event listeners are removed in onPause.
 */
public final class HistoryUserFragment extends BaseFragment implements PeerListManager.ListListener, HistoryUserView, TransferListener {
    private ListView listView;
    UserListAdapter adapter;
    private View emptyView;
    private TextView emptyText;
    private View loadingBar;
    private HistoryUserPresenter presenter;

    public static HistoryUserFragment newInstance() {
        return new HistoryUserFragment();
    }

    public final int getLayoutId() {
        return R.layout.fragment_history_user;
    }

    public final void onViewReady(View view) {
        super.onViewReady(view);
        this.listView = view.findViewById(R.id.history_user_listview);
        this.listView.setSelector(CommonUtils.createRippleBackground());
        this.emptyView = view.findViewById(R.id.user_empty_view);
        view.findViewById(R.id.layout_empty_imageview).setVisibility(View.GONE);
        this.emptyText = view.findViewById(R.id.layout_empty_textview);
        this.loadingBar = view.findViewById(R.id.user_loading_bar);
        this.adapter = new UserListAdapter(view.getContext());
        this.listView.setAdapter(this.adapter);
        // Creating the presenter subscribes it to EventBus; onPause unsubscribes it.
        this.presenter = new HistoryUserPresenter(this);
        this.listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public final void onItemClick(
                            AdapterView<?> parent, View itemView, int position, long id) {
                        // Peer data rides in ShareItem fields: path is the peer id, type the
                        // avatar, checked the PC flag and state the Android version.
                        ShareItem item = (ShareItem) HistoryUserFragment.this.adapter.getItem(position);
                        HomeActivity activity = (HomeActivity) HistoryUserFragment.this.getActivity();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.path);
                        bundle.putString("name", item.name);
                        bundle.putInt("avatar", item.type);
                        bundle.putBoolean("isPc", item.checked);
                        bundle.putInt("androidVer", item.state);
                        activity.addSessionFragment(bundle, true);
                        // The AllInOneShare_Service entry is logged as a robot click, every other
                        // entry as a user click.
                        if (StringUtils.contentEquals(item.path, "AllInOneShare_Service")) {
                            WaLog.Builder event = new WaLog.Builder();
                            event.logType = "ck";
                            event.module = "fri";
                            event.page = "fri";
                            event.ckUrl = "robot";
                            event.send();
                        } else {
                            WaLog.Builder event = new WaLog.Builder();
                            event.logType = "ck";
                            event.module = "fri";
                            event.page = "fri";
                            event.ckUrl = "u";
                            event.send();
                        }

                        // Opening the service entry clears its unread badge both in the visible
                        // list and in the stored counter.
                        if ("AllInOneShare_Service".equals(item.path) && item.unreadCount > 0) {
                            item.unreadCount = 0;
                            HistoryUserFragment.this.adapter.items.set(position, item);
                            HistoryUserFragment.this.adapter.notifyDataSetChanged();
                            SharePrefs.putInt("feekbackUnreadMsg", 0);
                        }
                    }
                });
        this.listView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    public final boolean onItemLongClick(
                            AdapterView<?> parent, View itemView, int position, long id) {
                        // Anything that is not a ShareItem swallows the long press without showing
                        // a menu.
                        if (HistoryUserFragment.this.adapter.getItem(position) instanceof ShareItem) {
                            final ShareItem item = (ShareItem) HistoryUserFragment.this.adapter.getItem(position);
                            // The service entry and the currently connected peer cannot be
                            // deleted. Returning true consumes the press, so no item click
                            // follows.
                            if ("AllInOneShare_Service".equals(item.path)) {
                                return true;
                            } else {
                                DeviceInfo peer = TransferManager.getInstance().connectedPeer;
                                if (peer != null && peer.utdid.equals(item.path)) {
                                    return true;
                                } else {
                                    MenuDialog menu =
                                            new MenuDialog(
                                                    HistoryUserFragment.this.getContext(),
                                                    new MenuDialog.ItemListener() {
                                                        public final void onItemSelected(MenuDialog.MenuItem menuItem) {
                                                            final HistoryUserFragment fragment = HistoryUserFragment.this;
                                                            DialogHelper
                                                                    .showDeleteDialog(
                                                                            fragment.getActivity(),
                                                                            item.name,
                                                                            item.path,
                                                                            new DialogHelper.Callback() {
                                                                                // The record is removed on RecordDbManager's handler
                                                                                // while the row leaves the list at once, without
                                                                                // waiting for the database.
                                                                                public final boolean shouldConfirm() {
                                                                                    RecordDbManager manager = RecordDbManager.getInstance();
                                                                                    String userId = item.path;
                                                                                    boolean remember = DialogHelper.isRemembered();
                                                                                    manager.handler.post(new RemoveDeviceTask(manager, userId, remember));
                                                                                    fragment.adapter.items.remove(item);
                                                                                    fragment.adapter.notifyDataSetChanged();
                                                                                    WaLog.Builder event = new WaLog.Builder();
                                                                                    event.logType = "ck";
                                                                                    event.module = "fri";
                                                                                    event.page = "fri";
                                                                                    // lk when a peer is connected, uk otherwise.
                                                                                    event.action = TransferManager.getInstance().connected ? "lk" : "uk";
                                                                                    event.ckUrl = "u_del";
                                                                                    event.send();
                                                                                    return true;
                                                                                }

                                                                                public final void onConfirm() {
                                                                                }

                                                                                public final void onViewCreated(View dialogView) {
                                                                                }
                                                                            });
                                                        }
                                                    });
                                    // The menu item carries the row's ShareItem.
                                    menu.addItem(
                                            new MenuDialog.MenuItem(
                                                    2,
                                                    itemView.getResources()
                                                            .getString(R.string.menu_delete),
                                                    item));
                                    // The menu opens one item height below the row's top on
                                    // screen, in pixels. Example: a top of 1800 with a 48 item
                                    // height gives 1848. On a 1920 screen with a 56 tab bar and a
                                    // 24 status bar the limit is 1840, so the menu moves up by the
                                    // list-height dimension.
                                    int[] location = new int[2];
                                    itemView.getLocationOnScreen(location);
                                    int menuY =
                                            location[1]
                                                    + (int) itemView.getResources().getDimension(R.dimen.menu_item_height);
                                    // Shift the menu up when it would reach below the visible area
                                    if (menuY
                                            >= CommonUtils.getScreenHeight()
                                            - (int) itemView.getResources().getDimension(R.dimen.swof_view_tab_height)
                                            - CommonUtils.getStatusBarHeight(itemView.getContext())) {
                                        menuY =
                                                menuY
                                                        - (int) itemView.getResources().getDimension(R.dimen.transer_listview_height);
                                    }

                                    menu.showAt(menuY);
                                    return true;
                                }
                            }
                        } else {
                            return true;
                        }
                    }
                });
    }

    /**
     * Reloads every time the fragment resumes. Also starts the timer that trackDuration reads
     * under fraHisStartTime when the fragment is paused or hidden.
     */
    public final void onResume() {
        super.onResume();
        // Subscribes again what onPause removed (the sets ignore a repeat on the first resume).
        EventBus.getInstance().addItemListener(this.presenter);
        EventBus.getInstance().addTaskListener(this.presenter);
        this.presenter.load();
        CommonUtils.recordStartTime("fraHisStartTime", System.currentTimeMillis());
    }

    public final String getPageId() {
        return "fri";
    }

    public final String getCategory() {
        return "fri";
    }

    public final int getColumnCount() {
        return 6;
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the removal in onDetach, so a detached fragment gets no transfer or
        // peer-list callbacks.
        TransferManager.getInstance().addListener(this);
        PeerListManager.getInstance().addListener(this);
    }

    public final void onDetach() {
        super.onDetach();
        TransferManager.getInstance().removeListener(this);
        PeerListManager.getInstance().removeListener(this);
    }

    public final void onProgress(int progress, int avgSpeed) {
    }

    public final void onFilesChanged(Map<String, DeviceInfo> devices) {
    }

    /**
     * Any finished transfer, successful or not, reloads the history.
     */
    public final void onComplete(boolean success, String filePath, Map<String, DeviceInfo> fileInfos) {
        this.presenter.load();
    }

    /**
     * Same reload for the detailed completion callback.
     */
    public final void onCompleteDetailed(boolean success, String filePath, Map<String, DeviceInfo> fileInfos, boolean firstFlag, boolean secondFlag, String message) {
        this.presenter.load();
    }

    public final void onResult(boolean success, int code, String message) {
    }

    public final void onError(int code, int what, int extra, String message) {
    }

    public final void onPause() {
        super.onPause();
        HistoryUserPresenter userPresenter = this.presenter;
        // Unsubscribes what the presenter's constructor subscribed.
        EventBus.getInstance().removeItemListener(userPresenter);
        EventBus.getInstance().removeTaskListener(userPresenter);
        this.trackDuration("fraHisStartTime", "fra_fr");
    }

    /**
     * A null or empty list shows the no-record text instead. A non-empty list replaces the
     * adapter's list object itself, so later edits through adapter.items change this same list.
     * Unread counts are then applied to the new rows.
     */
    public final void showItems(ArrayList<ShareItem> items) {
        if (items != null && items.size() > 0) {
            UserListAdapter userAdapter = this.adapter;
            if (items != null) {
                userAdapter.items = items;
                userAdapter.notifyDataSetChanged();
            }
            this.emptyView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            this.loadingBar.setVisibility(View.GONE);
            this.onListChanged(PeerListManager.getInstance().devicesByName);
        } else {
            this.emptyText.setText(this.getActivity().getResources().getString(R.string.no_connect_record));
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
            this.loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the empty view to show the load-error text.
     */
    public final void showError() {
        this.emptyText.setText(this.getActivity().getResources().getString(R.string.load_err_up_case));
        this.emptyView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
    }

    /**
     * Does nothing before the adapter exists or for an event without an id. Only the first row
     * whose path matches the id is renamed and given the new avatar.
     */
    public final void updateItem(AvatarInfo avatarInfo) {
        UserListAdapter userAdapter = this.adapter;
        if (userAdapter != null) {
            if (avatarInfo == null || TextUtils.isEmpty(avatarInfo.avatarKey)) {
                return;
            }
            for (int index = 0; index < userAdapter.items.size(); index++) {
                ShareItem item = userAdapter.items.get(index);
                if (avatarInfo.avatarKey.equals(item.path)) {
                    item.name = avatarInfo.avatarName;
                    item.type = avatarInfo.avatarType;
                    userAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public final void onToggle(boolean enabled) {
    }

    public final void onClosed() {
    }

    /**
     * Hiding closes the duration timer; showing again restarts it and refreshes unread counts,
     * without a reload.
     */
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.trackDuration("fraHisStartTime", "fra_fr");
        } else {
            CommonUtils.recordStartTime("fraHisStartTime", System.currentTimeMillis());
            this.onListChanged(PeerListManager.getInstance().devicesByName);
        }
    }

    public final void onCode(int code) {
    }

    public final void onMessage(int messageId, String messageContent) {
    }

    public final void onHint(String hint) {
    }

    /**
     * The adapter is null until onViewReady, so earlier peer-list events are dropped.
     */
    public final void onListChanged(HashMap<String, ArrayList<ProgressBean>> devicesByName) {
        if (this.adapter != null) {
            this.adapter.updateUnreadCounts(devicesByName);
        }
    }
}
