/*
 * Drives the "me" side panel, a scrolling view whose children open feature screens, show the
 * user's name and avatar, and carry "new" red dots for three features. onFinishInflate wires the
 * items to onClick and fills the profile header from TransferManager's stored user info. While the
 * view is attached it is registered with PeerDispatcher, so onDeviceEvent can refresh the same
 * header later. Each handled click starts a screen, shows a dialog or clears a dot, and sends a
 * "ck" WaLog record with module and page "me". Any click then closes the enclosing drawer 200 ms
 * later.
 */
package com.ai.vshare.home.me;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.d.model.DeviceEvent;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.function.clean.view.activity.CleanMasterActivity;
import com.ai.vshare.function.filemanager.FileManagerOperateActivity;
import com.ai.vshare.function.pc.activity.HttpShareActivity;
import com.ai.vshare.home.RecordActivity;
import com.ai.vshare.home.ShareActivity;
import com.ai.vshare.home.me.profile.ProfileActivity;
import com.ai.vshare.peer.PeerDispatcher;
import com.ai.vshare.peer.callback.PeerInfoListener;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.SharePrefs;
import com.ai.vshare.widget.RedPointView;
import com.share.aio.R;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.config.TransferManager;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.ToastUtils;

import java.io.File;

public class FunctionPanelView extends ScrollView implements View.OnClickListener, PeerInfoListener {
    /**
     * Header views cached by onFinishInflate for onDeviceEvent; they stay null until inflation has
     * finished.
     */
    private ImageView avatarView;
    TextView          userNameView;
    /**
     * Each dot stays visible until its feature is first opened; visibility comes from a preference
     * key read at inflation and written on the first click.
     */
    private RedPointView phoneCloneRedPoint,cleanMasterRedPoint,connectPcRedPoint;

    public FunctionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once the XML children exist, so findViewById works here and not in the constructor.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.clean_manager).setOnClickListener(this);

        findViewById(R.id.profile_section).setOnClickListener(this);
        findViewById(R.id.item_record).setOnClickListener(this);
        findViewById(R.id.item_file_manager).setOnClickListener(this);
        findViewById(R.id.phone_data_migration).setOnClickListener(this);
        findViewById(R.id.private_space).setOnClickListener(this);
        findViewById(R.id.connect_pc).setOnClickListener(this);
        findViewById(R.id.item_setting).setOnClickListener(this);
        findViewById(R.id.share_me).setOnClickListener(this);
        phoneCloneRedPoint = (RedPointView) findViewById(R.id.phone_clone_red_point);
        // A true flag means the feature was already opened, so the dot is GONE; a false or missing
        // flag leaves it VISIBLE.
        phoneCloneRedPoint.setVisibility(SharePrefs.getBoolean("phone_clone_new_point") ? View.GONE : View
                .VISIBLE);
        connectPcRedPoint = (RedPointView) findViewById(R.id.connect_pc_red_point);
        connectPcRedPoint.setVisibility(SharePrefs.getBoolean("connect_pc_new_point") ? View.GONE : View
                .VISIBLE);
        cleanMasterRedPoint = (RedPointView) findViewById(R.id.clean_master_red_point);
        cleanMasterRedPoint.setVisibility(SharePrefs.getBoolean("clean_master_new_point") ? View.GONE : View
                .VISIBLE);
        userNameView = (TextView) findViewById(R.id.user_name);
        avatarView = (ImageView) findViewById(R.id.avatar);
        findViewById(R.id.profile_section).setOnClickListener(this);
        TextView nameView = (TextView) findViewById(R.id.user_name);
        ImageView avatarView = (ImageView) findViewById(R.id.avatar);
        // The first header comes from the locally stored profile; an avatar file found under
        // avatarKey takes priority over a letter drawable generated from the name.
        AvatarInfo info = TransferManager.getInstance().getUserInfo();
        nameView.setText(info.avatarName);
        File file = AvatarInfo.avatarFile(info.avatarKey);
        if (file.exists()) {
            avatarView.setImageURI(Uri.fromFile(file));
        } else {
            avatarView.setImageDrawable(AppUtils.getLetterDrawable("M", info.avatarName, AppContext.appContext));
        }
    }

    /**
     * Replaces the header with the name and bitmap carried by a peer event; with no bitmap it
     * falls back to the same letter drawable that onFinishInflate uses.
     */
    @Override public final void onDeviceEvent(DeviceEvent event) {
        userNameView.setText(event.name);
        if (event.avatar != null) {
            avatarView.setImageBitmap(event.avatar);
        } else {
            avatarView.setImageDrawable(AppUtils.getLetterDrawable("M", event.name, AppContext.appContext));
        }
    }

    
    /**
     * Registration is tied to attachment, so the dispatcher holds this view only while it is on
     * screen; the matching removal on detach keeps a detached panel from receiving updates.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PeerDispatcher.addInfoListener(this);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PeerDispatcher.removeInfoListener(this);
    }

    /**
     * Dispatches on the clicked view's id; every path, including ids that match no case, reaches
     * the delayed drawer close at the end.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_section:
                getContext().startActivity(new Intent(getContext(), ProfileActivity.class));
                WaLog.Builder logBuilder = new WaLog.Builder();
                logBuilder.logType = "ck";
                logBuilder.module = "me";
                logBuilder.page = "me";
                logBuilder.action = "head";
                logBuilder.send();
                break;
            //clean master
            case R.id.clean_manager:
                // First visit only: hide the dot, persist the flag that onFinishInflate reads, and
                // ask PeerDispatcher to refresh; later clicks skip this block.
                if (cleanMasterRedPoint.getVisibility() == View.VISIBLE) {
                    cleanMasterRedPoint.setVisibility(View.GONE);
                    SharePrefs.putBoolean("clean_master_new_point");
                    PeerDispatcher.notifyRefresh();
                }
                // The cleaner needs read access to storage before it opens. Without it, dialog 19
                // is shown, and the system request is made only when that dialog calls
                // shouldConfirm. The cast requires the context to be an Activity.
                if (PermissionRequest.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    getContext().startActivity(new Intent(getContext(), CleanMasterActivity.class));
                    StatsReporter.reportEntry("2");
                } else {
                    DialogHelper.showDialog(19, (Activity) getContext(), new DialogHelper
                            .Callback() {

                        @Override
                        public void onViewCreated(View v) {
                        }

                        @Override
                        public void onConfirm() {
                            DialogHelper.dismissDialog();
                        }

                        @Override
                        public boolean shouldConfirm() {
                            // Dismisses the explanation dialog before the system prompt appears;
                            // onGranted repeats the direct launch and entry report, while onDenied
                            // leaves the user on the panel.
                            DialogHelper.dismissDialog();
                            PermissionRequest.create(getContext()).requestPermissions(new PermissionRequest
                                            .Callback() {
                                        @Override
                                        public void onGranted() {
                                            getContext().startActivity(new Intent(getContext(), CleanMasterActivity
                                                    .class));
                                            StatsReporter.reportEntry("2");
                                        }

                                        @Override
                                        public void onDenied() {
                                        }
                                    }, PermissionConstants.STORAGE_PERMISSIONS
                            );
                            return false;
                        }
                    });
                }
                // Logged on every tap, whether or not the cleaner actually opened.
                WaLog.Builder logBuilder1 = new WaLog.Builder();
                logBuilder1.logType = "ck";
                logBuilder1.module = "me";
                logBuilder1.page = "me";
                logBuilder1.action = "s_m";
                logBuilder1.send();
                break;
            case R.id.item_file_manager:
                getContext().startActivity(new Intent(getContext(), FileManagerOperateActivity.class));
                WaLog.Builder logBuilder3 = new WaLog.Builder();
                logBuilder3.logType = "ck";
                logBuilder3.module = "me";
                logBuilder3.page = "me";
                logBuilder3.action = "f_m";
                logBuilder3.send();
                break;
            case R.id.phone_data_migration:
                // This item only clears its dot and logs; it starts no screen from here.
                if (phoneCloneRedPoint.getVisibility() == View.VISIBLE) {
                    phoneCloneRedPoint.setVisibility(View.GONE);
                    SharePrefs.putBoolean("phone_clone_new_point");
                    PeerDispatcher.notifyRefresh();
                }
                WaLog.Builder logBuilder2 = new WaLog.Builder();
                logBuilder2.logType = "ck";
                logBuilder2.module = "me";
                logBuilder2.page = "me";
                logBuilder2.action = "p_c";
                logBuilder2.send();
                break;
            case R.id.private_space:
                // After the survey in PrivateSpaceActivity has been submitted, its flag blocks
                // re-entry and a toast appears instead; the click is logged either way.
                if (SharePrefs.getBoolean("keyHasPrivateAnswerd")) {
                    ToastUtils.showToast(getContext(), R.string.has_answerd, Toast.LENGTH_SHORT);
                } else {
                    getContext().startActivity(new Intent(getContext(), PrivateSpaceActivity.class));
                }
                WaLog.Builder logBuilder4 = new WaLog.Builder();
                logBuilder4.logType = "ck";
                logBuilder4.module = "me";
                logBuilder4.page = "me";
                logBuilder4.action = "p_s";
                logBuilder4.send();
                break;
            case R.id.connect_pc:
                // Same first-visit dot handling as the cleaner item, followed by opening the PC
                // sharing screen.
                if (connectPcRedPoint.getVisibility() == View.VISIBLE) {
                    connectPcRedPoint.setVisibility(View.GONE);
                    SharePrefs.putBoolean("connect_pc_new_point");
                    PeerDispatcher.notifyRefresh();
                }
                getContext().startActivity(new Intent(getContext(), HttpShareActivity.class));
                WaLog.Builder logBuilder5 = new WaLog.Builder();
                logBuilder5.logType = "ck";
                logBuilder5.module = "me";
                logBuilder5.page = "me";
                logBuilder5.action = "con_pc";
                logBuilder5.send();
                break;
            case R.id.item_setting:
                getContext().startActivity(new Intent(getContext(), SettingActivity.class));
                WaLog.Builder logBuilder6 = new WaLog.Builder();
                logBuilder6.logType = "ck";
                logBuilder6.module = "me";
                logBuilder6.page = "me";
                logBuilder6.action = "set";
                logBuilder6.send();
                break;
            case R.id.share_me:
                ShareActivity.start(getContext(), "0");
                WaLog.Builder logBuilder7 = new WaLog.Builder();
                logBuilder7.logType = "ck";
                logBuilder7.module = "me";
                logBuilder7.page = "me";
                logBuilder7.action = "s_m";
                logBuilder7.send();
                break;
            case R.id.item_record:
                getContext().startActivity(new Intent(getContext(), RecordActivity.class));
                WaLog.Builder logBuilder8 = new WaLog.Builder();
                logBuilder8.logType = "ck";
                logBuilder8.module = "me";
                logBuilder8.page = "me";
                logBuilder8.action = "his";
                logBuilder8.send();
                break;
            default:
                break;
        }
        // Posted rather than run inline, so the drawer closes after onClick has returned and the
        // started screen has been requested.
        postDelayed(new Runnable() {
            @Override public void run() {
                // close the drawer after a short delay
                if (getParent() instanceof DrawerLayout) {
                    // Only applies when the parent is a DrawerLayout, which throws when it has no
                    // drawer at Gravity.START.
                    ((DrawerLayout) getParent()).closeDrawer(GravityCompat.START);
                }
            }
        }, 200);
    }

    /**
     * Consumes every touch that reaches the panel itself, so taps on empty areas never pass to
     * views behind it; returning true without calling super also skips ScrollView's own
     * onTouchEvent handling.
     */
    @Override public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Sets the host window's alpha on the usual 0 to 1 scale, so 0.5f makes the whole activity
     * half transparent; the context must be an Activity or the cast throws.
     */
    public void setBackgroundAlpha(float level) {
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = level;
        ((Activity) getContext()).getWindow().setAttributes(params);
    }
}
