/*
 * Combines a bottom selection bar with the file list overlay and keeps both in step with
 * TransferManager3. Taps on the bar arrive through the DataLoadCallback set on bottomView. A
 * success toggles the overlay, loading the queued files into it when opening, and is then passed
 * on to the outside listener. While enabled, the view registers itself with the manager, and
 * onVisibilityChanged shows or hides the bar. The owner routes back presses to handleBack, which
 * closes the overlay before it clears the selection.
 */
package com.ai.vshare.home.sharecenter.local.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ai.vshare.contract.DataLoadCallback;
import com.ai.vshare.util.FormatUtils;
import com.share.aio.R;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.transport.TransferManager3;

/**
 * 选择文件的view
 */
public class FileSelectView extends FrameLayout implements VisibilityListener {
    public DataLoadCallback listener;
    public FileSelectBottomView bottomView;
    private FileSelectPopuWindow popupWindow;
    private boolean permanentShow = false;// 底部通知条是否永久存在
    private boolean enabled = true; // 是否开启

    private boolean showMb = false;// 是否显示大小

    private FileSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Field initializers have already run, so enabled is true and permanentShow false here.
        // The view registers with the manager but keeps the bar hidden until a later update or
        // setter shows it.
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.file_select_view, this, true);

        bottomView = (FileSelectBottomView) findViewById(R.id.bottom_view_select);
        popupWindow = (FileSelectPopuWindow) findViewById(R.id.popuwindow_select_file);
        popupWindow.setVisibility(View.GONE);
        popupWindow.setType(1);
        bottomView.setVisibility(View.GONE);
        setFocusable(true);

        bottomView.setOnFileSelectViewListener(new DataLoadCallback() {
            @Override
            public void onLoadStart() {
                if (listener != null) {
                    listener.onLoadStart();
                }
            }

            @Override
            public void onLoadSuccess() {
                if (popupWindow.isShown()) {
                    popupWindow.dismiss();
                    // After an open overlay is closed, an empty queue leaves the bar visible only
                    // when permanentShow is set. With files still queued, the bar's visibility is
                    // left as it is.
                    if (TransferManager3.getInstance().getUnfinishedTasks().size() == 0) {
                        if (permanentShow) {
                            bottomView.setVisibility(View.VISIBLE);
                        } else {
                            bottomView.setVisibility(View.GONE);
                        }

                    }
                } else {
                    int size = TransferManager3.getInstance().getUnfinishedTasks().size();
                    // The overlay opens only when at least one task is queued. items is rebuilt
                    // before the refresh, and the toggle starts as "empty all" because every
                    // listed file is queued. The overlay then receives manager updates until
                    // dismiss unregisters it.
                    if (size > 0) {
                        popupWindow.items = popupWindow.getSelectedFile();
                        popupWindow.adapter.notifyDataSetChanged();
                        popupWindow.setVisibility(View.VISIBLE);
                        popupWindow.showEmptyAllText();
                        TransferManager3.getInstance().addConnectionListener(popupWindow);
                    }
                }
                if (listener != null) {
                    listener.onLoadSuccess();
                }
            }

            @Override
            public void onLoadFailed() {
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        });

        if (enabled) {
            TransferManager3.getInstance().addConnectionListener(this);
            if (permanentShow) {
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    public FileSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 底部view的点击事件
     */
    public void setOnFileSelectViewListener(DataLoadCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置是否需要动态自适应文件选择状态
     */
    public void setEnable(boolean enable) {
        // Disabling unregisters from the manager and hides both the bar and the overlay. Enabling
        // registers again and shows the bar only when it is pinned.
        enabled = enable;
        if (enabled) {
            TransferManager3.getInstance().addConnectionListener(this);
            if (permanentShow) {
                bottomView.setVisibility(View.VISIBLE);
            }
        } else {
            TransferManager3.getInstance().removeConnectionListener(this);
            bottomView.setVisibility(View.GONE);
            popupWindow.setVisibility(View.GONE);
        }
    }

    /**
     * 根据监听,改变viewVisibility 状态 包括更新数据
     */
    @Override
    public final void onVisibilityChanged(boolean isNew) {

        // The bar stays visible during a scan, while the overlay is open, or when pinned. The
        // count and, with showMb, the total size are read from the manager's fields.
        if (TransferManager3.getInstance().scanning || popupWindow.isShown() || permanentShow) {
            bottomView.setVisibility(View.VISIBLE);
            bottomView.setSelectNum(TransferManager3.getInstance().fileCount);
            if (showMb) {
                bottomView.setMB(FormatUtils.formatFileSize(TransferManager3.getInstance().totalSize));
            }
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    public final void show() {
        this.setVisibility(View.VISIBLE);
        bottomView.setSelectNum(TransferManager3.getInstance().fileCount);
        bottomView.setVisibility(View.VISIBLE);
    }

    public final boolean handleBack() {
        // Returns true when the back press was used: first to close the overlay, otherwise to
        // clear the selection and hide a bar that is not pinned.
        if (popupWindow.isShown()) {
            popupWindow.dismiss();// 消息退回键
            return true;
        } else {
            if (!permanentShow && bottomView.isShown()) {
                TransferManager3.getInstance().resetState();
                bottomView.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the manager from calling back into a view that is off
        // screen. The outside listener is dropped as well.
        TransferManager3.getInstance().removeConnectionListener(this);
        listener = null;
    }

    public void setShowMB(boolean showMb) {
        this.showMb = showMb;
    }

    public void setPermanentShow(boolean permanentShow) {
        this.permanentShow = permanentShow;
        // The bar is made visible whatever value is passed. For false, it is hidden only by a
        // later onVisibilityChanged or handleBack.
        if (bottomView.getVisibility() != View.VISIBLE) {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    public final void hidePopup() {
        popupWindow.setVisibility(View.GONE);
    }

    public void setBottomCenterText(int textId) {
        bottomView.setSelectTxt(textId);
    }

    /**
     * 更新view中的属性
     */
    public final void refreshBottom() {
        if (bottomView != null) {
            bottomView.updateProgress();
        }
    }
}
