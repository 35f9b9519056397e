/*
 * Loads files from the LocalFileIndex singleton on a ThreadPools worker and posts them to the
 * callback on the main thread.
 */
package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;

import com.ai.vshare.home.sharecenter.local.files.LocalFileIndex;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.thumb.ThreadPools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * FileUseCase that loads files using LocalFileIndex.
 */
public final class ImageFileUseCase implements FileLoader<TransportBean> {

    @Override
    public final void load(LoadCallback<TransportBean> callback, Intent params) {
        ThreadPools.execute(() -> {
            try {
                boolean forceReload = params.getBooleanExtra("force_load", false);
                // force_load is passed straight through, and LocalFileIndex decides whether to
                // rebuild or return what it holds.
                ArrayList<TransportBean> images = LocalFileIndex.getInstance().getFiles(forceReload);
                List<String> paths = new ArrayList();
                Iterator<TransportBean> it = images.iterator();
                while (it.hasNext()) {
                    TransportBean image = it.next();
                    if (image != null) {
                        paths.add(image.filePath);
                    }
                }
                // The callback receives the list exactly as LocalFileIndex returned it, including
                // any null elements.
                ThreadPools.postToMain(() -> callback.onLoaded(images, params));
            } catch (Exception e) {
                callback.onError();
            }
        });
    }
}
