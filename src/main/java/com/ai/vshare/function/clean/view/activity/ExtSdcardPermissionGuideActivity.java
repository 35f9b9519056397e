/*
 * Guides the user to grant write access to an external SD card through the system document-tree
 * picker. The card path arrives in the "path" intent extra. The button opens the picker with
 * request code 1, and a successful result stores the permission for that path and closes the
 * screen. On destroy, the screen reports whether a stored permission now exists for the path.
 */
package com.ai.vshare.function.clean.view.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.share.aio.R;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.util.StorageAccessUtils;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ExtSdcardPermissionGuideActivity extends BaseActivity {

    /**
     * Used both to store the granted URI and to check the outcome in onDestroy; it is null if the
     * intent had no "path" extra.
     */
    private String sdcardPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ext_sdcard_permission);

        sdcardPath = getIntent().getStringExtra("path");

        TextView stepDesc1 = (TextView) findViewById(R.id.step_desc_1);
        stepDesc1.setText(Html.fromHtml(getResources().getString(R.string.sdcard_permission_step_1_detail)));

        TextView stepDesc2 = (TextView) findViewById(R.id.step_desc_2);
        stepDesc2.setText(Html.fromHtml(getResources().getString(R.string.sdcard_permission_step_2_detail)));

        TextView stepDesc3 = (TextView) findViewById(R.id.step_desc_3);
        stepDesc3.setText(Html.fromHtml(getResources().getString(R.string.sdcard_permission_step_3_detail)));

        findViewById(R.id.set_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports status 1 for the tap. onDestroy later reports 2 or 0 for the final
                // outcome.
                StatsReporter.reportAuth("delete", 1);
                Activity activity = ExtSdcardPermissionGuideActivity.this;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                try {
                    // Any exception from starting the picker is swallowed, so the screen stays
                    // open and the user can go back.
                    activity.startActivityForResult(intent, 1);
                } catch (Exception e) {
                    // the document tree picker may be unavailable
                }
            }
        });
        findViewById(R.id.title_text).setOnClickListener(this);
        StatLogger.logPageShow("49");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This checks the stored permission rather than the picker result, so a grant made earlier
        // also counts as 2.
        if (StorageAccessUtils.hasStoredPermission(sdcardPath)) {
            StatsReporter.reportAuth("delete", 2);
        } else {
            StatsReporter.reportAuth("delete", 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the guide open so the user can try again.
        if (requestCode == 1
            && resultCode == Activity.RESULT_OK) {
            StorageAccessUtils.persistUriPermission(this, data, sdcardPath);
            finish();
        }
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public String getCategory() {
        return null;
    }
}
