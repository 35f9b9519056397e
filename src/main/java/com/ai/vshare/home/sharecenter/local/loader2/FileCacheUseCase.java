/*
 * Loads the recent file list from the FileGroupManager singleton on a ThreadPools worker and posts
 * it to the callback on the main thread.
 */
package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;

import com.ai.vshare.home.sharecenter.local.files.FileGroupManager;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.thumb.ThreadPools;

import java.util.ArrayList;

/**
 * FileUseCase that loads files from FileGroupManager, reloading them first when forced.
 */
public final class FileCacheUseCase implements FileLoader<TransportBean> {

    @Override
    public final void load(LoadCallback<TransportBean> callback, Intent params) {
        ThreadPools.execute(() -> {
            try {
                boolean forceReload = params.getBooleanExtra("force_load", false);
                if (forceReload) {
                    // The return value is discarded; the call runs only for its effect on the
                    // manager before refreshRecent reads from it.
                    FileGroupManager.getInstance().getRecentFiles();
                }
                ArrayList<TransportBean> recentFiles = FileGroupManager.getInstance().refreshRecent(true);
                ThreadPools.postToMain(() -> callback.onLoaded(recentFiles, params));
            } catch (Exception ex) {
                // The failure is reported on the worker thread and then rethrown, so it also
                // leaves the pool task.
                callback.onError();
                throw ex;
            }
        });
    }
}
