/*
 * Loads history records of one type from the record database on a background pool and delivers
 * them to the callback on the main thread. Before delivery it passes qualifying records to
 * MediaStoreHelper.fillDurations.
 */
package com.ai.vshare.home.share.loader;

import android.content.Intent;

import com.dorrorex.bean.ProgressBean;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.MediaStoreHelper;

import java.util.ArrayList;

public final class MediaLoader implements DataLoader<ProgressBean> {
    int type;
    
    public MediaLoader(int type) {
        this.type = type;
    }
    
    @Override
    public void load(final ResultCallback<ProgressBean> callback, final Intent ext) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ProgressBean> list = RecordDbManager.getInstance().queryHistoryByType(type);
                // A null query result skips the filtering and ends in onEmpty; an empty list still
                // goes to onLoaded.
                if (list != null) {
                    ArrayList<ProgressBean> videos = new ArrayList<>();
                    ArrayList<ProgressBean> musices = new ArrayList<>();
                    for (ProgressBean data : list) {
                        // Only records with no positive modifyTime and state 0 are picked.
                        // fileType 2 goes into the video list and 1 into the music list; other
                        // types are not passed to fillDurations.
                        if (data.modifyTime <= 0L && data.state == 0) {
                            if (data.fileType == 2) {
                                videos.add(data);
                            } else if (data.fileType == 1) {
                                musices.add(data);
                            }
                        }
                    }
                    MediaStoreHelper.fillDurations(1, musices);
                    MediaStoreHelper.fillDurations(2, videos);
                }
                ThreadPools.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            // The whole queried list is delivered, not only the records that were
                            // picked above.
                            callback.onLoaded(list, ext);
                        } else {
                            callback.onEmpty();
                        }
                    }
                });
            }
        });
    }
    
    
}
