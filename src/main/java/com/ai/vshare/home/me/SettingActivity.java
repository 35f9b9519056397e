/*
 * Runs the settings screen for language, storage location of received files, feedback, privacy
 * text and contact. onCreate wires the rows and fills in the current storage path and language.
 * Taps on the language or storage row build a list of SelectPopupWindow items and hand it to one
 * shared popup, which returns the selection through onItemClick. The item id tells the two lists
 * apart: 1 for languages, 2 for storage paths. Storage changes are refused while TransferManager
 * reports a connection, and a language change takes effect only after a confirm dialog that
 * restarts the home screen.
 */
package com.ai.vshare.home.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.base.TitleBarActivity;
import com.ai.vshare.dialog.ConfirmDialog;
import com.ai.vshare.dialog.ConfirmListener;
import com.ai.vshare.dialog.ContactUsDialog;
import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.home.me.feedback.FeedbackActivity;
import com.ai.vshare.util.LocaleHelper;
import com.ai.vshare.util.SharePrefs;
import com.ai.vshare.widget.SelectPopupWindow;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.StoragePaths;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends TitleBarActivity
        implements SelectPopupWindow.OnItemClickListener {
    /**
     * Created on first use and reused for both lists; onDestroy detaches its listener.
     */
    private SelectPopupWindow popupWindow;
    private ConfirmDialog languageDialog;
    private TextView languageView, storageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.rl_language).setOnClickListener(this);
        findViewById(R.id.help_fedback).setOnClickListener(this);
        findViewById(R.id.provicy).setOnClickListener(this);
        findViewById(R.id.tv_contact).setOnClickListener(this);
        findViewById(R.id.tv_new_version).setOnClickListener(this);
        findViewById(R.id.rl_storage_locate).setOnClickListener(this);
        if ("googleplay".equals("debug")) {
            TextView version = (TextView) findViewById(R.id.show_version_tv);
            version.setText(getResources().getString(R.string.version) +
                    " : " + "1.0.0.0");
            version.setVisibility(View.VISIBLE);
        }
        ((TextView)findViewById(R.id.ver_name)).setText("1.0.0.0");
        storageView = (TextView) findViewById(R.id.tv_storage);
        // The label shows the localized form of the save path; the raw path stays in
        // TransferManager and the settings preference.
        storageView.setText(localizeStoragePath(TransferManager.getInstance().getSavePath()));
        languageView = (TextView) findViewById(R.id.tv_language);
        setTitle(R.string.drawer_panel_item_settings);
        languageView.setText(com.ai.vshare.util.StoragePaths.language);
    }

    /**
     * Replaces the emulated primary storage prefix with the localized internal-storage label, so
     * /storage/emulated/0/AllInOneShare becomes /<label>/AllInOneShare; other paths come back
     * unchanged. The result is used only for display labels, and aPath must not be null.
     */
    private String localizeStoragePath(String aPath) {
        if (aPath.contains("storage/emulated/0")) {
            aPath = aPath.replace("storage/emulated/0",
                    this.getResources().getString(R.string.internal_storgae));
        }
        return aPath;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume after onCreate, so the update row is hidden whenever the screen
        // comes to the foreground.
        findViewById(R.id.rl_update).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Calls the base handler first, then handles the ids registered in onCreate.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_new_version:
                break;
            case R.id.rl_storage_locate:
                showStorageLocatePopup();
                break;
            case R.id.help_fedback:
                Intent intentFedback = new Intent(this, FeedbackActivity.class);
                startActivity(intentFedback);
                WaLog.Builder logBuilder = new WaLog.Builder();
                logBuilder.logType = "ck";
                logBuilder.module = "set";
                logBuilder.page = "set";
                logBuilder.action = "h";
                logBuilder.send();
                break;
            case R.id.provicy:
                Intent intentPrivicy = new Intent(this, PrivacyActivity.class);
                startActivity(intentPrivicy);
                WaLog.Builder logBuilder1 = new WaLog.Builder();
                logBuilder1.logType = "ck";
                logBuilder1.module = "set";
                logBuilder1.page = "set";
                logBuilder1.action = "p_y";
                logBuilder1.send();
                break;
            case R.id.tv_contact:
                // Opening the dialog is logged as "c_s" right after show; the confirm listener
                // sends a separate "cso" record.
                ContactUsDialog dialog = new ContactUsDialog(this, new ConfirmListener() {
                    @Override public void onConfirm() {
                        WaLog.Builder logBuilder = new WaLog.Builder();
                        logBuilder.logType = "ck";
                        logBuilder.module = "set";
                        logBuilder.page = "set";
                        logBuilder.action = "cso";
                        logBuilder.send();
                    }

                    @Override public void onCancel() {
                    }
                });
                dialog.show();
                WaLog.Builder logBuilder2 = new WaLog.Builder();
                logBuilder2.logType = "ck";
                logBuilder2.module = "set";
                logBuilder2.page = "set";
                logBuilder2.action = "c_s";
                logBuilder2.send();
                break;
            case R.id.rl_language:
                ArrayList<SelectPopupWindow.SelectItem> item = new ArrayList<>();
                // The selected flag and onItemClick both compare the display name with
                // StoragePaths.language (util), so each label must match the stored language string
                // exactly.
                item.add(new SelectPopupWindow.SelectItem("English",
                        com.ai.vshare.util.StoragePaths.language.equals("English"),
                        1,
                        null));
                item.add(new SelectPopupWindow.SelectItem("Bahasa Indonesia",
                        com.ai.vshare.util.StoragePaths.language.equals("Bahasa Indonesia"),
                        1,
                        null));
                item.add(new SelectPopupWindow.SelectItem("P\u0443\u0441\u0441\u043a\u0438\u0439",
                        com.ai.vshare.util.StoragePaths.language.equals("P\u0443\u0441\u0441\u043a\u0438\u0439"),
                        1,
                        null));
                // Id 1 on every item sends the choice to the language branch of onItemClick.
                showPopup(getResources().getString(R.string.language), item);
                WaLog.Builder logBuilder3 = new WaLog.Builder();
                logBuilder3.logType = "ck";
                logBuilder3.module = "set";
                logBuilder3.page = "set";
                logBuilder3.action = "c_l";
                logBuilder3.send();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one item per mounted volume, each pointing at its AllInOneShare folder. The label
     * uses the localized path, the tag keeps the raw path that will be saved, and an item is
     * marked selected when its raw path equals the current save path. With no mounted paths the
     * popup opens empty.
     */
    private void showStorageLocatePopup() {
        List<String> mounts = StoragePaths.getInstance().mountedPaths;
        String savePath = TransferManager.getInstance().getSavePath();
        ArrayList<SelectPopupWindow.SelectItem> popup =
                new ArrayList<SelectPopupWindow.SelectItem>();
        for (String value : mounts) {
            String insertPath = localizeStoragePath(value) + "/AllInOneShare";
            String path = value + "/AllInOneShare";
            SelectPopupWindow.SelectItem item =
                    new SelectPopupWindow.SelectItem(insertPath,
                            StringUtils.contentEquals(savePath, path),
                            2, path);
            popup.add(item);
        }
        showPopup(getResources().getString(R.string.storage_location), popup);
    }

    /**
     * The first call creates the popup and sets this activity as its listener; later calls only
     * swap title and items, so the original listener stays. show comes before dimming because
     * dimming changes the layout of the popup's own window.
     */
    private void showPopup(String title, ArrayList<SelectPopupWindow.SelectItem> items) {
        if (this.popupWindow == null) {
            this.popupWindow = new SelectPopupWindow(this, title, items);
            this.popupWindow.listener = this;
        } else {
            this.popupWindow.updateItems(title, items);
        }
        this.popupWindow.show(findViewById(R.id.achor_popuwindow));
        dimWindowBackground();
    }

    /**
     * Adds FLAG_DIM_BEHIND with dimAmount 0.3 to the popup's window, darkening the activity behind
     * it by 0.3 on the 0 to 1 dim scale. The cast to WindowManager.LayoutParams needs the popup
     * window to be shown already.
     */
    private void dimWindowBackground() {
        WindowManager wm = getWindowManager();
        View screenView = this.popupWindow.getRootView2();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) screenView.getLayoutParams();
        lp.dimAmount = 0.3f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wm.updateViewLayout(screenView, lp);
    }

    /**
     * Clearing the listener stops a popup callback from reaching this activity after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.popupWindow != null) {
            this.popupWindow.listener = null;
        }
    }

    @Override
    public final void onItemClick(final SelectPopupWindow.SelectItem item) {
        // Each branch ends in break or return, so a storage item never falls through into the
        // language branch.
        switch (item.id) {
            case 2:
                // Changing the receive folder during a connection is refused with a toast, and
                // nothing is written.
                if (TransferManager.getInstance().connected) {
                    ToastUtils.showToast(this,
                            getString(R.string.modify_receive_path_when_connected),
                            Toast.LENGTH_SHORT);
                    break;
                } else {
                    TransferManager transferManager = TransferManager.getInstance();
                    String path = item.tag;
                    // The live config, when present, takes the new raw path at once; the same path
                    // is also written to settings prefs under swof_setting and fileReceivePath.
                    if (transferManager.getConfig() != null) {
                        transferManager.getConfig().title = path;
                    }
                    SettingsPrefs.putString("swof_setting", "fileReceivePath", path);
                    // The label shows the localized item name, while the stored value is the raw
                    // tag.
                    storageView.setText(item.name);
                    ToastUtils.showToast(this,
                            getString(R.string.modify_receive_path_success), Toast.LENGTH_SHORT);
                    break;
                }
            case 1:
                // Picking the language already in use only shows a toast; no dialog is built.
                if (com.ai.vshare.util.StoragePaths.language.equals(item.name)) {
                    ToastUtils.showToast(this,
                            getString(R.string.already_language),
                            Toast.LENGTH_SHORT);
                    return;
                }
                // built per selection so the confirm applies the language picked last
                this.languageDialog = new ConfirmDialog(this, new ConfirmListener() {
                    @Override public void onConfirm() {
                        // On confirm the locale is applied, the static language field and the
                        // keyLanguageLocal preference are updated, and HomeActivity starts in a
                        // new task with the old activity stack cleared, so every screen is rebuilt
                        // in the new language.
                        LocaleHelper.applyLanguage(SettingActivity.this, item.name);
                        com.ai.vshare.util.StoragePaths.language = item.name;
                        SharePrefs.putString("keyLanguageLocal", item.name);
                        Intent intent = new Intent(SettingActivity.this,
                                HomeActivity.class);
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override public void onCancel() {
                    }
                });
                this.languageDialog.setTitle(getResources().getString(R.string.language));
                this.languageDialog.setSubtitle(
                        getResources().getString(R.string.sex_choice_language));
                this.languageDialog.setCancelText(getResources().getString(R.string.cancel));
                this.languageDialog.setConfirmText(
                        getResources().getString(R.string.restart));
                languageDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public final String getPageId() {
        return "set";
    }

    @Override
    public final String getCategory() {
        return "set";
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_setting;
    }
}
