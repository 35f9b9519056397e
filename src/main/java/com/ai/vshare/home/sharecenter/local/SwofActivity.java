/*
 * Hosts the file-selection screen for sharing. onSetup requests storage access and starts a
 * category scan once it is granted. It also builds the title bar and top bar, places a
 * HomeShareFragment in layout_content and initialises the transfer singletons. Launch and
 * re-launch intents both go through handleIntent, which queues files for sending, opens the
 * transfer home, switches tabs or just logs the entry. The exit button and back go through
 * onBackPressed, which clears files queued in TransferManager3 before it lets the screen close.
 * Results from scanning and from other screens return through onActivityResult.
 */
package com.ai.vshare.home.sharecenter.local;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.contract.EditModeController;
import com.ai.vshare.contract.EmptyMarker;
import com.ai.vshare.contract.TitleBarProvider;
import com.ai.vshare.d.model.TransferTask;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.home.search.SearchActivity;
import com.ai.vshare.home.sharecenter.local.fragment.HomeShareFragment;
import com.ai.vshare.home.sharecenter.local.fragment.ReceiveTypeListener;
import com.ai.vshare.home.sharecenter.local.view.AppChooserDialog;
import com.ai.vshare.home.sharecenter.local.view.FileSelectView;
import com.ai.vshare.qr.encode.ShareLinkCodec;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileManagerUtil;
import com.ai.vshare.widget.UCShareTitleBar;
import com.share.aio.R;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.callback.Readiness;
import com.dorrorex.config.TransferManager;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.stat.StatEvents;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.BluetoothApkShare;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class SwofActivity extends BaseSwofActivity implements View.OnClickListener, EmptyMarker, TitleBarProvider {
    /**
     * Never assigned in this class. onBackPressed treats null the same as a session that is not
     * ready.
     */
    public Readiness transferSession;
    HomeShareFragment fileFragment;
    private View topLayout;
    private TextView exitButton;
    private TextView titleText;
    private ImageView disconnectButton;
    private FileSelectView fileSelectView;
    private UCShareTitleBar titleBar;

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        PermissionRequest.create(this).requestPermissions(new PermissionRequest.Callback() {
            @Override
            public final void onGranted() {
                // The grant callback checks the permission again and scans only if
                // READ_EXTERNAL_STORAGE is granted (0).
                if (android.support.v4.content.ContextCompat.checkSelfPermission(SwofActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                    return;
                }
                // The singleton is fetched, with the result unused, before the static scan of the
                // category types.
                FileScanner.getInstance();
                FileScanner.scan(FileManagerUtil.categoryTypes);
            }

            @Override
            public final void onDenied() {
            }
        }, "android.permission.READ_EXTERNAL_STORAGE");
        setContentView(R.layout.swof_activity_main);
        titleBar = findViewById(R.id.file_title_bar);
        titleBar.setSelectState(true);
        titleBar.addStateListener(this);
        titleBar.setIsFileSelectView(true);
        // Title-bar callbacks: entering edit mode runs the back handling. onDelete opens search
        // for the current file type, page and tab, and logs the click. Exit and select-all do
        // nothing, and edit mode is always reported as off.
        titleBar.addSelectListener(new EditModeController() {
            @Override
            public final void onEnterEditMode() {
                onBackPressed();
            }

            @Override
            public final void onExitEditMode() {
            }

            @Override
            public final void onSelectAll() {
            }

            @Override
            public final void onDelete() {
                Intent intent = new Intent(SwofActivity.this, SearchActivity.class);
                intent.putExtra("key_file_type", getFileType());
                intent.putExtra("key_page", fileFragment.getCurrentPageId());
                intent.putExtra("key_tab", fileFragment.getCurrentTabId());
                startActivity(intent);
                StatEvents.logCk("home", fileFragment.getCurrentSource(), "search");
                StatLogger.logFuncInfil("2", fileFragment.getCurrentPageId(), "0");
            }

            @Override
            public final boolean isEditMode() {
                return false;
            }
        });
        topLayout = findViewById(R.id.layout_top);
        exitButton = findViewById(R.id.btn_exit);
        titleText = findViewById(R.id.text_top_title);
        disconnectButton = findViewById(R.id.btn_disconnect);
        fileSelectView = findViewById(R.id.file_select_view);
        fileSelectView.setPermanentShow(true);
        exitButton.setText(AppContext.appContext.getResources().getString(R.string.select_file));
        titleText.setText(AppContext.appContext.getResources().getString(R.string.swof_top_title));
        // Reflects the connection state at setup only; setDisconnectVisibility can change it
        // later.
        disconnectButton.setVisibility(TransferManager.getInstance().connected ? View.VISIBLE : View.GONE);
        exitButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        fileFragment = HomeShareFragment.newInstance();
        // The fragment is added once here. Later handlers reach it through fileFragment, and
        // several of them check it for null first.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fileFragment).commit();
        TransferManager.getInstance().init();
        // Starts a background copy of this app's own APK, taken from its sourceDir.
        BluetoothApkShare.copyApkInBackground(getApplicationInfo().sourceDir, false);
        finishOnResume = false;
        StatReceiver.getInstance();
        topLayout.setBackgroundColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_background_white));
    }

    /**
     * Falls back to 6 when there is no fragment or reading the tab type throws.
     */
    final int getFileType() {
        if (fileFragment != null) {
            try {
                return fileFragment.getCurrentTabType();
            } catch (Exception e) {
            }
        }
        return 6;
    }

    @Override
    public final UCShareTitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The launch intent is handled after creation completes. Intents delivered to a running
        // instance arrive through onNewIntent and take the same path.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Routes by action, with entry_from giving the logged position. Only the send and fallback
     * branches supply a default position, and an action_resume_swof_activity intent returns before
     * logEntry.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String position = intent.getStringExtra("entry_from");
        if ("action_send_file".equals(action)) {
            if (intent.getExtras() != null) {
                String filePath = intent.getStringExtra("file_path");
                ArrayList<String> filePathList = intent.getStringArrayListExtra("file_path_list");
                // Returns, skipping all logging, when neither a single path nor a list was
                // supplied.
                if (TextUtils.isEmpty(filePath) && filePathList == null) {
                    return;
                }
                // Each non-empty path that exists is queued, and missing ones are skipped
                // silently. With file_path absent and a list of two where only one exists, one
                // file is queued and filesAdded becomes true.
                boolean filesAdded = false;
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    TransferManager3.getInstance().addFile(filePath);
                    filesAdded = true;
                }
                if (filePathList != null) {
                    for (String path : filePathList) {
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            TransferManager3.getInstance().addFile(path);
                            filesAdded = true;
                        }
                    }
                }
                // With a connection, the queued files are sent at once and the transfer home
                // opens. Without one, the fragment shows a QR code with source nor.
                if (filesAdded) {
                    if (TransferManager.getInstance().connected) {
                        TransferManager3.getInstance().startSending();
                        AppUtils.openHomeWithCurrentConnection();
                    } else {
                        fileFragment.showQrCode(null, "nor");
                    }
                } else {
                    ToastUtils.showToast(this, AppContext.appContext.getResources().getString(R.string.swof_share_fail_file_not_exist), 1);
                }
                // The position defaults to "dire" for logEntry, while the WaLog action is always
                // "dire".
                if (position == null) {
                    position = "dire";
                }
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "event";
                builder.module = "ent";
                builder.action = "dire";
                builder.send();
            }
        } else {
            if ("action_resume_swof_activity".equals(action)) {
                return;
            }
            if ("action_open_transferring".equals(action)) {
                intent.getBooleanExtra("isSendTab", false);
                AppUtils.openHomeWithCurrentConnection();
            } else if ("send_all_files".equals(action)) {
                TransferManager3.getInstance().startSending();
                AppUtils.openHomeWithCurrentConnection();
            } else if ("switch_page".equals(action)) {
                // -1 marks a missing extra. A negative type or a missing fragment leaves the tab
                // unchanged.
                int tabType = intent.getIntExtra("ex_type", -1);
                if (tabType >= 0 && fileFragment != null) {
                    fileFragment.selectTab(tabType);
                }
            } else {
                // Any other action, including a null one, is logged as a normal entry.
                if (position == null) {
                    position = "nor";
                }
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "event";
                builder.module = "ent";
                builder.action = "nor";
                builder.send();
            }
        }
        // Reached by every branch except the early returns. Position may still be null for the
        // transferring, send-all and switch-page actions.
        StatLogger.logEntry(position);
    }

    @Override
    public void onClick(View view) {
        if (view == exitButton) {
            onBackPressed();
        } else if (view == disconnectButton) {
            // Dialog type 0 asks for confirmation. On confirm it closes the connection and leaves
            // through the base back handling, which skips this class's checks and the file reset.
            // It then logs a dis click with the queued file count.
            DialogHelper.showDialog(0, this, new DialogHelper.Callback() {
                @Override
                public final void onViewCreated(View view) {
                }

                @Override
                public final boolean shouldConfirm() {
                    AppUtils.closeCurrentConnection();
                    SwofActivity.super.onBackPressed();
                    WaLog.Builder ck = new WaLog.Builder();
                    ck.logType = "ck";
                    ck.module = "home";
                    ck.ckUrl = "dis";
                    WaLog.Builder builder = ck.setCount(TransferManager3.getInstance().fileCount);
                    builder.page = fileFragment.getCurrentSource();
                    builder.send();
                    return true;
                }

                @Override
                public final void onConfirm() {
                    DialogHelper.dismissDialog();
                }
            });
            // Logged when the dialog opens, whether or not the user confirms later.
            if (fileFragment != null) {
                WaLog.Builder ck = new WaLog.Builder();
                ck.logType = "ck";
                ck.module = "home";
                ck.page = fileFragment.getCurrentSource();
                ck.action = "lk";
                ck.ckUrl = "uk";
                ck.send();
            }
        }
    }

    /**
     * Takes a View visibility constant. The title bar theme is refreshed after the change.
     */
    public final void setDisconnectVisibility(int v) {
        disconnectButton.setVisibility(v);
        titleBar.updateTheme();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open dialog. Otherwise it acts only when the fragment is null, it
        // is hidden, or the session is absent or not ready; in every other state back is
        // ignored.
        if (DialogHelper.isShowing) {
            DialogHelper.dismissDialog();
        } else if (fileFragment == null || fileFragment.isHidden() || transferSession == null || !transferSession.isReady()) {
            // Queued files are cleared before leaving. With three files selected, the first back
            // resets the selection; only the next back, with a count of 0, closes the screen.
            if (TransferManager3.getInstance().fileCount > 0) {
                TransferManager3.getInstance().resetState();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected final void onCleanup() {
        super.onCleanup();
        // Clears the queued files, and below, the update counter.
        TransferManager3.getInstance().resetState();
        // Any exception from fetching the stat receiver is ignored.
        try {
            StatReceiver.getInstance();
        } catch (Exception e) {
        }
        TransferManager3.getInstance().resetUpdateCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For code 10, the QR code is shown only if location is now on and the fragment
            // exists. Otherwise a GPS failure toast appears.
            case 10:
                if (CommonUtils.isLocationEnabled() && fileFragment != null) {
                    fileFragment.showQrCode(null, "nor");
                    return;
                }
                ToastUtils.showToast(this, AppContext.appContext.getResources().getString(R.string.swof_open_gps_fail), 1);
                return;
            case 11:
                // For code 11, the receive-type chooser opens only when no mobile data connection
                // is active. Otherwise nothing happens.
                if (!CommonUtils.isMobileNetworkConnected(this) && fileFragment != null) {
                    AppChooserDialog appChooserDialog = new AppChooserDialog(this);
                    appChooserDialog.listener = new ReceiveTypeListener(fileFragment);
                    appChooserDialog.show();
                    return;
                }
                return;
            case 123:
                // A cancelled scan returns no data.
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                // The scanned text arrives under result, and a null parsed task is ignored.
                String stringExtra = data.getStringExtra("result");
                TransferTask task = ShareLinkCodec.parse(stringExtra);
                if (task != null) {
                    // Version result 0 opens the QR code with the scanned text. 1 and 2 show a
                    // version-too-old toast, and any other value is ignored.
                    if (task.offset == 0) {
                        if (fileFragment != null) {
                            fileFragment.showQrCode(stringExtra, "scan");
                            return;
                        }
                        return;
                    } else if (task.offset == 1 || task.offset == 2) {
                        ToastUtils.showToast(this, getResources().getString(R.string.qr_ap_share_version_too_old), 1);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requested on every start. A grant calls onResume directly to rerun the resume work, and
        // a refusal shows a short toast.
        PermissionRequest.create(this).requestPermissions(new PermissionRequest.Callback() {
            @Override
            public final void onGranted() {
                SwofActivity.this.onResume();
            }

            @Override
            public final void onDenied() {
                ToastUtils.showToast(SwofActivity.this, SwofActivity.this.getResources().getString(R.string.swof_share_ap_get_permission_fail), 0);
            }
        }, PermissionConstants.WIFI_PERMISSIONS);
    }
}
