/*
 * Shows the bottom bar of the file manager and switches it between three layouts: the normal
 * edit/share bar, the select bar with done, delete and select-all, and the copy bar with copy-here
 * and cancel. Clicks are forwarded to a PanelController, a Refreshable and a set of
 * VisibilityController listeners. The select-all label is rebuilt from the listeners' showing
 * state, and the delete label from TransferManager3's unfinished task count, each time
 * onVisibilityChanged runs. The view registers with TransferManager3 when built or shown, and
 * unregisters when hidden or detached.
 */
package com.ai.vshare.home.sharecenter.local.folderopen;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.contract.PanelController;
import com.ai.vshare.contract.Refreshable;
import com.ai.vshare.contract.VisibilityController;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.CommonUtils;

import java.util.HashSet;

/**
 * 文件管理界面的底层视图
 */
public class FileManagerBottomView extends LinearLayout implements View.OnClickListener, VisibilityListener {
    /**
     * 界面上的位置
     */
    public static final int[] location = new int[2];

    private TextView deleteView;
    private TextView shareView;
    private TextView doneView;
    private TextView selectAllView;
    private TextView editView;
    private LinearLayout editLayout;

    private TextView cancelCopyView;
    private Refreshable copyListener;

    private LinearLayout copyLayout;

    private TextView copyHereView;
    private static int MODE_NORMAL = 0;
    private static int MODE_SELECT = 1;
    private static int MODE_COPY = 2;
    protected Rect bounds = new Rect();
    /**
     * True while the button reads select-all, so a click calls show() on each listener. False
     * while it reads cancel-all, so a click calls hide(). Only updateSelectAllText changes it.
     */
    private boolean allSelected = true;
    /**
     * A HashSet, so adding the same listener twice keeps one entry. Iterated by select-all clicks
     * and by hasSelection.
     */
    private HashSet<VisibilityController> selectListeners = new HashSet<VisibilityController>();

    private boolean editable = true;
    /**
     * When true, the edit button skips entering select mode but still calls expand() on the panel
     * listener.
     */
    private boolean withoutEditState = false;
    private boolean leftTextShowAlways = false;
    private PanelController bottomViewListener;
    private FolderOpenTag fileSelectListener;
    private RelativeLayout managerLayout;

    public FileManagerBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editable = true;
        LayoutInflater.from(context).inflate(R.layout.bottomview_fileselect_u4, this, true);
        deleteView = findViewById(R.id.tv_delete);
        doneView = findViewById(R.id.tv_done);
        selectAllView = findViewById(R.id.tv_selec_all);
        editView = findViewById(R.id.tv_edit);
        shareView = findViewById(R.id.tv_share);
        editLayout = findViewById(R.id.lv_edit);
        copyHereView = findViewById(R.id.copy_here);
        copyLayout = findViewById(R.id.copy_layout);
        cancelCopyView = findViewById(R.id.cancel_copy);
        managerLayout = findViewById(R.id.manager_layout);
        doneView.setText(getResources().getString(R.string.swof_done));
        deleteView.setText(getResources().getString(R.string.delete_alert));
        selectAllView.setText(getResources().getString(R.string.select_all));
        editView.setText(getResources().getString(R.string.swof_manager));
        copyHereView.setText(getResources().getString(R.string.swof_copy_here));
        cancelCopyView.setText(getResources().getString(R.string.cancel));
        shareView.setText(getResources().getString(R.string.swof_filemanager_share));
        editView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        cancelCopyView.setOnClickListener(this);
        copyHereView.setOnClickListener(this);
        // Starts outside select mode with the management layout shown and the copy layout hidden.
        // setEditMode(false) does not call onVisibilityChanged, so the labels keep the texts set
        // above.
        setEditMode(false);
        setCopyMode(true);
        TransferManager3.getInstance().addConnectionListener(this);
        if (!editable && !leftTextShowAlways) {
            shareView.setVisibility(GONE);
        }
        findViewById(R.id.bottom_top_line).setBackgroundColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray10));
        this.setBackgroundColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_background_white));
        shareView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        doneView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        deleteView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        selectAllView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        editView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        copyHereView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        cancelCopyView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        // The delete color is set a second time here. The gray50 value wins, matching the dim
        // color updateDeleteText uses when no tasks are unfinished.
        deleteView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray50));
        doneView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        deleteView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        editView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        shareView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        copyHereView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        cancelCopyView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        selectAllView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
    }

    public void setBottomViewListener(PanelController listener) {
        bottomViewListener = listener;
    }

    public void setOnFileSelectViewListener(FolderOpenTag listener) {
        fileSelectListener = listener;
    }

    public void setOnCopyListener(Refreshable listener) {
        copyListener = listener;
    }

    /**
     * Listeners added here are never removed by this class.
     */
    public final void addSelectListener(VisibilityController listener) {
        selectListeners.add(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the addConnectionListener in the constructor and in show().
        TransferManager3.getInstance().removeConnectionListener(this);
    }

    /**
     * True shows managerLayout and hides copyLayout; false does the reverse. Exactly one of the
     * two is visible after each call.
     */
    public final void setCopyMode(boolean isNormal) {
        managerLayout.setVisibility(isNormal ? View.VISIBLE : View.GONE);
        copyLayout.setVisibility(!isNormal ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_selec_all) {
            if (allSelected) {
                // Clicking does not change the label directly. It is refreshed on the next
                // onVisibilityChanged, which reads each listener's isShowing().
                for (VisibilityController listener : selectListeners) {
                    listener.show();
                }
            } else {
                for (VisibilityController listener : selectListeners) {
                    listener.hide();
                }
            }
        } else if (id == R.id.tv_done) {
            if (bottomViewListener != null) {
                bottomViewListener.show();
            }
        } else if (id == R.id.tv_delete) {
            if (bottomViewListener != null) {
                bottomViewListener.hide();
            }
        } else if (id == R.id.tv_edit) {
            if (!withoutEditState) {
                setEditMode(true);
            }
            if (bottomViewListener != null) {
                bottomViewListener.expand();
            }
        } else if (id == R.id.copy_here) {
            // Both copy-here and cancel return to the management layout. They differ only in
            // calling startRefresh or stopRefresh.
            setCopyMode(true);
            if (copyListener != null) {
                copyListener.startRefresh();
            }
        } else if (id == R.id.cancel_copy) {
            // Cancel returns to the management layout and stops the refresh.
            setCopyMode(true);
            if (copyListener != null) {
                copyListener.stopRefresh();
            }
        } else if (id == R.id.tv_share) {
            if (bottomViewListener != null) {
                bottomViewListener.collapse();
            }
        }
    }

    /**
     * Unregisters even if the view was already gone. show() registers again.
     */
    public final void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
        TransferManager3.getInstance().removeConnectionListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getLocationInWindow(location);
        // Example: if the view's top is 1800 px in the window and it measures 120 px tall,
        // location becomes {screenWidth / 2, 1860}.
        location[0] = CommonUtils.getScreenWidth() / 2;
        location[1] += getMeasuredHeight() / 2;
    }


    /**
     * True shows done, delete and select-all and hides editLayout, then refreshes both labels
     * through onVisibilityChanged. False only restores editLayout and hides the three buttons.
     */
    public final void setEditMode(boolean isNormal) {
        if (isNormal) {
            doneView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            onVisibilityChanged(true);
        } else {
            doneView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            selectAllView.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void show() {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        TransferManager3.getInstance().addConnectionListener(this);
    }


    @Override
    public final void onVisibilityChanged(boolean show) {
        updateSelectAllText();
        updateDeleteText();
    }


    private void updateDeleteText() {
        // Example: with 3 unfinished tasks the text becomes the delete label followed by "(3)" in
        // normal gray. With 0 tasks it falls through to the dim color and the plain label.
        int fileCount = TransferManager3.getInstance().getUnfinishedTasks().size();
        if (deleteView != null && fileCount != 0) {
            deleteView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
            deleteView.setText(getResources().getString(R.string.delete_alert) + "(" + fileCount + ")");
            return;
        }
        if (deleteView != null) {
            deleteView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray50));
            deleteView.setText(getResources().getString(R.string.delete_alert));
        }
    }


    private void updateSelectAllText() {
        // With no listeners, or none showing, the label offers select-all. If any listener is
        // showing, it offers cancel-all.
        if (hasSelection()) {
            selectAllView.setText(R.string.swof_cancel_all);
            allSelected = false;
        } else {
            selectAllView.setText(R.string.select_all);
            allSelected = true;
        }
    }

    /**
     * Stops at the first listener whose isShowing() is true.
     */
    private boolean hasSelection() {
        boolean hasSelection = false;
        for (VisibilityController listener : selectListeners) {
            if (listener.isShowing()) {
                hasSelection = true;
                break;
            }
        }
        return hasSelection;
    }

    public void setWithoutEditState(boolean isNormal) {
        withoutEditState = isNormal;
    }


    /**
     * The left text is shareView and the right text is editView.
     */
    public void setLeftTextView(String text) {
        shareView.setText(text);
    }

    public void setRightTextView(String text) {
        editView.setText(text);
    }

    /**
     * Makes the share view visible immediately and records the flag.
     */
    public void setLeftTextShowAlaways(boolean isNormal) {
        leftTextShowAlways = isNormal;
        shareView.setVisibility(View.VISIBLE);
    }
}
