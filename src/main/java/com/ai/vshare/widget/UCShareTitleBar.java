/*
 * Title bar that hosts a title/back button, a search button and a select-all button above one
 * content view, and forwards taps to registered EditModeController listeners. While enabled, it is
 * registered with TransferManager3 as a connection listener. Each visibility callback refreshes
 * the select-all icon according to whether any listener reports edit mode. setSelectState switches
 * between the selection bar and the content view taken in onFinishInflate. Registration starts in
 * the constructor, is toggled by setEnAble and is dropped in onDetachedFromWindow.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.contract.EditModeController;
import com.ai.vshare.contract.EmptyMarker;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.skin.SkinViews;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;

import java.util.HashSet;

public class UCShareTitleBar extends FrameLayout implements View.OnClickListener, VisibilityListener {
    protected TextView titleView;
    protected ImageView searchButton;
    protected ImageView selectAllButton;
    protected View contentView;
    protected RelativeLayout selectViewContainer;

    protected boolean fileSelectMode;
    /**
     * A set, so adding the same listener twice keeps one entry; iteration order is not defined, so
     * listeners may be called in any order.
     */
    protected HashSet<EditModeController> selectListeners = new HashSet();
    protected boolean enabled = true;
    /**
     * True when no listener is in edit mode, as set by updateSelectAllIcon; it decides what a
     * select-all tap sends.
     */
    protected boolean selectAllFlag = true;
    protected HashSet<EmptyMarker> stateListeners = new HashSet();
    protected Rect rect = new Rect();

    /**
     * Construction method, The default title
     *
     * @param context context
     * @param attrs   view attr
     */
    public UCShareTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background color is the TransferManager.getInstance().getPort() value.
        setBackgroundColor(TransferManager.getInstance().getPort());
        LayoutInflater.from(context).inflate(R.layout.title_share_tab_fragment, this, true);

        titleView = (TextView) this.findViewById(R.id.cancel);
        titleView.setText(AppContext.appContext.getResources().getString(R.string.swof_top_title));
        searchButton = (ImageView) this.findViewById(R.id.title_search_btn);
        searchButton.setOnClickListener(this);
        selectAllButton = (ImageView) this.findViewById(R.id.select_all);
        selectViewContainer = (RelativeLayout) this.findViewById(R.id.rl_select_view);
        // enabled still holds its initial true here, so each new bar registers itself.
        if (enabled) {
            TransferManager3.getInstance().addConnectionListener(this);
        }
        titleView.setBackgroundDrawable(CommonUtils.createRippleBackground());
        searchButton.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        selectAllButton.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        AppUtils.styleBackTextView(titleView);
        // The back button's left drawable and both icons are tinted with the title text color as
        // it stands after styleBackTextView.
        SkinViews.applyColorFilter(titleView.getCompoundDrawables()[0], titleView.getCurrentTextColor());
        SkinViews.applyColorFilter(searchButton.getDrawable(), titleView.getCurrentTextColor());
        SkinViews.applyColorFilter(selectAllButton.getDrawable(), titleView.getCurrentTextColor());
    }

    public void setIsFileSelectView(boolean isFileSelectMode) {
        fileSelectMode = isFileSelectMode;
    }

    @Override
    public void addView(View child) {
        // Only this one-argument overload is checked; it refuses a child once any child exists.
        if (getChildCount() > 0) {
            throw new IllegalStateException("FileManagerTitleView can host only one direct child");
        }
        super.addView(child);
    }

    public void setTitleText(CharSequence s) {
        if (titleView != null) {
            titleView.setText(s);
        }
    }

    public final void updateTheme() {
        if (!enabled) {
            return;
        }
        if (fileSelectMode) {
            TransferManager.getInstance();
        } else {
            TransferManager.getInstance();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TransferManager3.getInstance().removeConnectionListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (this.getChildCount() != 0) {
            // The title layout inflated in the constructor is added before the XML children, so
            // index 1 is taken as the content view; it starts visible with the selection bar
            // hidden.
            contentView = this.getChildAt(1);
        }
        contentView.setVisibility(VISIBLE);
        selectViewContainer.setVisibility(GONE);
        titleView.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        updateTheme();
    }

    public void setEnAble(boolean enAble) {
        enabled = enAble;
        // Enabling registers with TransferManager3 and disabling unregisters; while disabled,
        // visibility callbacks, updateTheme and setSelectState return without effect.
        if (enAble) {
            TransferManager3.getInstance().addConnectionListener(this);
        } else {
            TransferManager3.getInstance().removeConnectionListener(this);
        }
    }

    /**
     * Adds a listener for the title bar actions.
     */
    public final void addSelectListener(EditModeController listener) {
        selectListeners.add(listener);
    }

    /**
     * Removes a listener added with addSelectListener.
     */
    public final void removeSelectListener(EditModeController listener) {
        selectListeners.remove(listener);
    }

    public final void addStateListener(EmptyMarker listener) {
        stateListeners.add(listener);
    }

    /**
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        // The title button sends onEnterEditMode and the search button sends onDelete. Select-all
        // sends onExitEditMode when selectAllFlag is true or onSelectAll when it is false. Each
        // goes to every registered listener.
        switch (view.getId()) {
            case R.id.cancel:
                for (EditModeController listener : selectListeners) {
                    listener.onEnterEditMode();
                }
                break;
            case R.id.select_all:
                if (selectAllFlag) {
                    for (EditModeController listener : selectListeners) {
                        listener.onExitEditMode();
                    }
                } else {
                    for (EditModeController listener : selectListeners) {
                        listener.onSelectAll();
                    }
                }
                break;

            case R.id.title_search_btn: {
                for (EditModeController listener : selectListeners) {
                    listener.onDelete();
                }
                break;
            }
            default:
        }
    }

    /**
     * @see VisibilityListener#onVisibilityChanged(boolean)
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        // The visible argument is not consulted; any callback refreshes the icon.
        if (enabled) {
            updateSelectAllIcon();
        }
    }

    /**
     * Switches the "Select All" / "Deselect All" icon
     * and tints it with the title text color
     */
    protected final void updateSelectAllIcon() {
        // If any listener is in edit mode, the select_all image is shown and the flag cleared, so
        // the next tap calls onSelectAll; otherwise the empty_all image is shown and the next tap
        // calls onExitEditMode.
        if (hasSelectedItems()) {
            selectAllButton.setImageDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(
                    R.drawable.skin_default_swof_select_all));
            selectAllFlag = false;
        } else {
            selectAllButton.setImageDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(
                    R.drawable.skin_default_swof_empty_all));
            selectAllFlag = true;
        }
        // The new drawable replaces the tinted one, so the tint is applied again.
        SkinViews.applyColorFilter(selectAllButton.getDrawable(), titleView.getCurrentTextColor());
        updateTheme();
    }

    /**
     * check whether the data selected
     *
     * @return whether seleted true:yes false:no
     */
    private boolean hasSelectedItems() {
        // Stops at the first listener in edit mode; with no listeners the result is false.
        boolean selected = false;
        for (EditModeController listener : selectListeners) {
            if (listener.isEditMode()) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Switches between the selection bar and the normal content view.
     *
     * @param select true shows the selection bar, false the content view
     */
    public void setSelectState(boolean select) {
        if (!enabled) {
            return;
        }
        // contentView is set in onFinishInflate, which must have run before this is called.
        if (select) {
            selectViewContainer.setVisibility(VISIBLE);
            contentView.setVisibility(GONE);
        } else {
            selectViewContainer.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);
        }
    }
}
