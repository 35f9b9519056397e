/*
 * Drives the home transfer list: the presenter owns a DataLoader for the queried peer and acts as
 * its listener. loadData shows the loading state and starts a background load; onRefresh starts a
 * worker load with the given live flag. Results come back on loader threads and are posted to the
 * main thread before the view is touched.
 */
package com.ai.vshare.home.data;

import com.dorrorex.bean.ProgressBean;
import com.dorrorex.thumb.ThreadPools;

import java.util.ArrayList;

public final class HomePresenter implements HomeContract.RefreshCallback, DataLoader.LoadListener {
    HomeContract.HomeView view;
    private DataLoader loader;

    public HomePresenter(HomeContract.HomeView view, String queryId) {
        this.view = view;
        this.loader = new DataLoader(this, queryId);
    }

    @Override
    public final void loadData() {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public final void run() {
                view.showLoading(true);
                view.showEmpty(false);
            }
        });

        // live is passed as false, but the background path does not read it.
        loader.load(true, false);
    }

    @Override
    public final void onListLoaded(final ArrayList<ProgressBean> progressBeans) {
        if(view != null) {
            ThreadPools.postToMain(new Runnable() {
                @Override
                public final void run() {
                    view.onDataLoaded(progressBeans);
                    view.showLoading(false);
                    // A null or empty result shows the empty view; otherwise it is hidden.
                    if(progressBeans == null || progressBeans.size() == 0){
                        view.showEmpty(true);
                    } else {
                        view.showEmpty(false);
                    }
                }
            });
        }
    }

    @Override
    public final void onLoadFailed() {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public final void run() {
                view.showLoading(false);
            }
        });
    }

    @Override
    public final void onRefresh(boolean live) {
        loader.load(false, live);
    }
}
