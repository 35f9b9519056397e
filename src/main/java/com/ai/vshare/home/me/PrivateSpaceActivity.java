/*
 * Runs a three-question survey and records the answers once. onCreate looks up the radio buttons
 * and installs a submit handler. The handler requires a checked option in every group, then builds
 * a text summary, stores the flag that the side panel reads to block re-entry, sends the summary
 * as a WaLog event and leaves the screen. An incomplete form only shows a toast and keeps the user
 * on the page.
 */
package com.ai.vshare.home.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ai.vshare.base.TitleBarActivity;
import com.ai.vshare.util.SharePrefs;
import com.share.aio.R;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.ToastUtils;

public class PrivateSpaceActivity extends TitleBarActivity {

    /**
     * Buttons are grouped by question: three options each for the first two questions and two for
     * the third; the layout decides whether options within a group exclude one another.
     */
    private RadioButton answerOneOneButton, answerOneTwoButton, answerOneThreeButton;
    private RadioButton answerTwoOneButton, answerTwoTwoButton, answerTwoThreeButton;
    private RadioButton answerThreeOneButton, answerThreeTwoButton;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.drawer_panel_item_private_space);
        answerOneOneButton = (RadioButton) findViewById(R.id.answer_one_one);
        answerOneTwoButton = (RadioButton) findViewById(R.id.answer_one_two);
        answerOneThreeButton = (RadioButton) findViewById(R.id.answer_one_three);
        answerTwoOneButton = (RadioButton) findViewById(R.id.answer_two_one);
        answerTwoTwoButton = (RadioButton) findViewById(R.id.answer_two_two);
        answerTwoThreeButton = (RadioButton) findViewById(R.id.answer_two_three);
        answerThreeOneButton = (RadioButton) findViewById(R.id.answer_three_one);
        answerThreeTwoButton = (RadioButton) findViewById(R.id.answer_three_two);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOneSelected = answerOneOneButton.isChecked()
                        || answerOneTwoButton.isChecked()
                        || answerOneThreeButton.isChecked();

                boolean isTwoSelected = answerTwoOneButton.isChecked()
                        || answerTwoTwoButton.isChecked()
                        || answerTwoThreeButton.isChecked();

                boolean isThreeSelected = answerThreeOneButton.isChecked()
                        || answerThreeTwoButton.isChecked();

                // The else-if chain amounts to requiring all three groups; the first unanswered
                // group already decides the result.
                boolean isSelected = true;

                if (isOneSelected == false) {
                    isSelected = false;
                } else if (isTwoSelected == false) {
                    isSelected = false;
                } else if (isThreeSelected == false) {
                    isSelected = false;
                }

                if (isSelected) {
                    // The summary labels each question and appends the text of each checked
                    // option, writing every option after a group's first with a leading comma. For
                    // example, with the first, second and second options checked it reads
                    // one>cool;two>,sometimes;three>,notblur.
                    StringBuilder answer = new StringBuilder();
                    answer.append("one>");
                    if (((RadioButton) findViewById(R.id.answer_one_one)).isChecked()) {
                        answer.append("cool");
                    }
                    if (((RadioButton) findViewById(R.id.answer_one_two)).isChecked()) {
                        answer.append(",not interested");
                    }
                    if (((RadioButton) findViewById(R.id.answer_one_three)).isChecked()) {
                        answer.append(",hard to say");
                    }
                    answer.append(";two>");
                    if (((RadioButton) findViewById(R.id.answer_two_one)).isChecked()) {
                        answer.append("yes");
                    }
                    if (((RadioButton) findViewById(R.id.answer_two_two)).isChecked()) {
                        answer.append(",sometimes");
                    }
                    if (((RadioButton) findViewById(R.id.answer_two_three)).isChecked()) {
                        answer.append(",no");
                    }
                    answer.append(";three>");
                    if (((RadioButton) findViewById(R.id.answer_three_one)).isChecked()) {
                        answer.append("blur");
                    }
                    if (((RadioButton) findViewById(R.id.answer_three_two)).isChecked()) {
                        answer.append(",notblur");
                    }
                    String answerSent = answer.toString();
                    // Set before logging and leaving, so the panel's private space item shows its
                    // toast instead of reopening this screen.
                    SharePrefs.putBoolean("keyHasPrivateAnswerd");
                    WaLog.Builder logBuilder = new WaLog.Builder();
                    logBuilder.logType = "event";
                    logBuilder.module = "share";
                    logBuilder.page = "me";
                    logBuilder.addParam("pra", answerSent).
                            send();
                    // Returns to the previous screen the same way as the back key.
                    onBackPressed();
                } else {
                    // Nothing is stored or sent while any group is unanswered.
                    ToastUtils.showToast(PrivateSpaceActivity.this,
                            R.string.please_answer_all_question,
                            Toast.LENGTH_SHORT);
                }

            }
        });
    }

    @Override
    public final String getPageId() {
        return "private";
    }

    @Override
    public final String getCategory() {
        return "me";
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_private_space;
    }
}
