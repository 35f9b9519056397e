/*
 * Presenter that asks its DataLoader for files of one type and reloads them when a matching media
 * change is reported. loadData builds and keeps the request intent, refresh reuses it with a force
 * flag, and onMediaUpdated reloads the shared cache off the main thread before refreshing on the
 * main thread.
 */
package com.ai.vshare.function.filemanager;

import android.content.Intent;

import com.ai.vshare.home.share.contract.ShareContract;
import com.ai.vshare.home.share.loader.DataLoader;
import com.ai.vshare.home.share.presenter.BasePresenter;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.thumb.ThreadPools;

public final class FileShareTask extends BasePresenter<ProgressBean> {

    private Intent shareIntent;

    public FileShareTask(ShareContract.ShareView shareView, DataLoader dataLoader, int i) {
        super(shareView, dataLoader, i);
    }

    @Override
    public void loadData() {
        Intent intent = new Intent();
        intent.putExtra("type", this.type);
        // The presenter passes itself as the result callback; the intent is kept so refresh can
        // resend the same type.
        this.loader.load(this, intent);
        this.shareIntent = intent;
    }

    @Override
    public void refresh() {
        Intent intent = this.shareIntent;
        if (intent != null) {
            // The stored intent is marked in place, so any later request through this intent also
            // carries the force flag.
            intent.putExtra("force_update", true);
        }
        this.loader.load(this, this.shareIntent);
    }

    @Override
    public void onMediaUpdated(int i) {
        boolean z;
        int i2 = this.type;
        // The presenter type is matched to a media event code, for example type 3 reacts only to
        // event 2 and type 5 only to event 3; any other type never matches.
        if (i2 == 2) {
            z = i == 4;
        } else if (i2 == 3) {
            z = i == 2;
        } else if (i2 == 4) {
            z = i == 1;
        } else {
            z = i2 == 5 ? i == 3 : false;
        }
        if (z) {
            ThreadPools.execute(new Runnable() {
                public void run() {
                    // The reload runs on a pool thread, then refresh is posted to the main thread
                    // so the loader reads the newly filled lists.
                    FileListCache.InstanceHolder.instance.reloadLists();
                    ThreadPools.postToMain(new Runnable() {
                        public void run() {
                            FileShareTask.this.refresh();
                        }
                    });
                }
            });
        }
    }
}
