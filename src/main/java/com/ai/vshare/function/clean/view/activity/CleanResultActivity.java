/*
 * Runs the actual junk deletion and shows its progress. onCreate records the selected size from
 * CleanManager as the starting total. One second after onPostCreate, a CleanTask is run on a
 * shared executor, and the presenter then reports back through addItem for each deleted file,
 * updateSize for the remaining bytes, and onCleanFinished at the end. onDestroy removes the
 * pending start, unregisters the presenter and cancels CleanManager, so a screen closed early
 * stops the clean.
 */
package com.ai.vshare.function.clean.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.executor.ExecutorProvider;
import com.ai.vshare.function.clean.presenter.JunkCleanViewPresenter;
import com.ai.vshare.function.clean.view.contract.CleanViewCallback;
import com.ai.vshare.home.ShareActivity;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.SharePrefs;
import com.ai.vshare.widget.RingProgressView;
import com.share.aio.R;
import com.dorrorex.ShareConfig;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.junkclean.scan2.CleanManager;
import com.dorrorex.junkclean.listener.CallbackRegistry;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.util.FileUtils;

public class CleanResultActivity extends BaseActivity
    implements CleanViewCallback {

    private TextView stateTextView;
    private TextView sizeDescView;
    private TextView sizeTextView;
    private TextView cleaningItemView;
    private RingProgressView ringProgress;
    private JunkCleanViewPresenter presenter;
    private String cleaningItemPrefix;
    /**
     * This is the selected size at creation, used as the 100% baseline for the ring. It is not
     * updated during cleaning.
     */
    private long totalSize = 0;
    /**
     * Checks presenter for null at run time, so a task that fires after onDestroy starts nothing.
     */
    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (presenter != null) {
                ExecutorProvider.getExecutor().execute(new JunkCleanViewPresenter.CleanTask(presenter));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clean_result);

        stateTextView = (TextView) findViewById(R.id.clean_state_text);
        sizeDescView = (TextView) findViewById(R.id.clean_size_desc);
        sizeTextView = (TextView) findViewById(R.id.size_text);
        cleaningItemView = (TextView) findViewById(R.id.cleaning_item);

        // Read once here; onCleanFinished shows this same value again instead of the last
        // remaining size.
        totalSize = CleanManager.getSelectedSize();
        sizeTextView.setText(FileUtils.formatSizeDecimal(totalSize));

        ringProgress = (RingProgressView) findViewById(R.id.ring_progress);
        ringProgress.setProgress(0);

        findViewById(R.id.go_btn).setOnClickListener(this);
        findViewById(R.id.invite_btn).setOnClickListener(this);
        findViewById(R.id.title_text).setOnClickListener(this);

        View group = findViewById(R.id.resume_trans_layout);
        // The layout stays visible only when the clean_entry extra is exactly "1"; a missing extra
        // hides it.
        if (!"1".equals(getIntent().getStringExtra("clean_entry"))) {
            group.setVisibility(View.GONE);
        }

        updateSizeDesc();

        StatLogger.logPageShow("48");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        presenter = new JunkCleanViewPresenter(this);

        // The one-second delay runs on the app handler, and onDestroy must remove this exact
        // Runnable to cancel it.
        getAppHandler().postDelayed(scanTask, 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getAppHandler().removeCallbacks(scanTask);

        if (presenter != null) {
            CallbackRegistry.removeItemListener(presenter);
            // Clearing the field also makes any still-pending scanTask a no-op.
            presenter = null;
        }
        // Runs on every destroy, including after a clean that has already finished.
        CleanManager.cancel();
    }

    /**
     * Formats the long stored under keyJunkCleanSize with rounding and inserts it into an HTML
     * string resource. It is called again after cleaning so the text reflects the stored value at
     * that time.
     */
    private void updateSizeDesc() {
        if (sizeDescView != null) {
            String cleanedSize
                = FileUtils.formatSizeRounded(SharePrefs.getLong("keyJunkCleanSize"));
            sizeDescView.setText(Html.fromHtml(getResources().getString(
                R.string.clean_card_item_desc_invite_friends, cleanedSize
            )));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_btn:
                ShareActivity.start(this, "4");
                StatsReporter.reportResultClick("0");
                break;

            case R.id.go_btn:
                // The home screen is opened only when the launching intent carried extras; without
                // them the button only reports nothing and falls through to super.onClick.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.utdid = extras.getString("id");
                    deviceInfo.name = extras.getString("name");
                    deviceInfo.androidVer = extras.getInt("androidVer");
                    deviceInfo.avatarIndex = extras.getInt("avatar");
                    deviceInfo.isOnline = extras.getBoolean("isPc");

                    Bundle bundle = new Bundle();
                    bundle.putString("extra_from_activity", CleanResultActivity.class.getSimpleName ());
                    AppUtils.openHomeActivity(this, bundle, deviceInfo);
                    StatsReporter.reportResultClick("1");
                }
                break;
        }
        // Every click, including the title's, is passed on to the base class after the cases
        // above.
        super.onClick(v);
    }

    @Override
    public Handler getHandler() {
        return getAppHandler();
    }

    @Override
    public void showCleanedState() {
        stateTextView.setText(R.string.text_cleaned);
        stateTextView.setTextColor(getResources().getColor(R.color.theme_purple));
    }

    @Override
    public void onCleanFinished() {
        ringProgress.setProgress(100);
        sizeTextView.setText(FileUtils.formatSizeDecimal(totalSize));
        updateSizeDesc();
        // The current-file line is hidden 500 ms after finishing, but only if addItem ever made it
        // visible.
        if (cleaningItemView.getVisibility() == View.VISIBLE) {
            cleaningItemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cleaningItemView.setVisibility(View.INVISIBLE);
                }
            }, 500L);
        }
    }

    @Override
    public void addItem(TransportBean bean) {
        if (cleaningItemView.getVisibility() != View.VISIBLE) {
            cleaningItemView.setVisibility(View.VISIBLE);
        }
        // The prefix is built once from the delete label plus a colon and then reused for every
        // file.
        if (cleaningItemPrefix == null) {
            cleaningItemPrefix = getResources().getString(R.string.menu_delete) + ":";
        }
        String filePath = bean.filePath;
        // Replaces the storage root with /sdcard for display. For example, root +
        // "/Download/a.tmp" is shown as "/sdcard/Download/a.tmp". String.replace changes every
        // occurrence, not only the leading one.
        if (filePath != null && filePath.startsWith(ShareConfig.externalStorageRoot)) {
            filePath = filePath.replace(ShareConfig.externalStorageRoot, "/sdcard");
        }
        String value = cleaningItemPrefix + filePath;
        cleaningItemView.setText(value);
    }

    @Override
    public void updateSize(long leftSize) {
        sizeTextView.setText(FileUtils.formatSizeDecimal(leftSize));
        // Progress is the share of the starting size already removed. For example, with totalSize
        // 1000 and leftSize 250, the result is 750 / 10.0 = 75.
        ringProgress.setProgress((int) ((totalSize - leftSize) / (totalSize * 0.01F)));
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
