/*
 * Turns history records of one record type from RecordDbManager into SimpleTransportBean items on
 * a ThreadPools worker. It keeps only non-document records whose state is 0, and it marks
 * non-category items enabled when their file exists on disk.
 */
package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;

import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * FileUseCase for loading transport records filtered by record type.
 */
public final class RecordTypeUseCase implements FileLoader<SimpleTransportBean> {

    @Override
    public final void load(LoadCallback<SimpleTransportBean> callback, Intent params) {
        ThreadPools.execute(() -> {
            // With a null intent or callback the task returns without reporting anything.
            if (params == null || callback == null) {
                return;
            }
            int targetType = params.getIntExtra("recordType", 0);
            ArrayList<ProgressBean> progressBeans = RecordDbManager.getInstance().queryHistoryByType(targetType);
            // A null query result is reported as onError; an empty list still produces onLoaded
            // with no items.
            if (progressBeans == null) {
                callback.onError();
                return;
            }
            ArrayList<SimpleTransportBean> results = new ArrayList<>();
            Iterator it = progressBeans.iterator();
            while (it.hasNext()) {
                ProgressBean bean = (ProgressBean) it.next();
                // A record passes only if FileUtils.isDocumentCategory rejects its fileType and
                // its state is 0.
                if (!FileUtils.isDocumentCategory(bean.fileType) && bean.state == 0) {
                    SimpleTransportBean item = new SimpleTransportBean();
                    item.hashId = bean.hashId;
                    item.nameKey = bean.nameKey;
                    item.filePath = bean.filePath;
                    item.timestamp = bean.timestamp;
                    item.totalBytes = bean.totalBytes;
                    item.extra = bean.extra;
                    item.hasHash = bean.hasHash;
                    item.fileType = bean.fileType;
                    // A stored fileType of 0 is replaced by the type derived from the file path.
                    if (item.fileType == 0) {
                        item.fileType = FileUtils.getCategoryType(item.filePath);
                    }
                    item.state = bean.state;
                    item.speed = bean.speed;
                    item.fileSize = bean.fileSize;
                    item.fileSizeText = bean.fileSizeText;
                    item.isCategory = bean.isCategory;
                    // Only non-category items are checked against the file system; category items
                    // keep the default isEnabled.
                    if (!item.isCategory) {
                        item.isEnabled = new File(item.filePath).exists();
                    }
                    results.add(item);
                }
            }
            // Results are delivered on the worker thread and not posted to the main thread.
            callback.onLoaded(results, params);
        });
    }
}
