/*
 * Supplies file lists to a result callback by reading the shared FileListCache on a worker thread.
 * The intent's "type" extra selects the list, the copy goes to onLoaded, and any exception while
 * fetching or delivering it becomes a single onEmpty call.
 */
package com.ai.vshare.function.filemanager;

import android.content.Intent;

import com.ai.vshare.home.share.loader.DataLoader;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.thumb.ThreadPools;

import java.util.ArrayList;

public final class FileResultCallback implements DataLoader<TransportBean> {

    @Override
    public void load(final ResultCallback<TransportBean> resultCallback, final Intent intent) {
        // Work runs off the calling thread because a getter may reload every list when its list is
        // still null; the callbacks are therefore invoked on the pool thread.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // A missing extra counts as type 2, which returns the cached-file list.
                int type = intent.getIntExtra("type", 2);
                // The mapping is 2 to cached, 3 to video, 4 to music and 5 to image files; any
                // other type makes no callback at all.
                switch (type) {
                    case 2:
                        try {
                            ArrayList<TransportBean> files = FileListCache.InstanceHolder.instance.getCachedFiles();
                            // Each getter returns a fresh copy, so the receiver may change the
                            // list without touching the cache.
                            resultCallback.onLoaded(files, intent);
                        } catch (Exception e) {
                            resultCallback.onEmpty();
                        }
                        break;
                    case 3:
                        try {
                            ArrayList<TransportBean> files = FileListCache.InstanceHolder.instance.getVideoFiles();
                            resultCallback.onLoaded(files, intent);
                        } catch (Exception e) {
                            resultCallback.onEmpty();
                        }
                        break;
                    case 4:
                        try {
                            ArrayList<TransportBean> files = FileListCache.InstanceHolder.instance.getMusicFiles();
                            resultCallback.onLoaded(files, intent);
                        } catch (Exception e) {
                            resultCallback.onEmpty();
                        }
                        break;
                    case 5:
                        try {
                            ArrayList<TransportBean> files = FileListCache.InstanceHolder.instance.getImageFiles();
                            resultCallback.onLoaded(files, intent);
                        } catch (Exception e) {
                            resultCallback.onEmpty();
                        }
                        break;
                }
            }
        });
    }
}
