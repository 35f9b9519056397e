/*
 * Lets the user change their display name and avatar, then saves the result and broadcasts it. A
 * camera shot or gallery pick goes through a system crop activity into a temp file. That file is
 * clipped to a circle and held in pendingBitmap until save. Picking a built-in item by position
 * instead clears any pending picture. onClick starts the pickers through startActivitySafely, and
 * onActivityResult chains camera or album results into cropImage and then into the crop result.
 * The save button's visibility tracks whether a name, picture or item change is pending. Saving
 * mutates the shared userInfo, persists it and notifies peers.
 */
package com.ai.vshare.home.me.profile;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.d.model.DeviceEvent;
import com.ai.vshare.executor.ExecutorProvider;
import com.ai.vshare.peer.PeerDispatcher;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.StorageUtils;
import com.share.aio.R;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.UserInfoPrefs;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.IoUtils;
import com.dorrorex.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfileEditActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    private ImageView avatarView;
    private TextView userNameText;
    private View nickNameEditImg;
    private View editLine;
    private View nickNameClearImg;
    private EditText nameEditor;
    private View nameEditArea;
    private InputMethodManager inputMethodManager;
    private TextView saveButton;
    private String savedName;
    /**
     * Shared profile object taken from TransferManager. Edits are made on it directly, and the
     * background avatar write also reads it.
     */
    AvatarInfo userInfo;
    /**
     * Source tag for the chosen avatar: "tp_cam", "tp_alb" or "ty_res". It stays null if nothing
     * was chosen and is only used in the save event log.
     */
    private String avatarSource;
    /**
     * Request codes that route results in onActivityResult. Each must be distinct, since the
     * switch there uses them as case labels.
     */
    private final int cameraRequestCode = 1, albumRequestCode = 2, cropRequestCode = 3;
    /**
     * Circular avatar waiting to be saved. Non-null means a custom picture is pending. onItemClick
     * clears it, so the last choice wins.
     */
    private Bitmap pendingBitmap;
    /**
     * Where the camera writes its capture. It is set before the permission callback runs, because
     * that callback reads it, and it is later passed to cropImage as the crop source.
     */
    Uri cameraUri;
    private Uri cropUri;
    /**
     * Starts at -1, which no adapter position equals, so as written any item click takes the
     * show-save-button branch unless something else assigns it.
     */
    private int originalPosition = -1;
    /**
     * Built-in avatar position, or -1 for none. On save it becomes avatarType 2 + position, so
     * position 3 gives type 5.
     */
    private int selectedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_edit);
        avatarView = (ImageView) findViewById(R.id.avatar);
        userNameText = (TextView) findViewById(R.id.user_name);
        nameEditor = (EditText) findViewById(R.id.name_editor);
        nameEditor.addTextChangedListener(this);
        findViewById(R.id.camera_capture).setOnClickListener(this);
        findViewById(R.id.album_pick).setOnClickListener(this);
        nickNameEditImg = findViewById(R.id.nick_name_edit_img);
        nickNameEditImg.setOnClickListener(this);
        editLine = findViewById(R.id.edit_line);
        nickNameClearImg = findViewById(R.id.nick_name_clear_img);
        nickNameClearImg.setOnClickListener(this);
        findViewById(R.id.title_text).setOnClickListener(this);
        nameEditArea = findViewById(R.id.name_edit_area);
        saveButton = (TextView) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        // Start from the current profile. savedName is the baseline that afterTextChanged compares
        // edits against.
        userInfo = TransferManager.getInstance().getUserInfo();
        savedName = userInfo.avatarName;
        userNameText.setText(savedName);
        nameEditor.setText(savedName);
        // Show the stored avatar file if one exists; otherwise show a generated letter drawable
        // built from the name.
        File avatarFile = AvatarInfo.avatarFile(userInfo.avatarKey);
        if (avatarFile.exists()) {
            avatarView.setImageURI(Uri.fromFile(avatarFile));
        } else {
            avatarView.setImageDrawable(AppUtils.getLetterDrawable("PE", userInfo.avatarName, AppContext.appContext));
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public final String getCategory() {
        return "pfd";
    }

    @Override
    public final String getPageId() {
        return "edit";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        int namechanged = 0;
        switch (view.getId()) {
            case R.id.album_pick:
                // From Android M on, storage access is a runtime permission, so the picker only
                // opens in onGranted. Older versions get it at install and launch directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionRequest.create(this)
                            .requestPermissions(new PermissionRequest.Callback() {
                                                    @Override
                                                    public final void onGranted() {
                                                        final Intent intent = new Intent(Intent.ACTION_PICK);
                                                        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                                        startActivitySafely(intent, albumRequestCode);
                                                    }

                                                    @Override
                                                    public final void onDenied() {
                                                        ToastUtils.showToast(ProfileEditActivity.this, R.string.toast_warning_no_sd_permission, 0);
                                                    }
                                                }, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    final Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivitySafely(intent, albumRequestCode);
                }
                // The click is logged whether or not permission is later granted.
                WaLog.Builder logType = new WaLog.Builder();
                logType.logType = "ck";
                logType.module = "pfd";
                logType.page = "edit";
                logType.ckUrl = "ck_alb";
                logType.send();
                break;
            case R.id.btn_save:
                // Hide the keyboard before leaving edit mode, but only if something holds focus.
                if (this.getCurrentFocus() != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(this.nameEditor.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                // Return the name row to display mode, the reverse of the nick_name_edit_img
                // branch, and copy the edited text into the label.
                nickNameClearImg.setVisibility(View.INVISIBLE);
                nameEditArea.setOnClickListener(null);
                editLine.setVisibility(View.INVISIBLE);
                nickNameEditImg.setVisibility(View.VISIBLE);
                userNameText.setText(nameEditor.getText());
                userNameText.setVisibility(View.VISIBLE);
                nameEditor.setVisibility(View.INVISIBLE);
                if (userInfo != null) {
                    String name = userNameText.getText().toString();
                    // An empty name or one equal to the current name is ignored. Clearing the
                    // field and saving keeps the old name.
                    if (!TextUtils.isEmpty(name) && !(userInfo.avatarName.equals(name))) {
                        userInfo.setModelName(name);
                        namechanged = 1;
                        savedName = name;
                    }
                    // Remember the old type so a change can be detected below. A new custom
                    // picture while the type is already 1 does not count as a type change.
                    int oldAnyType = userInfo.avatarType;
                    if (pendingBitmap != null) {
                        // Type 1 marks a custom picture stored in the avatar file.
                        userInfo.avatarType = 1;
                        if (userInfo != null && pendingBitmap != null) {
                            final File targetFile = AvatarInfo.avatarFile(userInfo.avatarKey);
                            // Remove any old file first; if none exists, make sure its directory
                            // does. Creation failures are ignored, and the stream below would fail
                            // instead.
                            if (targetFile.exists()) {
                                targetFile.delete();
                            } else if (!targetFile.getParentFile().exists()) {
                                targetFile.getParentFile().mkdirs();
                            }
                            try {
                                targetFile.createNewFile();
                            } catch (IOException ignored) {
                                /* no-op */
                            }

                            // Copy into a final local so the background task keeps this bitmap
                            // even if the field changes later.
                            final Bitmap avatarBitmap = pendingBitmap;
                            try {
                                // PNG encoding and the disk write run off the UI thread. Meta
                                // refresh and sendUserInfo happen only after a successful write,
                                // so peers are told about the picture once the file exists.
                                ExecutorProvider.getExecutor().execute(new Runnable() {
                                    @Override
                                    public final void run() {
                                        FileOutputStream out = null;
                                        boolean success = false;
                                        try {
                                            out = new FileOutputStream(targetFile);
                                            avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            out.flush();
                                            success = true;
                                        } catch (IOException e) {
                                            success = false;
                                        } finally {
                                            IoUtils.closeQuietly(out);
                                        }

                                        if (success) {
                                            if (userInfo != null) {
                                                userInfo.refreshAvatarMeta();
                                                TransferManager.getInstance().sendUserInfo(userInfo);
                                            }
                                        }
                                    }
                                });
                            } catch (Exception ignored) {
                                /* no-op */
                            }
                        }
                    } else if (selectedPosition >= 0) {
                        userInfo.avatarType = 2 + selectedPosition;
                    }
                    // Prefs are written only when the name or type changed. With old type 1, a new
                    // picture and no name change, nothing is saved here, and the picture survives
                    // only through the avatar file.
                    if (namechanged != 0 || oldAnyType != this.userInfo.avatarType) {
                        UserInfoPrefs.saveUserInfo(this.userInfo);
                    }
                    // Peers are notified for any change. The event carries the new bitmap, or null
                    // when only the name or a built-in avatar changed.
                    if (pendingBitmap != null || namechanged != 0 || oldAnyType != this.userInfo.avatarType) {
                        final DeviceEvent deviceEvent = new DeviceEvent();
                        deviceEvent.avatar = pendingBitmap;
                        deviceEvent.name = userInfo.avatarName;
                        PeerDispatcher.dispatchDeviceEvent(deviceEvent);
                        // notifyBitmap receives null when a built-in item was chosen instead of a
                        // custom picture.
                        if (pendingBitmap != null || oldAnyType != userInfo.avatarType) {
                            TransferManager.getInstance();
                            Bitmap bitmapCopy = pendingBitmap;
                            EventBus.getInstance().notifyBitmap(bitmapCopy);
                        }
                        // With a pending picture, sendUserInfo is left to the background task, so
                        // it runs after the file is written rather than here.
                        if (pendingBitmap == null) {
                            TransferManager.getInstance().sendUserInfo(userInfo);
                        }
                    }
                }
                // The save event carries the source tag and position, and adds the username only
                // when the name actually changed.
                logType = new WaLog.Builder();
                logType.logType = "event";
                logType.module = "pfd";
                logType.page = "edit";
                logType = logType.addParam("icontype", avatarSource)
                        .addParam("res_s_p", "" + selectedPosition);
                logType.action = "ap_n_p";
                if (namechanged != 0) {
                    logType.addParam("username", savedName);
                }
                logType.send();
                // finish only schedules closing, so the click log below still runs.
                finish();
                logType = new WaLog.Builder();
                logType.logType = "ck";
                logType.module = "pfd";
                logType.page = "edit";
                logType.ckUrl = "ck_save";
                logType.send();
                break;
            case R.id.camera_capture:
                File cameraTempFile = null;
                // The capture file lives in the cache directory, which requires mounted external
                // storage. Otherwise the camera is never started and a failure toast and event are
                // issued.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    cameraTempFile = new File(StorageUtils.cacheDir() + File.separator + "capture_tmp" + ".jpg");
                }
                if (cameraTempFile == null) {
                    ToastUtils.showToast(this, R.string.toast_err_camera_capture_avatar, 0);
                    WaLog.Builder action = new WaLog.Builder();
                    action.logType = "event";
                    action.module = "pfd";
                    action.page = "edit";
                    action.action = "cm_cap_f";
                    action.send();
                } else {
                    if (!cameraTempFile.getParentFile().exists()) {
                        cameraTempFile.getParentFile().mkdirs();
                    }
                    // Delete any previous capture so a stale image cannot be cropped if the camera
                    // writes nothing.
                    if (cameraTempFile.exists()) {
                        cameraTempFile.delete();
                    }
                    cameraUri = FileUtils.getFileUri(cameraTempFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionRequest.create(this).requestPermissions(new PermissionRequest.Callback() {
                            @Override
                            public final void onGranted() {
                                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
                                // "output" is the same key as MediaStore.EXTRA_OUTPUT used in the
                                // branch below.
                                intent.putExtra("output", cameraUri);
                                startActivitySafely(intent, cameraRequestCode);
                            }

                            @Override
                            public final void onDenied() {
                                ToastUtils.showToast(ProfileEditActivity.this, R.string.toast_warning_no_camera_permission, 0);
                            }
                        }, android.Manifest.permission.CAMERA);
                    } else {
                        final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraUri);
                        startActivitySafely(intent, cameraRequestCode);
                    }
                }
                logType = new WaLog.Builder();
                logType.logType = "ck";
                logType.module = "pfd";
                logType.page = "edit";
                logType.ckUrl = "ck_cam";
                logType.send();
                break;
            // This area only has a click listener while in edit mode: it is set when editing
            // starts and removed on save.
            case R.id.name_edit_area:
                inputMethodManager.showSoftInput(nameEditor, InputMethodManager.SHOW_IMPLICIT);
                break;
            // Clearing the text triggers afterTextChanged, which hides the save button unless a
            // picture is pending.
            case R.id.nick_name_clear_img:
                nameEditor.setText("");
                break;
            // Switch the name row into edit mode and place the caret at the end of the current
            // text.
            case R.id.nick_name_edit_img:
                nickNameClearImg.setVisibility(View.VISIBLE);
                editLine.setVisibility(View.VISIBLE);
                nickNameEditImg.setVisibility(View.INVISIBLE);
                nameEditArea.setOnClickListener(this);
                nameEditor.setVisibility(View.VISIBLE);
                nameEditor.requestFocus();
                nameEditor.setSelection(this.nameEditor.getText().length());
                userNameText.setVisibility(View.INVISIBLE);
                inputMethodManager.showSoftInput(this.nameEditor, InputMethodManager.SHOW_IMPLICIT);
                logType = new WaLog.Builder();
                logType.logType = "ck";
                logType.module = "pfd";
                logType.page = "edit";
                logType.ckUrl = "ck_ed";
                logType.send();
                break;
            // The title acts as a back control: it closes without saving anything.
            case R.id.title_text:
                View focusView = this.getCurrentFocus();
                if (focusView != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                this.finish();
                logType = new WaLog.Builder();
                logType.logType = "ck";
                logType.module = "pfd";
                logType.page = "edit";
                logType.ckUrl = "ck_back";
                logType.send();
                break;
            default:
        }
    }

    /**
     * Only touches the view when the visibility actually differs. INVISIBLE keeps the button's
     * layout space.
     */
    private void showSaveButton() {
        if (saveButton.getVisibility() != View.VISIBLE) {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideSaveButton() {
        if (saveButton.getVisibility() == View.VISIBLE) {
            saveButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the system crop activity for a 1:1, 150x150 JPEG. With return-data false, the image is
     * written to the crop temp file instead of being returned in the intent, and onActivityResult
     * reads it from that file.
     */
    private void cropImage(Uri source) {
        final Intent intent = new Intent("com.android.camera.action.CROP", null);
        intent.setDataAndType(source, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale", true);
        intent.putExtra("crop", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        // Delete the old crop output so the existence check in onActivityResult reflects only this
        // crop.
        final File targetFile = getCropTempFile();
        if (targetFile != null) {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            if (targetFile.getParentFile() != null) {
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
            }
        }
        cropUri = FileUtils.getFileUri(targetFile);

        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cropUri);
        startActivitySafely(intent, cropRequestCode);
    }

    /**
     * Returns the same fixed path on every call, so cropImage and onActivityResult agree on it.
     * Returns null when external storage is not mounted.
     */
    private static File getCropTempFile() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            return new File(StorageUtils.cacheDir() + File.separator + "crop_tmp" + ".jpg");
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case cameraRequestCode:
                // A successful capture is passed straight on to cropping; the result comes back
                // under cropRequestCode.
                if (resultCode == RESULT_OK && cameraUri != null) {
                    cropImage(cameraUri);
                    avatarSource = "tp_cam";
                    WaLog.Builder logType = new WaLog.Builder();
                    logType.logType = "event";
                    logType.module = "pfd";
                    logType.page = "edit";
                    logType.action = "cm_cap_s";
                    logType.send();
                } else {
                    WaLog.Builder logType = new WaLog.Builder();
                    logType.logType = "event";
                    logType.module = "pfd";
                    logType.page = "edit";
                    logType.action = "cm_cap_f";
                    logType.send();
                }
                break;
            case albumRequestCode:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    avatarSource = "tp_alb";
                    cropImage(data.getData());
                    WaLog.Builder logType = new WaLog.Builder();
                    logType.logType = "event";
                    logType.module = "pfd";
                    logType.page = "edit";
                    logType.action = "al_pic_s";
                    logType.send();
                } else {
                    // A user cancel is silent; any other failure also shows a toast. Both paths
                    // log the failure.
                    if (resultCode != RESULT_CANCELED) {
                        ToastUtils.showToast(this, R.string.toast_err_img_pick_fail, 0);
                    }
                    WaLog.Builder logType = new WaLog.Builder();
                    logType.logType = "event";
                    logType.module = "pfd";
                    logType.page = "edit";
                    logType.action = "al_pic_f";
                    logType.send();
                }
                break;
            case cropRequestCode:
                // The file is found again via getCropTempFile rather than cropUri, so decoding
                // depends on that fixed path.
                if (resultCode == RESULT_OK && getCropTempFile() != null && getCropTempFile().exists()) {
                    final Bitmap cropBitmap = BitmapFactory.decodeFile(getCropTempFile().getAbsolutePath());
                    if (cropBitmap != null) {
                        // The diameter is the shorter side. A 150x120 crop gives 120, and the
                        // output is 120x120.
                        int diameter = cropBitmap.getWidth() > cropBitmap.getHeight() ? cropBitmap.getHeight() : cropBitmap.getWidth();
                        Bitmap result = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(result);
                        Paint paint = new Paint();
                        Rect rect = new Rect(0, 0, cropBitmap.getWidth(), cropBitmap.getHeight());
                        paint.setAntiAlias(true);
                        canvas.drawARGB(0, 0, 0, 0);
                        // Draw an opaque circle centred in the square, with radius diameter/2 (60
                        // in the example).
                        canvas.drawCircle(diameter / 2, diameter / 2,
                                (cropBitmap.getWidth() > cropBitmap.getHeight() ? cropBitmap.getHeight() : cropBitmap.getWidth()) / 2, paint);
                        // With SRC_IN, the picture is drawn only where the circle already has
                        // pixels, which gives the round mask.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        // The source and destination rects match, so the picture is placed
                        // unscaled at the top left. In the 150x120 case, columns 120 to 149 fall
                        // off the 120-wide canvas.
                        canvas.drawBitmap(cropBitmap, rect, rect, paint);
                        pendingBitmap = result;
                        avatarView.setImageBitmap(pendingBitmap);
                        showSaveButton();
                        WaLog.Builder logType = new WaLog.Builder();
                        logType.logType = "event";
                        logType.module = "pfd";
                        logType.page = "edit";
                        logType.action = "im_crop_s";
                        logType.send();
                        // Return skips the failure toast below. A missing file, a bad result or a
                        // failed decode all fall through to it.
                        return;
                    }
                }
                ToastUtils.showToast(this, R.string.toast_err_img_crop_fail, 0);
                WaLog.Builder logType = new WaLog.Builder();
                logType.logType = "event";
                logType.module = "pfd";
                logType.page = "edit";
                logType.action = "im_crop_f";
                logType.send();
                break;
            default:
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean nameChanged = false;
        pendingBitmap = null;
        avatarSource = "ty_res";
        selectedPosition = position;
        // A typed name only counts as a change while the editor is visible and differs from the
        // current name.
        if (nameEditor.getVisibility() == View.VISIBLE) {
            String name = nameEditor.getText().toString();
            if (!TextUtils.isEmpty(name) && !(this.userInfo.avatarName.equals(name))) {
                nameChanged = true;
            }
        }
        if (position == originalPosition && !nameChanged) {
            hideSaveButton();
        } else {
            showSaveButton();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        /* no-op */
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /* no-op */
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 名字更改->显示确定按钮
        if (pendingBitmap == null && (TextUtils.isEmpty(s) || s.toString().equals(savedName) || s.toString().trim().equals(""))) {
            hideSaveButton();
        } else {
            showSaveButton();
        }
    }

    /**
     * Checks first that some activity can handle the intent. If none can, it shows a toast and
     * logs the intent's action instead of calling startActivityForResult, which would otherwise
     * throw.
     */
    final void startActivitySafely(Intent intent, int code) {
        final ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null) {
            ToastUtils.showToast(this, R.string.toast_warning_avatar_modify_failed, 0);
            WaLog.Builder logType = new WaLog.Builder();
            logType.logType = "event";
            logType.module = "pfd";
            logType.page = "edit";
            logType.ckUrl = intent.getAction();
            logType.action = "no_act";
            logType.send();
        } else {
            startActivityForResult(intent, code);
        }
    }
}
