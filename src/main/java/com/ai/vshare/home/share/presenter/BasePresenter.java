/*
 * Drives a share list screen from a DataLoader. It starts loads, turns their results into show and
 * hide calls on the view on the main thread, and reloads when media events concern its page type.
 * The view reference is the shared state: unregister clears it, after which every view-facing call
 * does nothing. release registers for media events and starts the first load.
 */
package com.ai.vshare.home.share.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ai.vshare.home.share.contract.ShareContract;
import com.ai.vshare.home.share.loader.DataLoader;
import com.ai.vshare.home.share.views.adapter.ShareListAdapter;
import com.ai.vshare.widget.SelectView;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.event.EventDispatcher;
import com.dorrorex.media.MediaEventListener;

import java.util.ArrayList;

public class BasePresenter<T extends TransportBean> implements ShareContract.SharePresenter<T>, DataLoader.ResultCallback<T>, MediaEventListener {
    /**
     * Set to null by unregister; every method that uses it checks for null first.
     */
    protected ShareContract.ShareView view;
    protected DataLoader loader;
    /**
     * Main-looper handler, so that loader callbacks arriving on pool threads reach the view only
     * on the UI thread.
     */
    protected Handler handler;
    /**
     * Page type matched against media event categories in onMediaUpdated.
     */
    protected int type;
    
    public BasePresenter(ShareContract.ShareView t, DataLoader loader, int type) {
        this.view = t;
        this.loader = loader;
        this.handler = new Handler(Looper.getMainLooper());
        this.type = type;
    }
    
    /**
     * Callbacks already posted to the handler that run after this find the view null and return.
     */
    @Override
    public final void unregister() {
        view = null;
        EventDispatcher.getInstance().removeListener(this);
    }
    
    @Override
    public void refresh() {
        // Loads with a null Intent; FileLoader returns without any callback in that case.
        loader.load(this, null);
    }
    
    @Override
    public final void onItemSelected(SelectView checkBox, ImageView lock, boolean selected, T item) {
        if (view == null) {
            return;
        }
        view.onItemSelected(checkBox, lock, selected, item);
        
    }
    
    @Override
    public final void onLoaded(final ArrayList<T> data, final Intent ext) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                // When empty results are allowed, the list is shown even with no data. Otherwise
                // empty or null data hides the content, the error view and the spinner, and shows the
                // empty view.
                if (isEmptyAllowed()) {
                    view.showContent();
                    view.hideLoading();
                    view.hideEmpty();
                    view.hideError();
                    view.showItems(data);
                } else {
                    if (data == null || data.size() == 0) {
                        view.hideLoading();
                        view.hideContent();
                        view.hideError();
                        view.showEmpty();
                    } else {
                        view.showContent();
                        view.hideLoading();
                        view.hideEmpty();
                        view.hideError();
                        view.showItems(data);
                    }
                }
            }
        });
    }
    
    @Override
    public final void onEmpty() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                view.showError();
                view.hideLoading();
                view.hideContent();
            }
        });
    }
    
    @Override
    public final void release() {
        EventDispatcher.getInstance().addListener(this);
        if (view != null) {
            view.showLoading();
            view.hideContent();
            view.hideError();
        }
        loadData();
    }
    
    protected void loadData() {
        // Subclasses can override this to change both the first load and onRefresh; refresh calls
        // the loader directly instead.
        loader.load(this, null);
    }
    
    @Override
    public final void onRefresh() {
        loadData();
    }
    
    @Override
    public final void onMediaRemoved(int mediatype) {
        onMediaUpdated(mediatype);
    }
    
    @Override
    public final void onMediaChanged(int category) {
    }
    
    @Override
    public void onMediaUpdated(int category) {
        // Reload only when the changed category belongs to this page's type
        boolean doRefresh = false;
        // Page types map to categories: 2 reloads on 4, 3 on 2, 4 on 1 and 5 on 3. Other types,
        // such as FilePresenter's 6, never reload here; e.g. type 3 refreshes on category 2 but
        // not on 4.
        switch (type) {
            case 2:
                if (category == 4) {
                    doRefresh = true;
                }
                break;
            case 3:
                if (category == 2) {
                    doRefresh = true;
                }
                break;
            case 4:
                if (category == 1) {
                    doRefresh = true;
                }
                break;
            case 5:
                if (category == 3) {
                    doRefresh = true;
                }
                break;
            default:
                break;
        }
        if (doRefresh) {
            refresh();
        }
    }
    
    @Override
    public void onPathChanged(int category, String path) {
        
    }
    
    @Override
    public final void onItemClick(T t) {
        if (view != null) {
            view.onItemClick3(t);
        }
    }
    
    @Override
    public final void clearSelection() {
        if (view != null) {
            view.exitEditMode();
        }
    }
    
    @Override
    public final boolean isEditing() {
        if (view == null) {
            return false;
        }
        return view.isEditing();
    }
    
    @Override
    public final void onItemPreview(final TransportBean item, final ShareListAdapter adapter, final View view, final float y) {
        if (this.view == null) {
            return;
        }
        this.view.onItemPreview(item, adapter, view, y);
    }
    
    
    /**
     * FilePresenter overrides this to return true.
     */
    protected boolean isEmptyAllowed() {
        return false;
    }
}
