/*
 * Converts the DownloadEntry items from FileManagerUtil.listDownloads into TransportBean items on
 * a ThreadPools worker. The sorted result is cached in a field and rebuilt only when it is empty
 * or force_load is set.
 */
package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;

import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileManagerUtil;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.scan.entry.DownloadEntry;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.thumb.ThreadPools;

import java.util.ArrayList;
import java.util.List;

/**
 * FileUseCase for loading downloaded/scanned files.
 * Converts FileEntry objects from FileManagerUtil into TransportBean items.
 */
public final class ScanFileUseCase implements FileLoader<TransportBean> {

    ArrayList<TransportBean> files = new ArrayList<>();

    @Override
    public final void load(LoadCallback<TransportBean> callback, Intent params) {
        ThreadPools.execute(() -> {
            boolean forceReload = params.getBooleanExtra("force_load", false);
            // An empty previous result counts as no cache, so a scan that found nothing is
            // repeated on every call.
            if (files == null || files.size() == 0 || forceReload) {
                ArrayList<TransportBean> beans = new ArrayList<>();
                List<FileEntry> entries = FileManagerUtil.listDownloads();
                for (FileEntry entry : entries) {
                    if (entry instanceof DownloadEntry) {
                        // Each entry is converted with category 16; entries that give a null item
                        // are dropped.
                        TransportBean item = AppUtils.convertToItem((DownloadEntry) entry, 16);
                        if (item != null) {
                            beans.add(item);
                        }
                    }
                }
                AppUtils.sortByName(beans);
                files = beans;
            }
            // The cached field list itself is passed, not a copy, and the callback runs on the
            // worker thread.
            callback.onLoaded(files, params);
        });
    }
}
