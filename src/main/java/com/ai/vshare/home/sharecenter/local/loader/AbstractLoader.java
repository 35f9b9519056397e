/*
 * Connects a FileLoader source to a SelectItemListener view. Selection, click, count and loading
 * calls pass straight through to the view when one is set. refresh adds the loader to
 * EventDispatcher, shows progress and calls loadData, which asks the source to load, or reports an
 * empty result if storage read permission is missing. Results and errors are posted to the main
 * thread, where onLoaded picks one of two view call sequences and then hands the items over. Media
 * events can trigger reload, which forces the source to load again. Subclasses change which events
 * reload, how loadData builds its request, and the branch choice through isRefreshable.
 */
package com.ai.vshare.home.sharecenter.local.loader;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ai.vshare.home.sharecenter.local.loader2.FileLoader;
import com.ai.vshare.home.sharecenter.local.view.SelectItemListener;
import com.ai.vshare.widget.SelectView;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.event.EventDispatcher;
import com.dorrorex.media.MediaEventListener;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;

/**
 * 封装 Loader 数据加载流程.
 *
 * Loader 数据流向:   Source/FileLoader  ->  Listener/Loader  ->  View/SelectItemListener
 * */

public class AbstractLoader<Bean extends TransportBean> implements LoadListener<Bean>, FileLoader.LoadCallback<Bean>, MediaEventListener {
    /** 这里是最后一级 -- 视图、用于通知视图刷新. */
    protected SelectItemListener view;
    /** 这里是数据提供者 -- 加载某种数据用的 Loader. */
    protected FileLoader source;
    /**
     * Bound to the main looper, so callbacks from the source reach the view on the UI thread.
     */
    protected Handler handler;
    /**
     * Chooses which media event triggers a reload in onMediaUpdated. Subclasses that override
     * onMediaUpdated do not use it.
     */
    private int type;

    public AbstractLoader(SelectItemListener view, FileLoader source, int type) {
        this.view = view;
        this.source = source;
        handler = new Handler(Looper.getMainLooper());
        this.type = type;
    }

    @Override
    public final void register() {
        EventDispatcher.getInstance().removeListener(this);
    }

    @Override
    public final void onItemSelected(SelectView selectView, boolean isSelected, Bean bean) {
        if (view != null) {
            view.onItemSelected(selectView, isSelected, bean);
        }
    }

    @Override
    public final void onLoaded(final ArrayList<Bean> itemArrayList, final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // The view is checked when the runnable runs, not when it is posted.
                if (view == null) return;
                // 数据是否为空.
                if (isRefreshable() || itemArrayList != null && itemArrayList.size() != 0) {
                    view.onRetry();
                    view.onHideProgress();
                    view.onReset();
                    view.onBack();
                } else {
                    view.onHideProgress();
                    view.onCancel();
                    view.onBack();
                    view.onRefresh();
                }
                // Never passes null. A null result becomes an empty list.
                view.onSendRequest(itemArrayList == null ? new ArrayList<Bean>() : itemArrayList, intent);
            }
        });
    }

    @Override
    public final void onError() {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (view == null) return;
                view.onNext();
                view.onHideProgress();
                view.onCancel();
            }
        });
    }

    @Override
    public final void refresh() {
        EventDispatcher.getInstance().addListener(this);
        if (view != null) {
            view.onShowProgress();
            view.onCancel();
            view.onBack();
        }
        // Registration and the progress UI come before the load, so a source that answers
        // synchronously still finds the loader registered and progress already shown.
        loadData();
    }

    @Override
    public final void onItemClicked(Bean bean) {
        if (view != null) {
            view.onItemClicked(bean);
        }
    }

    protected void loadData() {
        if (!PermissionRequest.checkSelfPermission(AppContext.appContext, "android.permission.READ_EXTERNAL_STORAGE")) {
            // 权限不足时会回调参数为 null 的 onLoaded() 方法.
            onLoaded(null, new Intent());
        } else {
            Intent intent = new Intent();
            source.load(this, intent);
        }
    }

    @Override
    public void reload() {
        Intent intent = new Intent();
        // Unlike loadData, reload skips the permission check and always forces the load.
        intent.putExtra("force_load", true);
        source.load(this, intent);
    }

    @Override
    public void onMediaUpdated(int event) {
        boolean update = false;
        // Type 3 reloads on event 2 and type 4 on event 1. Any other type never reloads from here.
        switch (this.type) {
            case 3:
                update = event == 2;
                break;
            case 4:
                update = event == 1;
                break;
            default:
                update = false;
                break;
        }
        if (update) {
            reload();
        }
    }

    @Override
    public final void onMediaChanged(int event) {

    }

    @Override
    public void onPathChanged(int event, String path) {

    }

    @Override
    public void onMediaRemoved(int event) {

    }

    @Override
    public final void onLoadFinished() {
        if (view != null) {
            view.onClose();
        }
    }

    @Override
    public final int getItemCount() {
        if (view == null) {
            return 0;
        }
        return view.getSelectedCount();
    }

    @Override
    public final void setLoadingState(boolean isLoading) {
        if (view != null) {
            view.setLoading(isLoading);
        }
    }

    protected boolean isRefreshable() {
        return false;
    }

}
