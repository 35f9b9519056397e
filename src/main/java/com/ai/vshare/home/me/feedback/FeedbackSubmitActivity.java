/*
 * Lets the user type feedback for a chosen help topic and submit it as an analytics event.
 * onCreate reads the "tag" extra and shows the matching question and answer, or hides both for tag
 * 0. Tapping the input field registers a layout listener that scrolls the content to the bottom
 * once the keyboard has shrunk the window, then removes itself. Submit checks that the trimmed
 * text is non-empty and at most 400 characters before logging and closing the page.
 */
package com.ai.vshare.home.me.feedback;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ToastUtils;

public class FeedbackSubmitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both arrays are indexed by tag minus one, so entry n-1 pairs the question and answer for
     * topic n. They must keep the same order and length.
     */
    private static final int[] questionIds = new int[]{R.string.swof_feedback_question_two_one,
            R.string.swof_feedback_question_two_two,
            R.string.swof_feedback_question_two_three,
            R.string.swof_feedback_question_three_one,
            R.string.swof_feedback_question_three_two,
            R.string.swof_feedback_question_three_three,};

    private static final int[] answerIds = new int[]{R.string.swof_feedback_answer_two_one,
            R.string.swof_feedback_answer_two_two,
            R.string.swof_feedback_answer_two_three,
            R.string.swof_feedback_answer_three_one,
            R.string.swof_feedback_answer_three_two,
            R.string.swof_feedback_answer_three_three,};

    private TextView titleView;
    private TextView answerView;
    private TextView backButton;
    private EditText feedbackInput;
    private Button submitButton;
    private ScrollView scrollView;
    private int tag;

    /**
     * Added on each tap of the input field and removed after its first run, so the scroll happens
     * at most once per tap.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            // if (keypad shown)
            if (scrollView.getRootView().getHeight() - scrollView.getHeight() > getWindow()
                    .findViewById(android.R.id.content).getTop()) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }

            // remove layout listener.
            if (scrollView == null || layoutListener == null) {
                return;
            }
            // An observer that is no longer alive cannot be changed, so removal is skipped.
            if (!scrollView.getViewTreeObserver().isAlive()) {
                return;
            }

            // removeOnGlobalLayoutListener exists from API 16; older versions use the deprecated
            // method name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(
                        layoutListener);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup layout
        setContentView(R.layout.activity_feedback_submit);
        styleTitleBar(R.string.swof_feedback_details,
                findViewById(R.id.guide_title_banner),
                (TextView) findViewById(R.id.guide_back_btn));

        // init vars
        backButton = (TextView) findViewById(R.id.guide_back_btn);
        titleView = (TextView) findViewById(R.id.title);
        answerView = (TextView) findViewById(R.id.answer);
        feedbackInput = (EditText) findViewById(R.id.editText);
        scrollView = (ScrollView) findViewById(R.id.content);
        submitButton = (Button) findViewById(R.id.submit);
        int radius = (int) getResources().getDimension(R.dimen.swof_bt_submit_btn_radius);
        // Builds a rounded, pressable background from the radius dimension and a value read from
        // TransferManager.
        submitButton.setBackgroundDrawable(
                CommonUtils.createPressableBackground(radius, TransferManager.getInstance().getBufferSize()));

        // init tag vars
        tag = getIntent().getIntExtra("tag", 0);
        int index = tag;
        // Tag 0 is the default when the extra is absent and means the page was opened without a
        // topic.
        if (index == 0) { // no question selected
            titleView.setVisibility(View.GONE);
            answerView.setVisibility(View.GONE);
        } else {
            // Tag 1 maps to index 0, and a negative tag is clamped to index 0.
            index--; // internal index start from 0
            if (index < 0) { // ensure no index out of bound
                index = 0;
            }
            titleView.setText(questionIds[index]);
            answerView.setText(answerIds[index]);
        }

        // init listeners
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // A click on the input is used as the signal that the keyboard is about to appear.
        feedbackInput.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == backButton) { // back button
            onBackPressed();
        } else if (v == findViewById(R.id.submit)) { // submit button
            // The text is trimmed first, so input made only of spaces counts as empty.
            String feedback = feedbackInput.getText().toString().trim();
            if (TextUtils.isEmpty(feedback)) { // empty feedback. prompt user to
                // fill in.
                ToastUtils.showToast(this, R.string.swof_please_fill_in, 1);
            } else if (feedback.length() > 400) { // if the feedback is more
                // than 400 characters
                ToastUtils.showToast(this, R.string.swof_feedback_num_to_many, 1);
            } else { // submit feedback
                // The feedback text itself is logged only when the local name equals this exact
                // value; the submit click below is logged in every case.
                if ("VidMate".equals(TransferManager.getInstance().getLocalName())) {
                    WaLog.Builder builder = new WaLog.Builder();
                    builder.logType = "event";
                    builder.module = "feedback";
                    builder.action = "feed_txt";
                    builder.addParam("feed_txt", feedback).send();

                    StatReceiver.getInstance();
                }

                // toast then finish activity
                ToastUtils.showToast(this, R.string.swof_thanks_feedback, 1);
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "feedback";
                builder.action = "submit_feed";
                builder.send();

                // Closes the page after a successful submit, while the two failing branches keep
                // it open for editing.
                onBackPressed();
            }
        } else if (v == feedbackInput) { // click to show the keypad
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public final String getPageId() {
        return "f_s";
    }

    @Override
    public final String getCategory() {
        return "feedback";
    }

}
