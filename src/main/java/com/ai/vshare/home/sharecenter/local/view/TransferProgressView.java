/*
 * A layout-inflated frame that switches between a transferring panel and a finish panel.
 * onFinishInflate finds all child views, sets their fixed texts and skin colors, and must run
 * before any other method touches those views. updateResult hides the progress panel and picks a
 * success, warning or failure summary. It does this by counting states in the given progress list
 * and in TransferManager3's send or receive task map. The setGuideView methods reuse the same
 * finish views to show other content.
 */
package com.ai.vshare.home.sharecenter.local.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 传输进度视图
 */
public class TransferProgressView extends FrameLayout {
    static final int[] FILE_TRANSFER_TITLES = new int[]{
            R.string.file_transfer_title_1, R.string.file_transfer_title_2, R.string.file_transfer_title_3, R.string.file_transfer_title_4
    };
    /**
     * Starts at TransferState.STATE_IDLE, one of the constants from 1 to 3 in TransferState.
     */
    int state;
    // 传输中（传输状态）
    View transferringContainer;
    // 传输结束后展示
    View finishContainer;

    ProgressBar progressBar;
    // 传输中（总大小）
    TextView transferSizeText;
    // 传输中（总大小）单位
    TextView transferredUnitText;
    // 传输中（已发送文字）
    TextView transferredText;
    // 传输中（耗时）
    TextView transferredTimeText;
    // 传输中（耗时）单位
    TextView timeUnitText;
    // 传输中（耗时）前缀
    TextView timeTextLabel;
    // 传输后（传输状态标题）
    TextView finishTitleText;
    // 传输后（传输信息描述）
    TextView finishSizeText;
    // 传输后（传输结果状态图标）
    ImageView finishedIcon;

    FinishListener finishListener;

    private boolean showingFinish;

    public TransferProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showingFinish = false;
        state = TransferState.STATE_IDLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        transferringContainer = findViewById(R.id.swof_transfering_container);
        finishContainer = findViewById(R.id.swof_transfer_finish_container);
        progressBar = findViewById(R.id.swof_transfer_progressbar);
        transferSizeText = findViewById(R.id.swof_record_transfer_size_tv);
        transferredUnitText = findViewById(R.id.swof_record_transfered_size_unit_tv);
        transferredText = findViewById(R.id.swof_record_transfered_text_tv);
        transferredTimeText = findViewById(R.id.swof_record_transfered_time_tv);
        timeUnitText = findViewById(R.id.swof_record_transfered_time_unit_tv);
        timeTextLabel = findViewById(R.id.swof_record_transfered_time_text_tv);
        finishTitleText = findViewById(R.id.swof_finish_transfer_title_tv);
        finishSizeText = findViewById(R.id.swof_finish_transfer_size_tv);
        finishedIcon = findViewById(R.id.swof_finished_icon_iv);
        transferredText.setText(AppContext.appContext.getResources().getString(R.string.swof_had_sent));
        timeUnitText.setText(AppContext.appContext.getResources().getString(R.string.swof_time_second));
        timeTextLabel.setText(AppContext.appContext.getResources().getString(R.string.swof_time_consume));
        finishTitleText.setText(AppContext.appContext.getResources().getString(R.string.transfer_completed));
        // Called after finishTitleText and finishSizeText are found, because it colors them
        // straight away.
        applyFinishTheme();
        progressBar.setProgressDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable.skin_default_transfer_progress));
        transferredTimeText.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        timeUnitText.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
        timeTextLabel.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
        transferSizeText.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        transferredUnitText.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
        transferredText.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
    }

    public final void applyFinishTheme() {
        showingFinish = true;
        int gray75 = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray);
        int gray50 = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25);
        finishTitleText.setTextColor(gray75);
        finishSizeText.setTextColor(gray50);
    }

    /**
     * Takes the finished batch in progressArray and counts entries with state 0 as completed.
     * Failures are counted over the whole direction's task map, so the two counts can cover
     * different sets.
     */
    final void updateResult(boolean isSend, ArrayList<ProgressBean> progressArray, long totalSize, long currentTime) {
        // The time is divided by 1000 and cast down, so 90500 becomes 90. sizes[0] and sizes[1]
        // are then read as the duration's value and unit.
        String[] sizes = AppUtils.formatDuration(getContext(), (long) (currentTime / 1000.0F));
        transferringContainer.setVisibility(View.GONE);
        finishContainer.setVisibility(View.VISIBLE);
        int completeTask = 0;
        for (int i = 0; i < progressArray.size(); ++i) {
            ProgressBean recordTasks = progressArray.get(i);
            if (recordTasks.state == 0) {
                ++completeTask;
            }
        }
        Map<?, ProgressBean> tasks = null;
        if (isSend) {
            // isSend chooses which shared TransferManager3 map supplies the task set.
            tasks = TransferManager3.getInstance().sendTasks;
        } else {
            tasks = TransferManager3.getInstance().receiveTasks;
        }
        // The map's values are copied into a list so the failure loop can index them.
        ArrayList<ProgressBean> recordTasksAll = new ArrayList<>();
        Iterator<ProgressBean> iterator = tasks.values().iterator();
        while (iterator.hasNext()) {
            ProgressBean bean = iterator.next();
            recordTasksAll.add(bean);
        }
        int failTask = 0;
        for (int i = 0; i < recordTasksAll.size(); ++i) {
            ProgressBean recordTasks = recordTasksAll.get(i);
            if (recordTasks.state != 0) {
                ++failTask;
            }
        }
        // The failure check runs first: the fail icon shows when every task of the map failed,
        // the set the failures are counted over.
        if (failTask > 0 && failTask == recordTasksAll.size()) {
            finishedIcon.setImageDrawable(loadDrawable(R.drawable.icon_ucshare_transfer_fail));
            finishSizeText.setText(failTask + AppContext.appContext.getResources().getString(R.string.swof_failed));
        } else if (completeTask == progressArray.size()) {
            finishSizeText.setText(FileUtils.formatSize(totalSize) + AppContext.appContext.getResources().getString(R.string.swof_transferred) + ", " + sizes[0] + " " + sizes[1] + " " + AppContext.appContext.getResources().getString(R.string.swof_size_total).toLowerCase());
            finishedIcon.setImageDrawable(loadDrawable(R.drawable.icon_ucshare_transfer_finish));
        } else {
            finishedIcon.setImageDrawable(loadDrawable(R.drawable.icon_ucshare_transfer_warning));
            finishSizeText.setText(failTask + AppContext.appContext.getResources().getString(R.string.swof_failed));
        }
    }

    final Drawable loadDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * This replaces the result icon that updateResult set on the same ImageView.
     */
    public void setGuideViewIcon(int icon) {
        finishedIcon.setImageDrawable(loadDrawable(icon));
    }

    public void setGuideViewTitle(int title) {
        finishTitleText.setText(title);
    }

    public void setGuideViewDesc(int desc) {
        finishSizeText.setText(desc);
    }

    /**
     * Integer constants for the view's state field, from idle to finished.
     */
    static final class TransferState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_TRANSFERRING = 2;
        public static final int STATE_FINISHED = 3;
        private static final int[] STATES = new int[]{
                STATE_IDLE, STATE_TRANSFERRING, STATE_FINISHED
        };

        protected TransferState() {
        }
    }

    public interface FinishListener {
        void onFinish();
    }
}
