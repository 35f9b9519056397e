/*
 * Shows the privacy text. The privacy_content string resource is parsed as HTML so its markup
 * renders as styled text, and tapping the title text closes the screen. getPageId and getCategory
 * report the page under the settings category.
 */
package com.ai.vshare.home.me;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.share.aio.R;

public class PrivacyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        String string = getResources().getString(R.string.privacy_content);
        TextView infoText = (TextView) findViewById(R.id.privacy);
        // Html.fromHtml turns tags in the resource into spans; plain text passes through
        // unchanged.
        infoText.setText(Html.fromHtml(string));
        findViewById(R.id.title_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_text:
                finish();
                break;
        }
    }

    @Override
    public final String getPageId() {
        return "pri";
    }

    @Override
    public final String getCategory() {
        return "set";
    }
}
