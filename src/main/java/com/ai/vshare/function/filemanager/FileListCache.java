package com.ai.vshare.function.filemanager;

import com.ai.vshare.filecache.FileDataManager;
import com.ai.vshare.peer.callback.CompletionCallback;
import com.ai.vshare.util.FileManagerUtil;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.thumb.ThreadPools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 管理条目的缓存
 */
public final class FileListCache {

    ArrayList<TransportBean> imageFiles;
    ArrayList<TransportBean> videoFiles;
    ArrayList<TransportBean> musicFiles;
    ArrayList<TransportBean> cachedFiles;

    Set<CompletionCallback> listeners = new HashSet<>();

    /**
     * 刷新内部所有列表
     */
    public final void reloadLists() {
        // Lists are replaced under the cache's own lock, so a getter never copies a half-reloaded
        // list. The getters hold the same lock when they call this, which Java's reentrant
        // monitors allow.
        synchronized (this) {
            imageFiles = FileManagerUtil.listAllFileItems();
            musicFiles = FileManagerUtil.listWechatFileItems();
            videoFiles = FileManagerUtil.listLargeFileItems();
            cachedFiles = FileDataManager.getInstance().getEmptyItems();
        }
        // Listeners are called on the main thread, and only after the lock has been released.
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                for (CompletionCallback cb : listeners) {
                    cb.onCompleted();
                }
            }
        });
    }

    /**
     * Sums fileSize over the list, giving 0 when the list is empty. For example, sizes 100 and 250
     * give 350.
     */
    static long totalSize(List<TransportBean> list) {
        long result = 0;
        for (TransportBean t : list) {
            result += t.fileSize;
        }
        return result;
    }

    /**
     * Returns a copy of the cached file list, loading the lists first if needed.
     */
    public synchronized ArrayList<TransportBean> getCachedFiles() {
        // A null field means nothing is loaded yet, and one reload fills all four lists. A copy is
        // returned so callers can change it without touching the cache.
        if (cachedFiles == null) {
            reloadLists();
        }
        return new ArrayList<>(cachedFiles);
    }

    /**
     * Returns a copy of the music file list, loading the lists first if needed.
     */
    public synchronized ArrayList<TransportBean> getMusicFiles() {
        if (musicFiles == null) {
            reloadLists();
        }
        return new ArrayList<>(musicFiles);
    }

    /**
     * Returns a copy of the video file list, loading the lists first if needed.
     */
    public synchronized ArrayList<TransportBean> getVideoFiles() {
        if (videoFiles == null) {
            reloadLists();
        }
        return new ArrayList<>(videoFiles);
    }

    /**
     * Returns a copy of the image file list, loading the lists first if needed.
     */
    public synchronized ArrayList<TransportBean> getImageFiles() {
        if (imageFiles == null) {
            reloadLists();
        }
        return new ArrayList<>(imageFiles);
    }

    /**
     * The instance is created the first time InstanceHolder is used, and the JVM's class
     * initialisation makes that thread-safe.
     */
    static final class InstanceHolder {
        static FileListCache instance = new FileListCache();
    }

}
