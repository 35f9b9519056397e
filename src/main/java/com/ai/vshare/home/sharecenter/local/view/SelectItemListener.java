/*
 * A callback contract for a list of TransportBean items: it reports selection, clicks, send
 * requests with an Intent, progress, retry and navigation events, and asks the host for loading
 * state and the count of selected items.
 */
package com.ai.vshare.home.sharecenter.local.view;

import android.content.Intent;

import com.ai.vshare.widget.SelectView;
import com.dorrorex.bean.TransportBean;

import java.util.ArrayList;

/**
 * 列表选择相关的回调接口。
 */
public interface SelectItemListener<Bean extends TransportBean> {
    void onItemSelected(SelectView view, boolean selected, Bean bean);

    void onItemClicked(Bean bean);

    void onSendRequest(ArrayList<Bean> beans, Intent intent);

    void onShowProgress();

    void onHideProgress();

    void onRetry();

    void onCancel();

    void onNext();

    void onBack();

    void onRefresh();

    void onReset();

    void onClose();

    void setLoading(boolean loading);

    int getSelectedCount();
}
