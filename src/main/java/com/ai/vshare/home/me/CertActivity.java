/*
 * Shows the terms text, parsed from an HTML string resource, with a checkbox whose state starts as
 * agreed. Accepting logs the checkbox state, records the first-launch flag and finishes with
 * result 1. Back finishes with 3 when agreed and 2 when not, which CertEntryActivity maps back
 * onto its own checkbox.
 */
package com.ai.vshare.home.me;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.util.SharePrefs;
import com.share.aio.R;
import com.dorrorex.stat.WaLog;

public class CertActivity extends BaseActivity {

    /**
     * Kept in step with the checkbox image: true goes with check_box_selected, false with
     * check_box_normal.
     */
    private boolean       agreed = true;
    private ImageView     checkBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert);
        String content = getResources().getString(R.string.cert_content);
        TextView certContent = (TextView) findViewById(R.id.cert_content);
        certContent.setText(Html.fromHtml(content));
        checkBox = (ImageView) findViewById(R.id.check_box);
        checkBox.setOnClickListener(this);
        findViewById(R.id.btn_accept).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_box: {
                if(agreed) {
                    checkBox.setImageResource(R.drawable.check_box_normal);
                    agreed = false;
                } else {
                    checkBox.setImageResource(R.drawable.check_box_selected);
                    agreed = true;
                }
            } break;
            case R.id.btn_accept: {
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "cert";
                builder.page = "c_c";
                builder.action = "en";
                // Acceptance proceeds whether or not the box is checked; only the logged a_ce
                // value differs.
                builder.addParam("a_ce", String.valueOf(agreed)).send();
                SharePrefs.putString("firstIn", "hasIntalled");
                setResult(1);
                finish();
            } break;
        }
    }

    @Override
    public void onBackPressed() {
        if(agreed){
            setResult(3);
        } else {
            setResult(2);
        }
        // The result is set before super.onBackPressed finishes the activity, so the code reaches
        // the caller.
        super.onBackPressed();
    }

    @Override
    public final String getPageId() {
        return "c_c";
    }

    @Override
    public final String getCategory() {
        return "cert";
    }
}
