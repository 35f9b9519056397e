/*
 * Lists the entries under one folder path on a background pool. It passes them to the callback
 * together with the request Intent.
 */
package com.ai.vshare.home.share.loader;

import android.content.Intent;

import com.dorrorex.bean.TransportBean;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.FileTreeHelper;

import java.util.ArrayList;

public final class FileLoader implements DataLoader<TransportBean> {
    @Override
    public void load(final ResultCallback<TransportBean> callback, Intent ext) {
        // A null Intent returns without calling the callback.
        if (ext == null) return;
        
        final String path = ext.getStringExtra("path");
        
        final boolean getCount = ext.getBooleanExtra("requestCount", false);
        // The key spelling must match the one FilePresenter.loadPath writes.
        final boolean ignoreHiddenFiles = ext.getBooleanExtra("ingoreHideFiles", false);
        
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TransportBean> data = FileTreeHelper.scanPath(path,
                        ignoreHiddenFiles,
                        getCount,
                        false);
                // onLoaded runs on the pool thread; BasePresenter reposts it to the main thread.
                callback.onLoaded(data, ext);
            }
        });
    }
}
