/*
 * Edits the user's display name. The field starts with the current name from TransferManager. The
 * text watcher shows the save button only when the text is non-blank and differs from that
 * starting name, and it cuts input longer than 20 characters. Save writes the name into the shared
 * user info, stores it and sends it through TransferManager. When the name changed and the avatar
 * type is not 1, it also dispatches a DeviceEvent through PeerDispatcher before leaving.
 */
package com.ai.vshare.home.me.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.d.model.DeviceEvent;
import com.ai.vshare.peer.PeerDispatcher;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.UserInfoPrefs;
import com.dorrorex.bean.AvatarInfo;

public class NameActivity extends BaseActivity implements TextWatcher {
    private AvatarInfo userInfo;
    private ImageView deleteButton;
    private EditText nameInput;
    private TextView saveButton;
    /**
     * The name at page open, used to hide the save button when the text is set back to it.
     */
    private String originalName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);

        saveButton = (TextView) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.name);
        nameInput.requestFocus();

        userInfo = TransferManager.getInstance().getUserInfo();
        originalName = userInfo.avatarName;
        nameInput.setText(originalName);
        // Places the cursor after the prefilled name.
        nameInput.setSelection(nameInput.getText().length());
        deleteButton = (ImageView) findViewById(R.id.delete_name);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.title_text).setOnClickListener(this);
        nameInput.addTextChangedListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.delete_name: {
                nameInput.setText("");
                break;
            }
            case R.id.title_text: {
                onBackPressed();
                break;
            }
            case R.id.btn_save: {
                String name = nameInput.getText().toString();
                if (name != null) {

                    // Compares against the trimmed stored name before it is overwritten below, so
                    // this check must stay ahead of setModelName.
                    boolean isChange = !name.equals(userInfo.avatarName.trim());

                    userInfo.setModelName(name);
                    UserInfoPrefs.saveUserInfo(userInfo);
                    TransferManager.getInstance().sendUserInfo(userInfo);
                    // Avatar type 1 skips the peer event, as does an unchanged name.
                    if (isChange && userInfo.avatarType != 1) {
                        DeviceEvent event = new DeviceEvent();
                        event.name = userInfo.avatarName;
                        PeerDispatcher.dispatchDeviceEvent(event);
                    }
                }
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(android.text.Editable edit) {
        // Blank, whitespace-only or unchanged text hides the button with INVISIBLE, which keeps
        // its layout space.
        if (TextUtils.isEmpty(edit) || edit.toString().equals(originalName) || edit.toString().trim().equals("")) {
            if (saveButton.getVisibility() == View.VISIBLE) {
                saveButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (saveButton.getVisibility() != View.VISIBLE) {
                saveButton.setVisibility(View.VISIBLE);
            }
        }
        // setText re-enters this callback with the cut text. A 21-character name is cut to 20, the
        // second call sees length 20 and stops, so the loop ends after one pass.
        if (edit.length() > 20) {
            nameInput.setText(edit.toString().substring(0, 20));
            nameInput.setSelection(20);
            AppUtils.showToast(this, getString(R.string.name_num_to_many));
            return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final String getPageId() {
        return "p_n";
    }

    @Override
    public final String getCategory() {
        return "me";
    }

}
