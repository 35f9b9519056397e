/*
 * Shows a properties screen for one file or folder named by the KEY_FILE_PAHT intent extra: its
 * name, parent folder, size or child count, and modification time. onSetup reads the file once
 * into fields, fills the views, and wires the back, copy-name and open-folder buttons. It then
 * paints every panel from the current skin. The two helpers only apply skin drawables and padding
 * to a panel or a button.
 */
package com.ai.vshare.home.sharecenter.local;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ToastUtils;

import java.io.File;

public class FileDetailsActivity extends BaseSwofActivity {
    /**
     * Package-private because the click listeners read fileName and folderPath at tap time. Both
     * stay null when the path is empty or the file is missing.
     */
    String fileName;
    String folderPath;
    private TextView backButton;
    private TextView nameText;
    private TextView folderText;
    private TextView sizeOrNumberText;
    private TextView modifyText;
    private Button copyNameButton;
    private Button openFolderButton;
    private String filePath;
    private boolean isDirectory;
    private int childCount;
    private String fileSize;
    private String modifyTime;

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        setContentView(R.layout.swof_activity_file_details);
        backButton = findViewById(R.id.details_share_back_btn);
        AppUtils.styleBackTextView(backButton);
        backButton.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        backButton.setText(AppContext.appContext.getResources().getString(R.string.swof_file_properties));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // If the extra is empty or the file does not exist, every derived field keeps its default.
        // The text views then receive null and show nothing, and the count stays 0.
        filePath = getIntent().getStringExtra("KEY_FILE_PAHT");
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.isDirectory()) {
                    // isDirectory later decides whether the size row shows a child count instead
                    // of a size.
                    isDirectory = true;
                    // list() returns null when the folder cannot be read
                    String[] children = file.list();
                    childCount = children != null ? children.length : 0;
                }
                fileName = file.getName();
                // Computed for folders too, but shown only in the file branch below.
                fileSize = FileUtils.formatSize(file.length());
                folderPath = file.getParent();
                modifyTime = StringUtils.formatDate(file.lastModified());
            }
        }
        nameText = findViewById(R.id.tv_file_name);
        copyNameButton = findViewById(R.id.btn_file_name_copy);
        nameText.setText(fileName);
        copyNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.copyToClipboard(FileDetailsActivity.this, fileName);
                ToastUtils.showToast(AppContext.appContext, AppContext.appContext.getResources().getString(R.string.swof_property_copy_finished_text), 0);
            }
        });
        folderText = findViewById(R.id.tv_file_folder);
        folderText.setText(folderPath);
        openFolderButton = findViewById(R.id.btn_file_open_folder);
        openFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean points at the parent folder rather than the file, with the file name as
                // nameKey. The activity finishes after the open attempt either way.
                TransportBean bean = new TransportBean();
                bean.nameKey = fileName;
                bean.filePath = folderPath;
                bean.fileType = 4;
                AppUtils.openFileIfExists(bean, FileDetailsActivity.this);
                finish();
            }
        });
        sizeOrNumberText = findViewById(R.id.tv_file_size_or_number);
        modifyText = findViewById(R.id.tv_file_last_modify);
        // Folders and any path under /data/app switch the size row to a count label. For a
        // /data/app path that is a plain file, childCount was never set, so 0 is shown.
        if (isDirectory || (filePath != null && filePath.startsWith("/data/app"))) {
            ((TextView) findViewById(R.id.file_size_or_number)).setText(R.string.swof_filemanager_msg_filecount);
            sizeOrNumberText.setText(childCount + "");
            // With the open-folder button gone (8 is View.GONE), the second divider is anchored
            // below the folder label instead (rule 3 is RelativeLayout.BELOW).
            openFolderButton.setVisibility(8);
            ((RelativeLayout.LayoutParams) findViewById(R.id.line_middle_two).getLayoutParams()).addRule(3, R.id.file_folder);
        } else {
            sizeOrNumberText.setText(fileSize);
        }
        modifyText.setText(modifyTime);
        // Colours come from the active skin. The gray panel colour is used for the labels and the
        // size and time values, and the lighter gray25 for the dividers and the name and folder
        // values.
        int textColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray);
        int secondaryColor = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray25);
        findViewById(R.id.file_details_container).setBackgroundColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_dialog_background_gray));
        backButton.setTextColor(textColor);
        setBackgroundColorRes(R.id.line_gray, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray10));
        findViewById(R.id.details_share_title_banner).setBackgroundColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_background_white));
        applyPanelBackground(R.id.file_name_panel);
        setTextColorRes(R.id.file_name, textColor);
        setBackgroundColorRes(R.id.line_middle, secondaryColor);
        nameText.setTextColor(secondaryColor);
        styleCopyButton(copyNameButton);
        applyPanelBackground(R.id.file_folder_panel);
        setTextColorRes(R.id.file_folder, textColor);
        setBackgroundColorRes(R.id.line_middle_two, secondaryColor);
        folderText.setTextColor(secondaryColor);
        styleCopyButton(openFolderButton);
        applyPanelBackground(R.id.file_size_panel);
        setTextColorRes(R.id.file_size_or_number, textColor);
        sizeOrNumberText.setTextColor(textColor);
        setTextColorRes(R.id.file_last_modify, textColor);
        modifyText.setTextColor(textColor);
    }

    /**
     * Gives a panel the skin's list-item background and 10dp top and bottom padding, with no side
     * padding.
     */
    private void applyPanelBackground(int id) {
        Drawable background = SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable.skin_default_property_list_item_bg);
        RelativeLayout panel = findViewById(id);
        panel.setBackgroundDrawable(background);
        int padding = CommonUtils.dpToPx(10.0F);
        panel.setPadding(0, padding, 0, padding);
    }

    /**
     * Static because it touches only the passed button: a skin selector background plus 13.33dp
     * left and right padding.
     */
    private static void styleCopyButton(Button button) {
        button.setBackgroundDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable.skin_default_property_copy_button_selecotr));
        int padding = CommonUtils.dpToPx(13.33F);
        button.setPadding(padding, 0, padding, 0);
    }
}
