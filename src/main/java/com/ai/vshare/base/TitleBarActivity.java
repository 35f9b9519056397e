/*
 * Puts a subclass's content layout into a shared screen that has a title bar. onCreate sets that
 * layout, finds the title views and inflates the content at index 0 of the content container.
 */
package com.ai.vshare.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ai.vshare.widget.SingleSourceTitleBar;
import com.share.aio.R;

/**
 * 带有TitleBar的Activity顶级基类
 */
public abstract class TitleBarActivity extends BaseActivity {
    private FrameLayout contentContainer;
    protected TextView titleText;
    protected SingleSourceTitleBar titleBar;

    protected abstract int getContentLayoutId();

    public final SingleSourceTitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_title_bar);
        contentContainer = (FrameLayout) findViewById(R.id.fl_content);
        titleText = (TextView) findViewById(R.id.title_text);
        titleBar = (SingleSourceTitleBar) findViewById(R.id.base_title_bar);
        titleBar.setEnable(isTitleBarEnabled());
        // Clicks reach BaseActivity.onClick, which matches R.id.title_text and goes back.
        titleText.setOnClickListener(this);
        // Inflating with no parent drops the root's layout_ attributes from the XML.
        View contentView = LayoutInflater.from(this).inflate(getContentLayoutId(), null);
        contentContainer.addView(contentView, 0);
    }


    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    public void setTitle(int id) {
        // Only the title text view changes; super is not called, so the activity's own title is
        // not updated.
        titleText.setText(id);
    }
}
