/*
 * Loads the contents of one directory through a VirtualRecordUseCase. loadPath sets up the
 * request, and reload or loadData sends the stored intent with force_load set. A change notice for
 * a path whose parent is the current directory triggers reload.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.content.Intent;
import android.text.TextUtils;

import com.ai.vshare.home.sharecenter.local.loader.AbstractLoader;
import com.ai.vshare.home.sharecenter.local.loader2.VirtualRecordUseCase;
import com.ai.vshare.home.sharecenter.local.view.SelectItemListener;
import com.dorrorex.bean.TransportBean;

import java.io.File;

public final class DirectoryLoader extends AbstractLoader<TransportBean> {
    public Intent intent;
    public String path;

    public DirectoryLoader(SelectItemListener itemListener, VirtualRecordUseCase abstractSource) {
        super(itemListener, abstractSource, 6);
    }

    /**
     * Only builds and stores the request intent; nothing loads until reload or loadData runs.
     */
    public final void loadPath(String path, boolean showFolder) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("requestCount", false);
        intent.putExtra("ingoreHideFiles", true);
        intent.putExtra("show_folder", showFolder);
        this.intent = intent;
        this.path = path;
    }

    @Override
    public final void reload() {
        // Before loadPath is called the intent is null and this does nothing. force_load stays set
        // on the stored intent for later calls.
        if (this.intent != null) {
            this.intent.putExtra("force_load", true);
            this.source.load(this, this.intent);
        }
    }

    @Override
    public final void loadData() {
        if (this.intent != null) {
            this.intent.putExtra("force_load", true);
            this.source.load(this, this.intent);
        }
    }

    @Override
    public final boolean isRefreshable() {
        return true;
    }

    @Override
    public final void onPathChanged(int mediaStoreDir, String path) {
        // An empty or null path is ignored. For example, with path /sdcard/Music, a change to
        // /sdcard/Music/a.mp3 has parent /sdcard/Music and triggers reload.
        if (!TextUtils.isEmpty(path)) {
            String dir = (new File(path)).getParent();
            if (dir.equals(this.path)) {
                reload();
            }
        } else {
            return;
        }
    }
}
