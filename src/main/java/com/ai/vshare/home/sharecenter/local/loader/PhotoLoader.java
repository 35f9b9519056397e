/*
 * Loads photo data through the source by photo key, always forcing the load.
 */
package com.ai.vshare.home.sharecenter.local.loader;

import android.content.Intent;

import com.ai.vshare.home.sharecenter.local.loader2.FileLoader;
import com.ai.vshare.home.sharecenter.local.view.SelectItemListener;
import com.dorrorex.bean.ProgressBean;

/**
 * Loader 的类层级:
 *   AbstractLoader -> PhotoLoader
 *   展现层通过 PhotoLoader 来间接获取 Source 提供的数据.
 * */

public final class PhotoLoader extends AbstractLoader<ProgressBean> {

    public PhotoLoader(SelectItemListener view, FileLoader source) {
        super(view, source, 5);
    }

    /**
     * Every load from this class sets force_load to true, including the one from refresh.
     */
    public final void loadByPhotoKey(int photoKey) {
        Intent intent = new Intent();
        intent.putExtra("photoKey", photoKey);
        intent.putExtra("force_load", true);
        source.load(this, intent);
    }

    @Override
    protected final void loadData() {
        loadByPhotoKey(0);
    }

    @Override
    public final void onMediaRemoved(int event) {
        onMediaUpdated(event);
    }

    @Override
    public final void onMediaUpdated(int event) {
        // Reloads through loadByPhotoKey(0) rather than reload(), so the photoKey extra is sent
        // again. Removal events share this check.
        if (event == 3) {
            loadByPhotoKey(0);
        }
    }

    @Override
    protected final boolean isRefreshable() {
        return true;
    }
}
