/*
 * Loads app items from the AppGroupManager singleton on a ThreadPools worker.
 */
package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;

import com.ai.vshare.home.sharecenter.local.files.AppGroupManager;
import com.dorrorex.bean.AppBean;
import com.dorrorex.thumb.ThreadPools;

import java.util.ArrayList;

/**
 * Loads app items using AppGroupManager.
 */
public final class MediaFileUseCase implements FileLoader<AppBean> {

    @Override
    public final void load(LoadCallback<AppBean> callback, Intent params) {
        ThreadPools.execute(() -> {
            int loadType = params.getIntExtra("type", 0);
            boolean forceReload = params.getBooleanExtra("force_load", false);
            ArrayList<AppBean> apps;
            // The "type" extra picks the list: 1 gives inactive items and any other value,
            // including a missing extra, gives active items.
            if (loadType == 1) {
                apps = AppGroupManager.getInstance().getInactiveItems(forceReload);
            } else {
                apps = AppGroupManager.getInstance().getActiveItems(forceReload);
            }
            // Called directly on the worker thread, with no try block around it.
            callback.onLoaded(apps, params);
        });
    }
}
