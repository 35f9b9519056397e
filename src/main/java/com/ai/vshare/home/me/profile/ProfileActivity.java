/*
 * Shows the user's profile with avatar, name and sex, and routes taps to editing screens. Name
 * opens NameActivity, the avatar section opens ProfileEditActivity, and sex opens a two-button
 * dialog that stores the choice in SharePrefs under "userSex". The activity registers as a
 * PeerDispatcher info listener in onCreate and unregisters in onDestroy, and onDeviceEvent redraws
 * the name and avatar from each event. onResume reloads the name from TransferManager so edits
 * made on other pages show on return.
 */
package com.ai.vshare.home.me.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.base.TitleBarActivity;
import com.ai.vshare.d.model.DeviceEvent;
import com.ai.vshare.dialog.ConfirmDialog;
import com.ai.vshare.dialog.ConfirmListener;
import com.ai.vshare.peer.PeerDispatcher;
import com.ai.vshare.peer.callback.PeerInfoListener;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.SharePrefs;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.AppContext;

import java.io.File;

/**
 * 个人信息/资料 设置界面.
 *
 * <p>可编辑个人昵称/性别</p>
 */
public class ProfileActivity extends TitleBarActivity implements PeerInfoListener {
    private TextView userNameView;
    private ImageView avatarView;
    private TextView nameView;
    /**
     * Updated by the sex dialog callbacks.
     */
    TextView sexView;
    /**
     * Created on the first sex tap and reused for later taps, so its listener and button texts are
     * set only once.
     */
    private ConfirmDialog sexDialog;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public final String getPageId() {
        return "pf";
    }

    @Override
    public final String getCategory() {
        return "me";
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.profile_section).setOnClickListener(this);
        findViewById(R.id.ly_name).setOnClickListener(this);
        findViewById(R.id.ly_sex).setOnClickListener(this);

        this.userNameView = (TextView) findViewById(R.id.user_name);
        this.avatarView = (ImageView) findViewById(R.id.avatar);
        this.nameView = (TextView) findViewById(R.id.text_name);
        sexView = (TextView) findViewById(R.id.text_sex);
        // The stored value is the localized label text written by the dialog, so it is shown as
        // is.
        sexView.setText(SharePrefs.getString("userSex"));

        // Paired with removeInfoListener in onDestroy.
        PeerDispatcher.addInfoListener(this);

        setTitle(R.string.profile);

        // 个人资料编辑入口
        findViewById(R.id.profile_section).setOnClickListener(this);

        TextView userNameView = (TextView) findViewById(R.id.user_name);
        ImageView avatorView = (ImageView) findViewById(R.id.avatar);
        AvatarInfo userInfo = TransferManager.getInstance().getUserInfo();
        userNameView.setText(userInfo.avatarName);

        // Uses the saved avatar image for the avatar key when its file exists; otherwise it builds
        // a letter drawable from the name.
        File avatarFile = AvatarInfo.avatarFile(userInfo.avatarKey);
        if (avatarFile.exists()) {
            avatorView.setImageURI(Uri.fromFile(avatarFile));
        } else {
            Drawable avatarDrawable = AppUtils.getLetterDrawable("M", userInfo.avatarName, AppContext.appContext);
            avatorView.setImageDrawable(avatarDrawable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume because the name page saves directly to the shared user info
        // and returns with back.
        this.nameView.setText(TransferManager.getInstance().getUserInfo().avatarName);
        this.userNameView.setText(TransferManager.getInstance().getUserInfo().avatarName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        WaLog.Builder builder;
        switch (v.getId()) {
            case R.id.ly_name:
                // Request code 0 is the one matched in onActivityResult.
                startActivityForResult(new Intent(this, NameActivity.class), 0);

                builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "me";
                builder.page = "pf";
                builder.action = "name";
                builder.send();
                break;
            case R.id.ly_sex:
                if (this.sexDialog == null) {
                    // Confirm means female and cancel means male, matching the button texts set
                    // below. Each callback stores the label text and logs the choice.
                    this.sexDialog = new ConfirmDialog(this, new ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            sexView.setText(R.string.sex_female);
                            SharePrefs.putString("userSex", getResources().getString(R.string.sex_female));

                            WaLog.Builder builder = new WaLog.Builder();
                            builder.logType = "ck";
                            builder.module = "me";
                            builder.page = "pf";
                            builder.action = "sex";
                            builder.addParam("sex", "female").send();
                        }

                        @Override
                        public void onCancel() {
                            sexView.setText(R.string.sex_male);
                            SharePrefs.putString("userSex", getResources().getString(R.string.sex_male));

                            WaLog.Builder builder = new WaLog.Builder();
                            builder.logType = "ck";
                            builder.module = "me";
                            builder.page = "pf";
                            builder.action = "sex";
                            builder.addParam("sex", "male").send();
                        }
                    });
                    this.sexDialog.setTitle(getResources().getString(R.string.sex));
                    this.sexDialog.setSubtitle(getResources().getString(R.string.sex_choice_sex));
                    this.sexDialog.setCancelText(getResources().getString(R.string.sex_male));
                    this.sexDialog.setConfirmText(getResources().getString(R.string.sex_female));
                    // Gives the cancel button, which here stands for male, its own color and fake
                    // bold text.
                    this.sexDialog.cancelButton.setTextColor(
                            this.sexDialog.context.getResources().getColor(R.color.swof_color_head5));
                    this.sexDialog.cancelButton.getPaint().setFakeBoldText(true);
                }
                this.sexDialog.show();
                break;
            case R.id.profile_section:
                startActivity(new Intent(this, ProfileEditActivity.class));

                builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "me";
                builder.page = "pf";
                builder.action = "a_t";
                builder.send();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDeviceEvent(DeviceEvent event) {
        // The event's avatar bitmap is used when present; otherwise a letter drawable is built
        // from the event name, as in onCreate.
        this.userNameView.setText(event.name);
        if (event.avatar != null) {
            avatarView.setImageBitmap(event.avatar);
        } else {
            avatarView.setImageDrawable(AppUtils.getLetterDrawable("M", event.name, AppContext.appContext));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the name page (request 0) updates the name label, and only
        // when it carries a "name" extra.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            if (name != null) {
                this.nameView.setText(name);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PeerDispatcher.removeInfoListener(this);
    }
}
