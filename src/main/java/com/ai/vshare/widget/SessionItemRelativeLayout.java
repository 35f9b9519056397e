/*
 * Renders one transfer row from a ProgressBean and redraws it when the transfer manager reports a
 * change for that bean. onFinishInflate caches the child views. setBindBean attaches the bean and
 * caches its formatted total size. While the row is attached to a window, it is registered with
 * TransferManager3 as a state listener. Each onConnect event that matches the bean's hashId, and
 * passes the peer check, makes updateState pick one of four display routines from bean.state.
 * Every routine sets visibility, text and colour on the same cached views, so the row shows
 * whatever the last routine left.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.home.data.SessionListAdapter;
import com.ai.vshare.util.FileIconLoader;
import com.share.aio.R;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.ConnectionListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.FileUtils;

public class SessionItemRelativeLayout extends RelativeLayout implements ConnectionListener {
    private View cancelButton;
    private ImageView resumeButton;
    private TextView extText;
    /**
     * Null until setBindBean is called, and setBindBean also accepts null. onConnect checks for
     * null before any display routine reads it.
     */
    private ProgressBean bindBean;
    private View progressBar;
    /**
     * Cached by setBindBean and read only by showWaitingState. showTransferringState formats the
     * total again from fileSize on each call.
     */
    private String totalSizeText;
    private TextView fileSize;
    private TextView sizeProgress;
    private View errorCodeView;
    /**
     * Theme green is read once here. showWaitingState compares the current text colour against it
     * and calls setTextColor only when they differ.
     */
    private int normalTextColor;
    private ImageView fileIcon;
    private TextView fileName;

    public SessionItemRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBindBean(ProgressBean bindBean) {
        this.bindBean = bindBean;
        // A null bean leaves totalSizeText holding the previous bean's value.
        if (this.bindBean != null) {
            totalSizeText = FileUtils.formatSizeDecimal(this.bindBean.fileSize);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = findViewById(R.id.progress_bar);
        extText = (TextView) findViewById(R.id.ext_text);
        fileSize = (TextView) findViewById(R.id.file_size);
        fileName = (TextView) findViewById(R.id.file_name);
        sizeProgress = (TextView) findViewById(R.id.size_progress);
        cancelButton = findViewById(R.id.cancel_btn);
        // Hides cancel when a PC is connected at inflate time. showWaitingState repeats the same
        // check before it shows the button again.
        if (TransferManager.getInstance().isPcConnected()) {
            cancelButton.setVisibility(View.GONE);
        }
        resumeButton = (ImageView) findViewById(R.id.resume_trans_btn);
        errorCodeView = findViewById(R.id.error_code_view);
        normalTextColor = getResources().getColor(R.color.theme_green);
        fileIcon = (ImageView) findViewById(R.id.file_icon);
    }

    @Override
    public final void onConnect(int from, int portNum, TransportBean _packet, boolean onlyContent) {
        DeviceInfo deviceInfo = TransferManager.getInstance
                ().connectedPeer;
        // Drops the event only when a peer is connected, the bean has a digest, and that digest
        // differs from the peer's utdid. If the peer or the digest is null, the event passes this
        // check.
        if (deviceInfo != null && bindBean != null && bindBean.digest != null &&
                !bindBean.digest.equals(deviceInfo.utdid)) {
            return;
        }
        // portNum is matched against hashId, so out of all attached rows, only those bound to that
        // task redraw.
        if (bindBean != null && bindBean.hashId == portNum) {
            updateState(deviceInfo);
        }
    }

    private void updateState(DeviceInfo deviceInfo) {
        // States not listed here, such as 4 or 5, leave the row exactly as it was.
        switch (bindBean.state) {
        case 0:
            showIdleState(deviceInfo);
            break;
        case 1:
            showTransferringState();
            break;
        case 6:
        case 7:
        case 8:
            showImportState(bindBean.state);
            break;
        case 2:
        case 3:
            showWaitingState();
            break;
        }
    }

    /**
     * progress is a 0..1 fraction. The bar shows progress*100, and transferred bytes are
     * fileSize*progress, e.g. 0.25 of 8,000,000 bytes gives 2,000,000 shown over the total.
     */
    private void showTransferringState() {
        // Casts the error view to TextView, so the layout's error_code_view must be a TextView.
        // Its text comes from sizeKind.
        TextView erroCode = (TextView) errorCodeView;
        erroCode.setVisibility(View.VISIBLE);
        erroCode.setText(SessionListAdapter.getErrorMessage(bindBean.sizeKind));
        progressBar.setVisibility(View.VISIBLE);
        // The layout may supply either a ProgressBar or a RingProgressView. Both receive the
        // fraction as an integer percent, so 0.257 becomes 25.
        if (progressBar instanceof ProgressBar) {
            ((ProgressBar) progressBar).setProgress((int) (bindBean.progress * 100));
        } else {
            ((RingProgressView) progressBar).setProgress((int) (bindBean.progress * 100));
        }
        cancelButton.setVisibility(View.GONE);
        resumeButton.setVisibility(View.VISIBLE);
        extText.setVisibility(View.GONE);
        if (sizeProgress != null) {
            if (sizeProgress.getVisibility() != View.VISIBLE) {
                sizeProgress.setVisibility(View.VISIBLE);
            }
            String totalSize = FileUtils.formatSizeDecimal(bindBean.fileSize);
            long transfered = (long) (bindBean.fileSize * bindBean.progress);
            String curSize = FileUtils.formatSizeDecimal(transfered) + "/" + totalSize;
            sizeProgress.setText(curSize);
        }
    }

    private void showWaitingState() {
        extText.setTextColor(getResources().getColor(R.color.theme_green));
        // Without a connection, the bean is moved to state 1 and its retry counters are reset, on
        // the bean and on the manager's task. The task is the send task when hasHash is 1 and the
        // receive task otherwise. The bean is then persisted and updateState runs again. State is
        // set before that call, so the second pass goes to showTransferringState and cannot come
        // back here.
        if (!TransferManager.getInstance().connected) {
            bindBean.state = 1;
            bindBean.retryIndex = 0;
            ProgressBean progressBean = bindBean.hasHash == 1 ? TransferManager3.getInstance().getSendTask(bindBean.hashId) : TransferManager3.getInstance().getReceiveTask(bindBean.hashId);
            if (progressBean != null) {
                progressBean.retryIndex = 0;
            }
            RecordDbManager.getInstance().addTransfer(bindBean);
            updateState(TransferManager.getInstance().connectedPeer);
            return;
        }
        // These visibility checks avoid redundant setVisibility calls, since this routine reruns
        // on every matching event.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (progressBar instanceof ProgressBar) {
            ((ProgressBar) progressBar).setProgress((int) (bindBean.progress * 100));
        } else {
            ((RingProgressView) progressBar).setProgress((int) (bindBean.progress * 100));
        }
        // Progress 0 shows the waiting text. Progress between 0 and 1 shows position as a per-second
        // rate. Progress of 1 or more leaves the text unchanged.
        if (bindBean.progress == 0f) {
            extText.setText(R.string
                    .waiting);
        } else if (bindBean.progress < 1.0f) {
            String speed = FileUtils.formatSizeDecimal(bindBean.position) + "/s";
            extText.setText(speed);
            if (extText.getCurrentTextColor() != normalTextColor) {
                extText.setTextColor(normalTextColor);
            }
            if (sizeProgress != null) {
                if (sizeProgress.getVisibility() != View.VISIBLE) {
                    sizeProgress.setVisibility(View.VISIBLE);
                }
                long transfered = (long) (bindBean.fileSize * bindBean.progress);
                String tmp = FileUtils.formatSizeDecimal(transfered) + "/" + totalSizeText;
                sizeProgress.setText(tmp);
            }
            // For fileType 4 the size field shows a finished/total count instead, e.g. "3/10".
            if (bindBean.fileType == 4) {
                String text = "" + bindBean.doneCount + "/" + bindBean.sequence;
                fileSize.setText(text);
            }
        }
        // Cancel is shown only when no PC is connected, the same rule onFinishInflate applies.
        if (cancelButton.getVisibility() != View.VISIBLE) {
            if (!TransferManager.getInstance().isPcConnected()) {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }
        if (extText.getVisibility() != View.VISIBLE) {
            extText.setVisibility(View.VISIBLE);
        }
        if (fileSize != null && fileSize.getVisibility() != View.VISIBLE) {
            fileSize.setVisibility(View.VISIBLE);
        }
        if (resumeButton.getVisibility() == View.VISIBLE) {
            resumeButton.setVisibility(View.GONE);
        }
        if (this.errorCodeView.getVisibility() == View.VISIBLE) {
            this.errorCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Idle rows hide the progress controls. fileType 5 hides size and extra text. fileType 2
     * shows modifyTime, but only when it is non-zero.
     */
    private void showIdleState(DeviceInfo deviceInfo) {
        // INVISIBLE keeps the cancel button's space in the layout, while the progress bar and
        // resume button collapse with GONE.
        cancelButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        resumeButton.setVisibility(View.GONE);
        if (this.errorCodeView.getVisibility() == View.VISIBLE) {
            this.errorCodeView.setVisibility(View.GONE);
        }
        extText.setTextColor(Color.WHITE);
        if (bindBean.fileType == 5) {
            if (fileSize != null) {
                fileSize.setVisibility(View.GONE);
            }
            extText.setVisibility(View.GONE);
        } else if (bindBean.fileType == 2) {
            if (bindBean.modifyTime == 0L) {
                extText.setVisibility(View.GONE);
            } else {
                extText.setVisibility(View.VISIBLE);
                extText.setText(FileUtils.formatDuration(bindBean.modifyTime));
            }
            if (fileSize != null) {
                fileSize.setVisibility(View.VISIBLE);
            }
        } else {
            extText.setVisibility(View.GONE);
            if (fileSize != null) {
                fileSize.setVisibility(View.VISIBLE);
            }
        }
        fileSize.setText(bindBean.fileSizeText);
        if (sizeProgress != null && sizeProgress.getVisibility() == View
                .VISIBLE) {
            sizeProgress.setVisibility(View.GONE);
        }

        // The icon is refreshed only when the connected peer is known and online. Otherwise the
        // method returns after the text and visibility changes above.
        if (deviceInfo == null || !deviceInfo.isOnline) {
            return;
        }

        if (fileIcon != null &&
                        (bindBean.fileType == 5
                                 || bindBean.fileType == 2)) {
            // progressRatio sizes the icon, and the last argument to adjustImageSize is true only
            // for fileType 2.
            double ratio = bindBean.progressRatio;
            SessionListAdapter.adjustImageSize(
                                fileIcon, null, ratio, bindBean.fileType == 2);
            FileIconLoader.show(fileIcon, bindBean, null, true);
        }
    }

    private void showImportState(int progressBeanState) {
        // Shared by states 6, 7 and 8. Only the status text differs: state 6 gives importing, 7
        // gives imported, and 8 (anything else) gives the failed message.
        cancelButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        resumeButton.setVisibility(View.GONE);
        if (errorCodeView.getVisibility() == View.VISIBLE) {
            errorCodeView.setVisibility(View.GONE);
        }
        extText.setTextColor(getResources().getColor(R.color.theme_green));
        extText.setVisibility(View.VISIBLE);
        if (progressBeanState == 6) {
            extText.setText(R.string.importing);
        } else if (progressBeanState == 7) {
            extText.setText(R.string.imported);
        } else {
            extText.setText(R.string.swof_transport_failed);
        }
        if (fileSize != null) {
            fileSize.setVisibility(View.VISIBLE);
            fileSize.setText(bindBean.fileSizeText);
        }
        if (sizeProgress != null && sizeProgress.getVisibility() == View.VISIBLE) {
            sizeProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach means recycled rows that are off-window
        // receive no state events.
        TransferManager3.getInstance().addStateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TransferManager3.getInstance().removeStateListener(this);
    }
}
