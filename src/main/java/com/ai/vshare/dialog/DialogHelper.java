/*
 * Shows one in-activity dialog at a time by inflating a layout and adding it as a child of the
 * activity's content view instead of opening a separate window. Static fields hold the current
 * container, view and type, plus the remember-checkbox flag. Every entry point shares these
 * fields, and the isShowing flag turns new requests into no-ops until dismissDialog clears it. The
 * numeric type picks the title, subtitle and button labels. bindDialogViews then fills the views,
 * wires both buttons to the Callback and attaches the view, and dismissDialog detaches it, resets
 * the shared state and restores the status bar color.
 */
package com.ai.vshare.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.StatusBarHelper;

public final class DialogHelper {
    // Default callback: both buttons just close the dialog.
    public static class Adapter implements Callback {
        @Override
        public void onViewCreated(View view) {

        }

        /**
         * Dismisses itself and returns false, so the confirm handler in bindDialogViews does not
         * call dismissDialog a second time.
         */
        @Override
        public boolean shouldConfirm() {
            dismissDialog();
            return false;
        }

        @Override
        public void onConfirm() {
            dismissDialog();
        }
    }

    /**
     * onViewCreated receives the attached dialog view for extra setup. shouldConfirm runs on a
     * confirm tap, and a true result closes the dialog. onConfirm is what the cancel button's
     * handler calls, after the dialog has been removed.
     */
    public interface Callback {
        void onViewCreated(View view);

        boolean shouldConfirm();

        void onConfirm();
    }

    /**
     * Shared state for the single dialog: container and dialogView are both set while one is
     * attached and both null otherwise.
     */
    private static ViewGroup container = null;
    private static View dialogView = null;
    /**
     * dialogType keeps the last shown type after dismissal, since dismissDialog does not clear it.
     */
    private static int dialogType;

    private static boolean rememberChecked = false;

    public static boolean isShowing = false;

    /**
     * Detaches only when both references are set, so extra calls leave the view state untouched.
     * The status bar color is reset on every call, even when nothing was showing.
     */
    public static void dismissDialog() {
        if (dialogView != null && container != null) {
            container.removeView(dialogView);
            container = null;
            dialogView = null;
            isShowing = false;

            // The checkbox flag is cleared here, so any reader of isRemembered must query it
            // before this call.
            rememberChecked = false;
        }
        StatusBarHelper.setStatusBarColor(TransferManager.getInstance().getPort(), BaseActivity.getCurrentActivity());
    }

    public static int getDialogType() {
        return dialogType;
    }

    private static void showDialogInternal(
            final int type, final Activity activity, final Callback callback, final String message
    ) {
        // A request made while a dialog is attached is dropped silently, not queued.
        if (isShowing || activity == null) {
            return;
        }
        // android.R.id.content is the activity's content frame, and the dialog is added to it as
        // an overlay child.
        container = (ViewGroup) activity.findViewById(android.R.id.content);
        dialogView = activity.getLayoutInflater().inflate(R.layout.layout_dialog, null, false);
        dialogType = type;
        String title = activity.getResources().getString(R.string.dialog_title);
        // Types that set no subtitle, such as 10 and 15, show an empty subtitle under their
        // labels.
        String subtitle = "";
        String cancel = activity.getResources().getString(R.string.cancel);
        String ok = activity.getResources().getString(R.string.dialog_confirm);
        final LinearLayout rememberCheckBox = dialogView.findViewById(R.id.swof_remember_checkbox_container);
        rememberCheckBox.setVisibility(View.GONE);

        final TextView cancelView = dialogView.findViewById(R.id.btn_cancel);
        cancelView.setVisibility(View.VISIBLE);
        // Unknown type numbers reach default and keep the generic title, an empty subtitle and the
        // Cancel/Confirm labels. For example, type 4 keeps the generic title but replaces the
        // subtitle and both button labels.
        switch (dialogType) {
            case 0: {
                title = activity.getResources().getString(R.string.dialog_title);
                subtitle = activity.getResources().getString(R.string.dialog_subtitle);
                break;
            }
            case 2: {
                subtitle = activity.getResources().getString(R.string.swof_gps_close_tips);
                ok = activity.getResources().getString(R.string.swof_go_to_open);
                break;
            }
            case 7: {
                subtitle = activity.getResources().getString(R.string.swof_7_1_limited_hint);
                ok = activity.getResources().getString(R.string.swof_go_to_open);
                break;
            }
            case 1: {
                subtitle = activity.getResources().getString(R.string.swof_8_limited_hint);
                ok = activity.getResources().getString(R.string.swof_go_to_open);
                break;
            }
            case 4: {
                subtitle = activity.getResources().getString(R.string.swof_8_close_ap_limited_hint);
                cancel = activity.getResources().getString(R.string.swof_8_limited_cancel);
                ok = activity.getResources().getString(R.string.swof_go_to_close);
                break;
            }
            case 15: {
                title = activity.getResources().getString(R.string.notice);
                ok = activity.getResources().getString(R.string.ok);
                break;
            }
            case 16: {
                title = activity.getResources().getString(R.string.connect_confirm_title);
                ok = activity.getResources().getString(R.string.connect_confirm_accept);
                cancel = activity.getResources().getString(R.string.connect_confirm_reject);
                // Only this type uses the message argument; every other type ignores it.
                subtitle = message;
                break;
            }
            case 17: {
                title = activity.getResources().getString(R.string.connect_pc_wifi_connect_confirm_title);
                subtitle = activity.getResources().getString(R.string.connect_pc_wifi_connect_confirm_txt);
                cancel = activity.getResources().getString(R.string.connect_pc_wifi_connect_confirm_ignore);
                ok = activity.getResources().getString(R.string.connect_pc_wifi_connect_confirm_connect);
                break;
            }
            case 5: {
                title = activity.getResources().getString(R.string.swof_dialog_notice);
                subtitle = (activity.getResources().getString(R.string.swof_dialog_new_answer));
                cancel = (activity.getResources().getString(R.string.swof_dialog_ignore));
                ok = (activity.getResources().getString(R.string.swof_dialog_take_look));
                break;
            }
            case 8:
                title = activity.getResources().getString(R.string.notice);
                subtitle = (activity.getResources().getString(R.string.record_delete_warning));
                cancel = (activity.getResources().getString(R.string.cancel));
                ok = (activity.getResources().getString(R.string.dialog_confirm));
                // Type 8 is the only case in this switch that shows the remember checkbox, whose
                // state callers read with isRemembered.
                rememberCheckBox.setVisibility(View.VISIBLE);
                rememberCheckBox.setGravity(Gravity.LEFT);
                ((TextView) rememberCheckBox.findViewById(R.id.swof_dialog_remember_tv)).setText(activity.getResources().getString(R.string.delete_file_too));
                // Each tap reads the icon's selected state and shows the tick when it was
                // unselected. It then stores the opposite state in rememberChecked and passes that
                // value to setSelectState.
                rememberCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectView icon = v.findViewById(R.id.swof_dialog_remember_icon);
                        icon.setImageDrawable(icon.isSelected() ? null : activity.getResources().getDrawable(R.drawable.default_icon_tick));
                        DialogHelper.rememberChecked = !icon.isSelected();
                        icon.setSelectState(DialogHelper.rememberChecked);

                    }
                });
                break;
            case 14: {
                title = activity.getResources().getString(R.string.notice);
                subtitle = (activity.getResources().getString(R.string.record_delete_warning));
                cancel = (activity.getResources().getString(R.string.cancel));
                ok = (activity.getResources().getString(R.string.dialog_confirm));
                break;
            }
            case 18: {
                title = activity.getResources().getString(R.string.swof_dialog_tips);
                subtitle = (activity.getResources().getString(R.string.create_ap_request_permission));
                cancel = (activity.getResources().getString(R.string.cancel));
                ok = (activity.getResources().getString(R.string.swof_dialog_allow));
                break;
            }
            case 19: {
                title = activity.getResources().getString(R.string.swof_dialog_notice);
                subtitle = (activity.getResources().getString(R.string.desc_file_check_permission));
                cancel = (activity.getResources().getString(R.string.text_later));
                ok = (activity.getResources().getString(R.string.text_authorize_now));
                break;
            }
            case 11: {
                title = activity.getResources().getString(R.string.wraning);
                subtitle = (activity.getResources().getString(R.string.file_delete_notice));
                cancel = (activity.getResources().getString(R.string.cancel));
                ok = (activity.getResources().getString(R.string.menu_delete));
                break;
            }
            case 21: {
                title = activity.getResources().getString(R.string.swof_dialog_notice);
                subtitle = (activity.getResources().getString(R.string.dialog_content_del_ext_sd_file_without_permission));
                cancel = (activity.getResources().getString(R.string.text_later));
                ok = (activity.getResources().getString(R.string.text_authorize_now));
                break;
            }
            case 20: {
                title = activity.getResources().getString(R.string.swof_dialog_notice);
                subtitle = activity.getResources().getString(R.string.dialog_content_no_enough_space);
                cancel = (activity.getResources().getString(R.string.dialog_btn_clean_later));
                ok = (activity.getResources().getString(R.string.dialog_btn_now));
                break;
            }
            case 12: {
                title = activity.getResources().getString(R.string.notice);
                subtitle = (activity.getResources().getString(R.string.notice_again));
                // bindDialogViews hides cancel only for a null label and never makes it visible
                // again, so hiding it here keeps it hidden even though cancel still holds the
                // default text.
                cancelView.setVisibility(View.GONE);
                ok = (activity.getResources().getString(R.string.swof_go_to_close));
                break;
            }
            case 10: {
                title = activity.getResources().getString(R.string.wraning);
                break;
            }
            case 22:
                title = activity.getResources().getString(R.string.notice);
                subtitle = (activity.getResources().getString(R.string.vmate_status_whatsapp_open));
                cancel = (activity.getResources().getString(R.string.cancel));
                ok = (activity.getResources().getString(R.string.dialog_confirm));
                break;
            case 23: {
                title = activity.getResources().getString(R.string.notice);
                subtitle = (activity.getResources().getString(R.string.not_wifi_video_confirm_to_play_dialog_content));
                cancel = (activity.getResources().getString(R.string.cancel));
                ok = (activity.getResources().getString(R.string.dialog_confirm));
                break;
            }
            default:
                break;
        }
        // Views are bound and attached before onViewCreated, so the callback sees the final texts
        // and an attached view.
        bindDialogViews(title, subtitle, cancel, ok, callback);
        if (callback != null) {
            callback.onViewCreated(dialogView);
        }
        // The status bar tint is posted to the decor view's queue, so it runs after this setup
        // method has returned.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.setStatusBarTint(activity, true);
            }
        });
    }

    /**
     * Requires container and dialogView to be set by the caller; it marks the dialog as showing
     * and attaches the view last.
     */
    private static void bindDialogViews(
            String title, String subtitle, String cancel, String ok, final Callback callback
    ) {
        ((TextView) dialogView.findViewById(R.id.text_title)).setText(title);
        TextView subtitleView = dialogView.findViewById(R.id.text_subtitle);
        // The subtitle is parsed as HTML, so tags in string resources or in the connect message
        // render as formatting.
        subtitleView.setText(Html.fromHtml(subtitle));
        subtitleView.setGravity(Gravity.LEFT);

        TextView cancelView = dialogView.findViewById(R.id.btn_cancel);
        if (cancel == null) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancel);
        }
        ((TextView) dialogView.findViewById(R.id.btn_confirm)).setText(ok);

        // Cancel removes the dialog first and then calls onConfirm, so isRemembered already reads
        // false inside that call.
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the dialog always closes. Otherwise shouldConfirm decides, and
                // it runs before dismissal, while the checkbox flag is still set.
                if (callback == null || callback.shouldConfirm()) {
                    dismissDialog();
                }
            }
        });

        // isShowing flips before the view is attached; from here until dismissDialog, every show
        // call returns early.
        isShowing = true;
        container.addView(dialogView);
    }

    /**
     * Unlike showDialogInternal, it has no null-activity check, no onViewCreated call and no
     * status bar tint. Its null cancel label makes bindDialogViews hide the cancel button.
     */
    public static void showMessageDialog(Activity activity, String message) {
        if (isShowing) {
            return;
        }
        container = (ViewGroup) activity.findViewById(android.R.id.content);
        dialogView = activity.getLayoutInflater().inflate(R.layout.layout_dialog, null, false);
        dialogType = 13;
        String title = "";
        String subtitle = message;
        String cancel = null;
        String ok = activity.getResources().getString(R.string.ok);

        ((TextView) dialogView.findViewById(R.id.btn_cancel)).setVisibility(View.GONE);

        bindDialogViews(title, subtitle, cancel, ok, null);
    }

    /**
     * Builds a type-9 warning whose text inserts ssid and shows the remember checkbox. It uses the
     * in-transfer wording when TransferManager3 reports a sending task for sid.
     */
    public static void showDeleteDialog(final Activity activity, String ssid, String sid, Callback callback) {
        if (isShowing) {
            return;
        }

        container = (ViewGroup) activity.findViewById(android.R.id.content);
        dialogView = activity.getLayoutInflater().inflate(R.layout.layout_dialog, null, false);
        dialogType = 9;
        String title = activity.getResources().getString(R.string.wraning);
        String cancel = activity.getResources().getString(R.string.cancel);
        String ok = activity.getResources().getString(R.string.dialog_confirm);

        final LinearLayout rememberCheckBox = dialogView.findViewById(R.id.swof_remember_checkbox_container);
        rememberCheckBox.setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.btn_cancel)).setVisibility(View.VISIBLE);

        String subtitle;
        if (TransferManager3.getInstance().hasSendingTask(sid)) {
            subtitle = String.format(activity.getResources().getString(R.string.transfering_delete_user_warning), ssid);
        } else {
            subtitle = String.format(activity.getResources().getString(R.string.user_delete_warning), ssid);
        }
        rememberCheckBox.setVisibility(View.VISIBLE);
        ((TextView) rememberCheckBox.findViewById(R.id.swof_dialog_remember_tv)).setText(activity.getResources().getString(R.string.delete_file_too));
        rememberCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectView icon = v.findViewById(R.id.swof_dialog_remember_icon);
                icon.setImageDrawable(icon.isSelected() ? null : activity.getResources().getDrawable(R.drawable.default_icon_tick));
                DialogHelper.rememberChecked = !icon.isSelected();
                icon.setSelectState(DialogHelper.rememberChecked);

            }
        });

        bindDialogViews(title, subtitle, cancel, ok, callback);
    }

    /**
     * The account name becomes the type-16 subtitle, which bindDialogViews parses as HTML.
     */
    public static void showConnectDialog(final Activity activity, final Callback callback, String accountName) {
        showDialogInternal(16, activity, callback, accountName);
    }

    /**
     * Returns the checkbox flag. dismissDialog resets it, so callers should read it inside
     * shouldConfirm, before the dialog closes.
     */
    public static boolean isRemembered() {
        return rememberChecked;
    }

    /**
     * Entry point for the numbered types without a message, so only showConnectDialog supplies the
     * type-16 text.
     */
    public static void showDialog(final int dialogType, final Activity activity, final Callback callback) {
        showDialogInternal(dialogType, activity, callback, null);
    }
}
