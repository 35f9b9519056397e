/*
 * Loads a folder listing in one of two ways, chosen by the keyType extra. With "VIRTURAL", it
 * reads the records stored under keyRecordId from RecordDbManager. Otherwise it scans the file
 * system at the "path" extra through FileTreeHelper. Both branches run on a ThreadPools worker and
 * call the callback from that worker.
 */
package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;

import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.FileTreeHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * FileUseCase for loading virtual directory records or scanning a given path.
 */
public final class VirtualRecordUseCase implements FileLoader<TransportBean> {

    @Override
    public final void load(LoadCallback<TransportBean> callback, Intent params) {
        // A null intent returns at once, and no callback is made.
        if (params == null) {
            return;
        }
        String type = params.getStringExtra("keyType");
        int id = params.getIntExtra("keyRecordId", 0);
        if ("VIRTURAL".equals(type)) {
            ThreadPools.execute(() -> {
                ArrayList<SimpleTransportBean> files = RecordDbManager.getInstance().queryFilesByFolderId(id);
                // A null query result is reported as onError; an empty list still gives onLoaded.
                if (files == null) {
                    callback.onError();
                    return;
                }
                Iterator<SimpleTransportBean> it = files.iterator();
                while (it.hasNext()) {
                    SimpleTransportBean item = it.next();
                    // Each record is tagged with the folder id it was queried by.
                    item.taskId = id;
                }
                // The callback gets a copy of the list, together with a null intent rather than
                // the request's intent.
                callback.onLoaded(new ArrayList(files), (Intent) null);
            });
            return;
        }

        String scanPath = params.getStringExtra("path");
        // The "requestCount", "ingoreHideFiles" and "show_folder" extras all default to false and
        // are passed to scanPath in the order shown below.
        boolean includeHidden = params.getBooleanExtra("requestCount", false);
        boolean ignoreHidden = params.getBooleanExtra("ingoreHideFiles", false);
        boolean filterMediaOnly = params.getBooleanExtra("show_folder", false);
        // Without a path extra, neither branch runs and the callback is never called.
        if (scanPath != null) {
            ThreadPools.execute(() -> {
                ArrayList items = FileTreeHelper.scanPath(scanPath, ignoreHidden, includeHidden, filterMediaOnly);
                callback.onLoaded(items, params);
            });
        }
    }
}
