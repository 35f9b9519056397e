/*
 * Frame that holds a selection bottom bar and the popup list of selected files, both hidden at
 * first. The bottom bar's load-success callback acts as a toggle: it closes the popup when it is
 * shown, and otherwise opens it when at least one item was passed in. Every callback is also
 * forwarded to the outside listener. setSelectData fills the popup and updates the count shown in
 * the bottom bar.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.contract.DataLoadCallback;
import com.ai.vshare.home.sharecenter.local.view.FileSelectBottomView;
import com.share.aio.R;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.util.CommonUtils;

import java.util.List;

/**基础文件选择view
 * 
 * 
 */

public class BaseSelectView extends FrameLayout {

    public interface ItemCallback {
        void onItemChanged(ProgressBean bean);
    }
    /**
     * Outside listener; each bottom-bar callback is passed on to it when set.
     */
    protected DataLoadCallback listener;
    protected FileSelectBottomView bottomView;
    protected BaseSelectPopuWindow popupWindow;

    /**
     * Count last given to setSelectedCount; the popup only opens while it is above 0.
     */
    private int selectCount = 0;

    public BaseSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View selectView = inflater.inflate(R.layout.base_file_select_view, this, true);
        bottomView = (FileSelectBottomView) selectView.findViewById(R.id.bottom_view_select);
        popupWindow = (BaseSelectPopuWindow) selectView.findViewById(R.id.popuwindow_select_file);
        popupWindow.setVisibility(View.GONE);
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
                // Acts as a toggle: a shown popup is dismissed, which also turns the tint off
                // again.
                if (popupWindow.isShown()) {
                    popupWindow.dismiss();
                } else {
                    if (selectCount > 0) {
                        popupWindow.setVisibility(VISIBLE);
                        popupWindow.resetSelectAll();
                        int[] location = new int[2];
                        popupWindow.getLocationInWindow(location);

                        int statusHeight = CommonUtils.getStatusBarHeight(popupWindow.getContext());

                        // location[1] is the popup's top in window coordinates; when it lies at or
                        // above the status-bar height, the status bar is made transparent over the
                        // popup.
                        if (location[1] <= statusHeight) {
                            // let status bar transparent
                            CommonUtils.setStatusBarTint(BaseActivity.getCurrentActivity(), true);
                        }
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
    }


    public void setOnFileSelectViewListener(DataLoadCallback listener) {
        this.listener = listener;
    }

    // 设置bottomview中间按钮的的文本
    public void setBottomCenterText(int stringId) {
        bottomView.setSelectTxt(stringId);
    }


    public void setSelectText(String text) {
    }


    public void setSelectContent(String text) {
        ((TextView) bottomView.findViewById(R.id.tv_send_MB)).setText(text);
    }

    public final void hideSelectView(){
        popupWindow.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    public final void showSelectView(){
        // Shows the frame and the bottom bar only; the popup stays hidden until the bottom bar
        // toggles it.
        setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
    }

    /**
     * The return value tells the caller whether a popup was actually closed.
     */
    public final boolean dismissPopup(){
        if (popupWindow.isShown()){
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    public void setSelectData(List<ProgressBean> progressBeans){
        if (progressBeans == null){
            return;
        }
        popupWindow.setData(progressBeans);
        // setData checks every bean, so the count shown equals the number of beans passed in.
        setSelectedCount(progressBeans.size());
    }

    public final void setSelectedCount(int count){
        this.selectCount = count;
        bottomView.setSelectNum(count);
    }
    public void setSelectListener(VisibilityListener listener){
        popupWindow.setSelectListener(listener);
    }
}
