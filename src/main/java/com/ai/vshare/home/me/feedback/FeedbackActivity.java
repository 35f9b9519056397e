/*
 * Shows the help page with six preset feedback topics and a back button. Each topic view opens
 * FeedbackSubmitActivity with a "tag" extra from 1 to 6, in the order two_one, two_two, two_three,
 * three_one, three_two, three_three. The submit page uses that number to pick the matching
 * question and answer text.
 */
package com.ai.vshare.home.me.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.share.aio.R;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept so onClick can match the back button by reference; the topic views are matched by
     * looking them up again.
     */
    private TextView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup layout
        setContentView(R.layout.activity_feedback);
        styleTitleBar(R.string.help,
                findViewById(R.id.guide_title_banner),
                (TextView) findViewById(R.id.guide_back_btn));

        // init vars
        backButton = (TextView) findViewById(R.id.guide_back_btn);
        backButton.setOnClickListener(this);

        findViewById(R.id.two_one).setOnClickListener(this);
        findViewById(R.id.two_two).setOnClickListener(this);
        findViewById(R.id.two_three).setOnClickListener(this);
        findViewById(R.id.three_one).setOnClickListener(this);
        findViewById(R.id.three_two).setOnClickListener(this);
        findViewById(R.id.three_three).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Views are compared by identity against fresh findViewById results, so each branch must
        // use the same id that onCreate gave a listener.
        if (v == backButton) {
            onBackPressed();
        } else if (v == findViewById(R.id.two_one)) {
            openSubmitPage(1);
        } else if (v == findViewById(R.id.two_two)) {
            openSubmitPage(2);
        } else if (v == findViewById(R.id.two_three)) {
            openSubmitPage(3);
        } else if (v == findViewById(R.id.three_one)) {
            openSubmitPage(4);
        } else if (v == findViewById(R.id.three_two)) {
            openSubmitPage(5);
        } else if (v == findViewById(R.id.three_three)) {
            openSubmitPage(6);
        }
    }

    private void openSubmitPage(int i) {
        Intent intent = new Intent(this, FeedbackSubmitActivity.class);
        // Tags 1 to 6 select a topic, and the receiving page treats a missing tag, read as 0, as
        // no topic.
        intent.putExtra("tag", i);
        startActivity(intent);
    }

    @Override
    public final String getPageId() {
        return "f_b";
    }

    @Override
    public final String getCategory() {
        return "feedback";
    }

}
