/*
 * Stacks a FileSelectPopuWindow and a FileManagerBottomView in one frame, both hidden at first. On
 * each onVisibilityChanged callback from TransferManager3, the bottom view is shown if the
 * transfer file count is positive, the popup is showing, or permanent show is set. When the popup
 * reports dismissal through onResult and no tasks are unfinished, both children are hidden.
 */
package com.ai.vshare.home.sharecenter.local.folderopen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ai.vshare.home.sharecenter.local.view.FileSelectPopuWindow;
import com.share.aio.R;
import com.dorrorex.callback.ResultCallback;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.transport.TransferManager3;

/**
 * 底部弹出菜单 + 批量操作底部页面 组合容器.
 * */

public class FileManagerSelectView extends FrameLayout implements VisibilityListener, ResultCallback {

    private FileManagerBottomView bottomView;
    private FolderOpenTag fileSelectListener;
    private FileSelectPopuWindow popupWindow;
    private boolean permanentShow;

    public FileManagerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.foder_open_select_view, this, true);
        bottomView = findViewById(R.id.bottom_view_select);
        popupWindow = findViewById(R.id.popuwindow_select_file);
        popupWindow.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        setFocusable(true);
        // Gives the bottom view an empty FolderOpenTag implementation.
        bottomView.setOnFileSelectViewListener(new FolderOpenTag() {
        });
        TransferManager3.getInstance().addConnectionListener(this);
        popupWindow.setDissmissCallback(this);
    }

    public void setOnFileSelectViewListener(FolderOpenTag listener) {
        fileSelectListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TransferManager3.getInstance().removeConnectionListener(this);
    }


    /**
     * The show argument is ignored. Visibility depends only on the three conditions.
     */
    @Override
    public final void onVisibilityChanged(boolean show) {
        if (TransferManager3.getInstance().fileCount > 0
                || popupWindow.isShown() || permanentShow) {
            bottomView.setVisibility(VISIBLE);
        } else {
            bottomView.setVisibility(GONE);
        }
    }

    public final void hidePopup() {
        popupWindow.setVisibility(GONE);
        bottomView.setVisibility(GONE);
    }


    @Override
    public final void onResult(Object o) {
        if (TransferManager3.getInstance().getUnfinishedTasks().size() == 0) {
            hidePopup();
        }
    }


    /**
     * Re-evaluates visibility at once, so turning the flag off can hide the bottom view
     * immediately.
     */
    public void setPermanentShow(boolean isNormal) {
        permanentShow = isNormal;
        onVisibilityChanged(false);
    }

}
