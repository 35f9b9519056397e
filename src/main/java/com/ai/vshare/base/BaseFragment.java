/*
 * Inflates a subclass layout, keeps its first root view and calls onViewReady once the view
 * exists. Sends a page-view event through WaLog when the fragment becomes visible to the user or
 * is unhidden. Also offers helpers that send a duration event, or open a tapped transfer item and
 * log the click. Subclasses supply the layout, page and category ids.
 */
package com.ai.vshare.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ai.vshare.home.share.views.adapter.ShareListAdapter;
import com.ai.vshare.util.AppUtils;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;

/**
 * Fragment 顶级基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first created view is kept, so a later onViewCreated leaves rootView pointing
        // at the earlier one.
        if (rootView == null) {
            rootView = view;
        }
        onViewReady(view);
    }

    protected void onViewReady(View view) {

    }

    protected abstract int getLayoutId();

    public abstract String getPageId();

    public abstract String getCategory();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "view";
            builder.module = getCategory();
            builder.page = getPageId();
            builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
            builder.send();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onHiddenChanged(boolean isAddingToBackStack) {
        super.onHiddenChanged(isAddingToBackStack);
        // The framework passes the hidden state here, so the event is sent when the fragment is
        // shown again, not when it is hidden.
        if (!isAddingToBackStack) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "view";
            builder.module = getCategory();
            builder.page = getPageId();
            builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
            builder.send();
        }
    }

    protected final void trackDuration(String prefValue, String pageId) {
        final long duration = CommonUtils.getElapsedTime(prefValue, System.currentTimeMillis());
        // Same rule as BaseActivity.onPause: a result of -1 sends nothing; prefValue is the key
        // the start time was stored under.
        if (duration > -1) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "dura";
            builder.module = getCategory();
            builder.time = CommonUtils.formatMillisToSeconds(duration);
            builder.page = pageId;
            builder.send();
        }
    }


    public void onItemClick2(TransportBean item, ShareListAdapter adapter) {
        // Nothing is opened or logged without an item or an attached activity.
        if (item == null || getActivity() == null) {
            return;
        }
        AppUtils.openItemWithAdapter(getActivity(), item, adapter);
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "ck";
        builder.module = getCategory();
        builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
        builder.size = String.valueOf(item.fileSize);
        builder.page = getPageId();
        // addParam returns the builder to continue with; the click event carries the item's size,
        // file type and path suffix.
        WaLog.Builder keyed = builder.addParam("kltn", getPageId());
        keyed.fileType = String.valueOf(item.fileType);
        WaLog.Builder positioned = keyed;
        positioned.setResourceType(FileUtils.getFileSuffix(item.filePath, false));
        positioned.ckUrl = "ck";
        positioned.send();
    }


    /**
     * Returns 6 unless a subclass overrides it.
     */
    public int getColumnCount() {
        return 6;
    }

}
