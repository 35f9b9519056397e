/*
 * Shows a category-based file browser inside a CategoryPagerFragment chosen by intent extras, with
 * a title bar, back and search buttons, a bottom panel for copy, delete, edit and share, and a
 * FileSelectView used while a transfer connection is up. The int field mode (0 normal, 1
 * selecting) drives the title bar select state and the bottom panel, and changeMode also pushes it
 * to every SelectableView fragment. Copy, delete and their stat events all read the selected items
 * from TransferManager3's unfinished task list. onSetup must read the intent before refreshUi adds
 * the fragment, so the fragment's arguments carry those values. A transfer listener added at the
 * end of onSetup and removed in onCleanup re-applies the connected or disconnected layout after
 * each transfer completes.
 */
package com.ai.vshare.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.contract.BottomViewProvider;
import com.ai.vshare.contract.DataLoadCallback;
import com.ai.vshare.contract.EditModeController;
import com.ai.vshare.contract.EmptyMarker;
import com.ai.vshare.contract.ItemConsumer;
import com.ai.vshare.contract.PanelController;
import com.ai.vshare.contract.Refreshable;
import com.ai.vshare.contract.SelectableView;
import com.ai.vshare.contract.Startable;
import com.ai.vshare.contract.TitleBarProvider;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.files.CopyTask;
import com.ai.vshare.home.search.SearchActivity;
import com.ai.vshare.home.sharecenter.local.BaseSwofActivity;
import com.ai.vshare.home.sharecenter.local.SwofConnectEntryActivity;
import com.ai.vshare.home.sharecenter.local.fragment.CategoryPagerFragment;
import com.ai.vshare.home.sharecenter.local.folderopen.FileManagerBottomView;
import com.ai.vshare.home.sharecenter.local.listener.DefaultTransferListener;
import com.ai.vshare.home.sharecenter.local.view.FileSelectView;
import com.ai.vshare.skin.SkinViews;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.widget.UCShareTitleBar;
import com.share.aio.R;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.Readiness;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatEvents;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the SelectableView, EmptyMarker, bottom-view and title-bar provider for its own
 * fragments and views, and as the click listener for the back and search buttons.
 */
public class FileManagerActivity extends BaseSwofActivity implements View.OnClickListener, SelectableView, EmptyMarker, BottomViewProvider, TitleBarProvider {
    /**
     * Starts at -1 so the first onNewIntent with no key_type extra is not ignored before onSetup
     * has run; readIntent later sets it from key_type, with 0 when the extra is absent.
     */
    int fileType = -1;
    /**
     * Only 1 counts as selecting; setMode treats every other value as leaving selection.
     */
    protected int mode;
    FileSelectView fileSelectView;
    private UCShareTitleBar titleBar;
    public CategoryPagerFragment fragment;
    protected FileManagerBottomView bottomView;
    /**
     * Falls back to "/" in readIntent when the intent carries no key_path.
     */
    private String path;
    private String fileName = "";
    private boolean isReceive;
    /**
     * readIntent keeps the previous value when key_r_id is absent, and showFragment passes it on
     * only when it is non-zero.
     */
    private int receiveId;
    protected ImageView searchButton;
    private TextView backButton;
    /**
     * While this Readiness reports ready, onBackPressed does nothing.
     */
    protected Readiness dialog;

    /**
     * Refilled from the unfinished task list each time a copy starts, and handed to CopyTask as
     * its source list.
     */
    List<String> selectedPaths = new ArrayList<>();

    /**
     * Both completion callbacks re-run refreshSelectView, so the layout follows the connection
     * state whether a transfer succeeds, times out or fails.
     */
    private DefaultTransferListener transferListener = new DefaultTransferListener(){
        @Override
        public final void onComplete(boolean isSend, String ip, Map<String, DeviceInfo> fileInfos) {
            refreshSelectView();
        }

        @Override
        public final void onCompleteDetailed(boolean isSend, String ip, Map<String, DeviceInfo> fileInfos, boolean hasTimeout, boolean isConnectFailed, String errCode) {
            refreshSelectView();
        }
    };

    @Override
    public void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);

        // Reset TransferManager3
        if (!TransferManager.getInstance().connected) {
            TransferManager3.getInstance().resetState();
        }

        fileType = 0;
        // Must run before setContentView and the title lookup below, because the title uses the
        // fileType read here and refreshUi later builds the fragment arguments from these fields.
        readIntent(getIntent());
        setContentView(R.layout.activity_file_manager);
        titleBar = (UCShareTitleBar) findViewById(R.id.file_title_bar);
        titleBar.setSelectState(true);
        titleBar.setTitleText(getTitleForType(fileType));
        titleBar.addStateListener(this);
        // Entering this state leaves the screen while connected and otherwise drops back to mode
        // 0. Both "sel_all" events differ only by click target, "1" from onExitEditMode and "0"
        // from onSelectAll. isEditMode always reports false, and onDelete opens search.
        titleBar.addSelectListener(new EditModeController() {
            @Override
            public final void onEnterEditMode() {
                if (TransferManager.getInstance().connected) {
                    onBackPressed();
                } else {
                    setMode(0);
                }
            }

            @Override
            public final void onExitEditMode() {
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "f_mgr";
                builder.page = fragment.getCurrentSource();
                builder.ckUrl = "1";
                builder.action = "sel_all";
                builder.send();
            }

            @Override
            public final void onSelectAll() {
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "f_mgr";
                builder.page = fragment.getCurrentSource();
                builder.ckUrl = "0";
                builder.action = "sel_all";
                builder.send();
            }

            @Override
            public final boolean isEditMode() {
                return false;
            }

            @Override
            public final void onDelete() {
                openSearch();
            }
        });
        searchButton = (ImageView) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        bottomView = (FileManagerBottomView) findViewById(R.id.file_manger_bottom_view);
        // The Refreshable callbacks are used here as the copy panel's confirm (startRefresh) and
        // cancel (stopRefresh) actions.
        bottomView.setOnCopyListener(new Refreshable() {
            @Override
            public final void startRefresh() {
                // The copy is only queued on the thread pool. changeMode(0) below runs at once,
                // not when the copy ends. The start callback clears fragment selection and the
                // stop callback shows the copy error toast. The selected files are the ones copied.
                selectedPaths.clear();
                for (ProgressBean selected : TransferManager3.getInstance().getUnfinishedTasks()) {
                    selectedPaths.add(selected.filePath);
                }
                ThreadPools.execute(new CopyTask(selectedPaths, fragment.getCurrentPath(), new Startable() {
                    @Override
                    public final void start() {
                        dispatchSelectMode(0);
                    }

                    @Override
                    public final void stop() {
                        ToastUtils.showToast(
                                FileManagerActivity.this,
                                getResources().getString(R.string.dialog_msg_filecopy_error),
                                Toast.LENGTH_SHORT
                        );
                    }
                }));
                changeMode(0);
            }

            @Override
            public final void stopRefresh() {
                // changeMode(0) leaves selection in the activity and in every selectable fragment,
                // and the panel is then set back to copy mode.
                changeMode(0);
                bottomView.setCopyMode(true);
            }
        });
        // Maps the panel's four buttons: show returns to mode 0, hide starts delete, expand enters
        // selection, and collapse opens the share entry.
        bottomView.setBottomViewListener(new PanelController() {
            @Override
            public final void show() {
                changeMode(0);
            }



            @Override
            public final void hide() {
                // The delete dialog opens only when at least one item is selected; the "delete"
                // click event below is still sent when nothing is selected.
                if (TransferManager3.getInstance().getUnfinishedTasks().size() > 0) {
                    // A column count of -223 or -222 picks dialog 8; any other value picks dialog
                    // 11.
                    if (-223 == fragment.getColumnCount() || -222 == fragment.getColumnCount()) {
                        DialogHelper.showDialog(
                                8,
                                FileManagerActivity.this,
                                new DialogHelper.Callback() {
                                    @Override
                                    public final void onViewCreated(View view) {
                                    }

                                    @Override
                                    public final boolean shouldConfirm() {
                                        // The del_cfm events are logged before
                                        // deleteSelectedFiles, because when files are not deleted
                                        // that call runs updateFileList at once, which resets
                                        // TransferManager3 state.
                                        logDeleteConfirm("0");
                                        // Files are deleted from storage only when the dialog's
                                        // remember option is set; otherwise only the lists are
                                        // updated, and the second argument is always false here.
                                        deleteSelectedFiles(DialogHelper.isRemembered(), false);

                                        String isRememberPickEnabled = DialogHelper.isRemembered() ? "1" : "0";
                                        StatLogger.logFileDelete(
                                                FileManagerActivity.this.fragment.getCurrentPageId(),
                                                "0", "1", isRememberPickEnabled
                                        );

                                        DialogHelper.dismissDialog();
                                        return true;
                                    }

                                    @Override
                                    public final void onConfirm() {
                                        DialogHelper.dismissDialog();
                                        logDeleteConfirm("1");

                                        StatLogger.logFileDelete(
                                                FileManagerActivity.this.fragment.getCurrentPageId(),
                                                "0", "0", "0"
                                        );
                                    }
                                }
                        );
                    } else {
                        DialogHelper.showDialog(
                                11,
                                FileManagerActivity.this,
                                new DialogHelper.Callback() {
                                    @Override
                                    public final void onViewCreated(View view) {
                                    }

                                    @Override
                                    public final boolean shouldConfirm() {
                                        DialogHelper.dismissDialog();
                                        logDeleteConfirm("0");

                                        StatLogger.logFileDelete(
                                                FileManagerActivity.this.fragment.getCurrentPageId(),
                                                "0", "1", "1"
                                        );

                                        deleteSelectedFiles(true, true);
                                        return true;
                                    }

                                    @Override
                                    public final void onConfirm() {
                                        DialogHelper.dismissDialog();
                                        logDeleteConfirm("1");

                                        StatLogger.logFileDelete(
                                                FileManagerActivity.this.fragment.getCurrentPageId(),
                                                "0", "0", "0"
                                        );
                                    }
                                }
                        );
                    }
                }
                WaLog.Builder walogBuilder = new WaLog.Builder();
                walogBuilder.logType = "ck";
                walogBuilder.module = "f_mgr";
                walogBuilder.page = fragment.getCurrentSource();
                walogBuilder.action = "delete";
                walogBuilder.send();
            }

            @Override
            public final void expand() {
                // Entering mode 1 sets the title bar to select state, switches the bottom panel to
                // edit mode and selects all items in every selectable fragment.
                changeMode(1);
                WaLog.Builder walogBuilder = new WaLog.Builder();
                walogBuilder.logType = "ck";
                walogBuilder.module = "f_mgr";
                walogBuilder.action = "edit";
                walogBuilder.page = fragment.getCurrentSource();
                walogBuilder.send();
                StatLogger.logFuncInfil("2", fragment.getCurrentPageId(), "20");
                StatLogger.logFileEdit(fragment.getCurrentPageId(), fragment.getCurrentTabId());
            }

            @Override
            public final void collapse() {
                // Passes the current page, tab and file type to the connect entry screen with the
                // source code "13". overridePendingTransition(0, 0) then turns off the switch
                // animation.
                SwofConnectEntryActivity.startEntry(
                        FileManagerActivity.this,
                        FileManagerActivity.this.fragment.getCurrentPageId(),
                        FileManagerActivity.this.fragment.getCurrentTabId(),
                        FileManagerActivity.this.fileType,
                        "13"
                );
                overridePendingTransition(0, 0);
                String currentPageId = FileManagerActivity.this.fragment.getCurrentPageId();
                String currentTabId = FileManagerActivity.this.fragment.getCurrentTabId();
                StatEvent.Builder builder = new StatEvent.Builder();
                builder.type = "f_mgr";
                builder.module = "f_mgr";
                builder.action = "share";

                builder.addParam("page", currentPageId).addParam("tab", currentTabId).build();
                StatReceiver.getInstance();
                StatLogger.logFuncInfil("2", FileManagerActivity.this.fragment.getCurrentPageId(), "19");
            }
        });
        // Hides the bottom panel, sets the back-button text to the category title and adds the
        // fragment; titleBar and bottomView must already be bound above because refreshUi uses
        // both.
        refreshUi();
        TransferManager.getInstance().init();

        AppUtils.styleBackTextView(backButton);
        backButton.setBackgroundDrawable(CommonUtils.createRippleBackground());
        searchButton.setBackgroundDrawable(CommonUtils.createRippleBackground());
        // Tints the search icon with the back button's current text color so both follow the same
        // skin color.
        SkinViews.applyColorFilter(
                searchButton.getDrawable(),
                backButton.getCurrentTextColor()
        );

        // fileSelectView is bound and given its listener only once.
        if (null == fileSelectView) {
            fileSelectView = (FileSelectView) findViewById(R.id.file_select_view);
            fileSelectView.setPermanentShow(true);
            fileSelectView.setOnFileSelectViewListener(new DataLoadCallback() {
                @Override
                public final void onLoadStart() {
                    AppUtils.openHomeWithCurrentConnection();

                    WaLog.Builder walogBuilder = new WaLog.Builder();
                    walogBuilder.logType = "ck";
                    walogBuilder.module = "home";
                    walogBuilder.ckUrl = "head";
                    walogBuilder.page = null;
                    walogBuilder.send();
                }

                @Override
                public final void onLoadSuccess() {
                    WaLog.Builder walogBuilder = new WaLog.Builder();
                    walogBuilder.logType = "ck";
                    walogBuilder.module = "home";
                    walogBuilder.action = (TransferManager.getInstance().connected ? "lk" : "uk");
                    walogBuilder.ckUrl = "selected";
                    walogBuilder.page = null;
                    walogBuilder.send();
                }

                @Override
                public final void onLoadFailed() {
                    // With a PC connection only the not-supported toast is shown, and the method
                    // returns before the "se" click event is logged.
                    if (TransferManager.getInstance().isPcConnected()) {
                        ToastUtils.showToast(
                                AppContext.appContext,
                                AppContext.appContext.getResources()
                                        .getString(R.string.to_pc_notsupport),
                                Toast.LENGTH_SHORT
                        );
                        return ;
                    }

                    // Sending starts only when connected and TransferManager3 reports scanning.
                    // The activity then opens home and closes the select popup.
                    if (TransferManager.getInstance().connected) {
                        AppUtils.checkFeatureSupport();
                        if (TransferManager3.getInstance().scanning) {
                            TransferManager3.getInstance().startSending();
                            AppUtils.openHomeWithCurrentConnection();

                            if (null != fileSelectView) {
                                fileSelectView.hidePopup();
                            }
                        }
                    }

                    WaLog.Builder walogBuilder = new WaLog.Builder();
                    walogBuilder.logType = "ck";
                    walogBuilder.module = "home";
                    walogBuilder.action = (TransferManager.getInstance().connected ? "lk" : "uk");
                    walogBuilder.ckUrl = "se";
                    // The count carries the current TransferManager3 file count in the event.
                    walogBuilder.setCount(TransferManager3.getInstance().fileCount);
                    WaLog.Builder selected = walogBuilder;
                    selected.page = null;
                    selected.send();
                }
            });
        }
        // Picks the initial layout from the connection state; this runs after setup, so the
        // refreshUi call above is overridden when a connection exists.
        refreshSelectView();

        TransferManager.getInstance().addListener(transferListener);
    }

    @Override
    public final void onCleanup() {
        super.onCleanup();

        TransferManager.getInstance().removeListener(transferListener);
    }

    /**
     * Each call adds a new fragment through showFragment and first sets mode to 0 directly,
     * without telling the fragments. The title bar's select state follows the connection here, not
     * mode.
     */
    private void refreshUi() {
        resetBottomView();
        backButton.setText(getTitleForType(fileType));
        titleBar.setSelectState(TransferManager.getInstance().connected);
        showFragment();
    }

    /**
     * Example: with fileType 3, an intent carrying key_type 5 is applied and the view rebuilt. An
     * intent with no key_type (-1) or with key_type 3 is ignored. Only while fileType is still -1
     * does a missing key_type get through, and readIntent then sets fileType to 0.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int type = intent.getIntExtra("key_type", -1);
        if (type == -1 && fileType != -1) {
            return ;
        }
        if (type == fileType) {
            return ;
        }
        fileType = type;

        readIntent(intent);
        refreshUi();
    }

    /**
     * key_is_receive defaults to true. file_name is stored as given, so it can be null when the
     * extra is missing.
     */
    private void readIntent(Intent intent) {
        path = intent.getStringExtra("key_path");
        if (path == null) {
            path = "/";
        }
        fileType = intent.getIntExtra("key_type", 0);
        receiveId = intent.getIntExtra("key_r_id", receiveId);
        isReceive = intent.getBooleanExtra("key_is_receive", true);
        fileName = intent.getStringExtra("file_name");
    }

    /**
     * Type codes without a case, including the default 0, get the generic file manager title.
     */
    private String getTitleForType(int typeFlag) {
        switch (typeFlag) {
            case 5:
                return getResources().getString(R.string.swof_tab_name_phontos);
            case 3:
                return getResources().getString(R.string.swof_tab_name_video);
            case 9:
                return getResources().getString(R.string.category_docs);
            case 4:
                return getResources().getString(R.string.swof_tab_name_music);
            case 1:
                return getResources().getString(R.string.category_recent);
            case 8:
                return getResources().getString(R.string.category_archive);
            case 2:
                return getResources().getString(R.string.swof_tab_name_app);
            case 14:
                return getResources().getString(R.string.swof_tab_name_downloaded);
            case 11:
                return getResources().getString(R.string.swof_webpage);
            case 16:
                return getResources().getString(R.string.swof_filemanager_choose_directory);
            default:
                return getResources().getString(R.string.file_manager_title);
        }
    }

    @Override
    public final void setAllSelected(boolean mode) {
        setMode(mode ? 1 : 0);
    }

    /**
     * Sets mode without going through setMode, so the title bar, the TransferManager3 state and
     * the fragments are left unchanged.
     */
    protected void resetBottomView() {
        bottomView.setVisibility(View.GONE);
        mode = 0;
    }

    /**
     * setMode updates this activity's views and state, and dispatchSelectMode gives the same mode
     * to each selectable fragment.
     */
    protected final void changeMode(int mode) {
        setMode(mode);
        dispatchSelectMode(mode);
    }

    /**
     * Reaches only fragments the support fragment manager currently holds; mode 1 selects all, and
     * any other value clears the selection.
     */
    final void dispatchSelectMode(int mode) {
        for (Fragment fragment : super.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectableView) {
                ((SelectableView) fragment).setAllSelected(mode == 1);
            }
        }
    }

    @Override
    public final UCShareTitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * The fragment is added to the container, not replaced, and the fragment field points at the
     * newest one. key_r_id is left out when receiveId is 0.
     */
    private void showFragment() {
        Bundle args = new Bundle();
        args.putInt("key_type", fileType);
        args.putString("key_path", path);
        args.putBoolean("key_is_receive", isReceive);
        args.putString("file_name", fileName);
        if (receiveId != 0) {
            args.putInt("key_r_id", receiveId);
        }
        fragment = CategoryPagerFragment.newInstance(args);
        super.getSupportFragmentManager().beginTransaction().add(
                R.id.file_manager_fragment_container,
                fragment,
                CategoryPagerFragment.class.getSimpleName()
        ).commit();
    }

    /**
     * bottomView must already be bound, since only titleBar is null-checked. Leaving mode 1 (any
     * value other than 1) also resets TransferManager3 state.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        if (null != titleBar) {
            titleBar.setSelectState(this.mode == 1);
        }
        if (this.mode != 1) {
            TransferManager3.getInstance().resetState();
        }
        bottomView.setEditMode(this.mode == 1);
        // Selecting shows Copy here and Cancel; leaving selection shows the management row again.
        bottomView.setCopyMode(this.mode != 1);
    }

    @Override
    public void onBackPressed() {
        if (DialogHelper.isShowing) {
            DialogHelper.dismissDialog();
            return ;
        }
        if (null != dialog && dialog.isReady()) {
            return ;
        }
        if (mode == 1 && !TransferManager.getInstance().connected) {
            changeMode(0);
            return ;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
            return ;
        }
        if (view == searchButton) {
            openSearch();
        }
    }

    /**
     * Passes entry source 1 with the current file type, page and tab, then logs the search click
     * and the function-entry stat with code "0".
     */
    final void openSearch() {
        Intent intent = new Intent(AppContext.appContext, SearchActivity.class);
        intent.putExtra(SearchActivity.entrySourceKey, 1);
        intent.putExtra("key_file_type", fileType);
        intent.putExtra("key_page", fragment.getCurrentPageId());
        intent.putExtra("key_tab", fragment.getCurrentTabId());
        startActivity(intent);
        StatEvents.logCk("f_mgr", fragment.getCurrentSource(), "search");
        StatLogger.logFuncInfil("2", fragment.getCurrentPageId(), "0");
    }

    /**
     * Gives the handled task list to every ItemConsumer fragment, then resets TransferManager3 and
     * leaves selection.
     */
    private void updateFileList(List<ProgressBean> filesToRemove) {
        for (Fragment fragment : super.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ItemConsumer) {
                ((ItemConsumer) fragment).setItems(filesToRemove);
            }
        }
        TransferManager3.getInstance().resetState();
        setMode(0);
    }

    // One "del_cfm" stat per selected item
    private void logDeleteConfirm(String label) {
        // Every event also carries the total item count as its count, and the category of its
        // own file. An empty task list logs nothing.
        List<ProgressBean> progressBeans = TransferManager3.getInstance().getUnfinishedTasks();
        for (ProgressBean fileInfo : progressBeans) {
            WaLog.Builder walogBuilder = new WaLog.Builder();
            walogBuilder.logType = "ck";
            walogBuilder.module = "f_mgr";
            walogBuilder.page = fragment.getCurrentSource();
            walogBuilder.action = "del_cfm";
            walogBuilder.setCount(progressBeans.size());
            WaLog.Builder error = walogBuilder;

            error.ckUrl = label;

            WaLog.Builder param = error.addParam(
                    "ac_type", "1"
            );
            param.fileType = "" + FileUtils.getCategoryType(fileInfo.filePath);
            param.send();
        }
    }

    /**
     * Example: one category with 3 children plus 2 files gives 5 entries to delete. Both callbacks
     * receive the unexpanded task list captured at entry. With deleteFiles false no storage is
     * touched and only updateFileList runs.
     */
    private void deleteSelectedFiles(boolean deleteFiles, boolean deleteOption) {
        List<TransportBean> fileInfos = new ArrayList<>();
        final List<ProgressBean> progressBeans = TransferManager3.getInstance().getUnfinishedTasks();
        for (ProgressBean item : progressBeans) {
            // Categories are expanded into their children
            if (item.isCategory) {
                fileInfos.addAll(item.children);
                continue;
            }
            fileInfos.add(item);
        }
        if (deleteFiles) {
            AppUtils.deleteFilesAsync(
                    this,
                    fileInfos,
                    deleteOption,
                    new Runnable() {
                        @Override
                        public final void run() {
                            updateFileList(progressBeans);
                        }
                    },
                    new Runnable() {
                        @Override
                        public final void run() {
                            ToastUtils.showToast(
                                    FileManagerActivity.this,
                                    getResources().getString(R.string.swof_failed_to_delete),
                                    Toast.LENGTH_SHORT
                            );
                        }
                    }
            );
            return;
        }
        updateFileList(progressBeans);
    }

    @Override
    public final int getSelectedCount() {
        return mode;
    }

    public final void setDialog(Readiness dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows the panel only when the fragment has at least one item and no connection is up.
     */
    public final void showBottomOptions() {
        if (fragment.getTotalCount() > 0 && !TransferManager.getInstance().connected) {
            bottomView.show();
        }
    }

    @Override
    public final int getTotalCount() {
        return fragment.getTotalCount();
    }

    @Override
    public void refreshSelection() {
        if (fragment.getTotalCount() > 0) {
            showBottomOptions();
        } else {
            bottomView.hide();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public final FileManagerBottomView getBottomView() {
        return bottomView;
    }

    /**
     * Connected: the select view is enabled and shown, every item is selected (mode 1) and the
     * bottom panel is hidden. Otherwise the select view is disabled with its popup closed, the
     * panel is shown and selection is cleared.
     */
    private void refreshSelectView() {
        if (TransferManager.getInstance().connected) {
            fileSelectView.setEnable(true);
            fileSelectView.show();
            changeMode(1);
            bottomView.hide();
            return ;
        }

        if (null != fileSelectView) {
            fileSelectView.setEnable(false);
            fileSelectView.hidePopup();
        }
        bottomView.show();
        changeMode(0);
    }
}
