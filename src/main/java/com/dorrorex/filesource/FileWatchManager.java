/*
 * Keeps one FileObserver per watched path, keyed by the path's hashCode. Each create, delete or
 * move event goes to the listeners stored for that path, then to every global listener. watchPaths
 * is the entry point: it skips missing paths and watches files or directories as given. For a
 * recursive directory it also watches each visible subdirectory. Both maps are
 * SynchronizedSparseArrays because observer callbacks and callers reach them from different
 * threads.
 */
package com.dorrorex.filesource;

import android.os.FileObserver;
import android.util.SparseArray;

import com.dorrorex.file2.FileUtils;
import com.dorrorex.file2.LogHolder;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileWatchManager {

    public interface WatchListener {
        void onFileEvent(int event, String path);
    }

    final class PathObserver extends FileObserver {
        private String path;

        public PathObserver(String path) {
            super(path, FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
                    | FileObserver.CREATE);
            this.path = path;
        }

        @Override
        public final void onEvent(int event, String file) {
            boolean isNull = file == null;
            // A null name means the event concerns the watched path itself, so that path is
            // reported unchanged.
            String filepath = isNull ? path : FileUtils.join(path, file);
            Set<WatchListener> watchListeners = listenersByPath.get(path.hashCode());
            if (watchListeners != null && !watchListeners.isEmpty()) {
                for (WatchListener watchListener : watchListeners) {
                    watchListener.onFileEvent(event, filepath);
                }
            }
            // The copy-on-write set lets listeners be added or removed while this loop runs.
            for (WatchListener watchListener : listeners) {
                watchListener.onFileEvent(event, filepath);
            }
        }
    }

    final SynchronizedSparseArray<FileObserver> observers = new SynchronizedSparseArray<>();
    final SynchronizedSparseArray<Set<WatchListener>> listenersByPath = new SynchronizedSparseArray<>();

    private FileFilter directoryFilter = null;

    Set<WatchListener> listeners = new CopyOnWriteArraySet<>();

    public FileWatchManager() {

    }

    public final void watchPaths(List<String> paths, boolean isRecursive) {
        for (String s : paths) {
            File file = new File(s);
            if (!file.exists()) {
                continue;
            }
            // A FileObserver on a directory reports only its direct children, which is why a
            // recursive request walks into subdirectories below.
            if (!isRecursive || file.isFile()) {
                watchPath(s);
            } else {
                watchPath(s);
                List<File> files;
                // Built once and reused; it accepts only visible directories, so hidden folders
                // get no observer.
                if (directoryFilter == null) {
                    directoryFilter = new FileFilter() {
                        @Override
                        public final boolean accept(File pathname) {
                            return pathname.isDirectory() && !pathname.isHidden();
                        }
                    };
                }
                files = FileUtils.listRecursive(file, directoryFilter);
                for (File file1 : files) {
                    watchPath(file1.getPath());
                }

            }
        }
    }

    private void watchPath(String s) {
        // An observer already stored under this key is restarted instead of replaced, so repeated
        // calls for one path do not stack observers.
        FileObserver item = observers.get(s.hashCode());
        if (item != null) {
            startObserver(item);
            return;
        }

        PathObserver pathObserver = new PathObserver(s);
        startObserver(pathObserver);
        // Stored even if starting threw, so a later call for the same path tries to start it
        // again.
        observers.put(s.hashCode(), pathObserver);
    }

    /**
     * Serialised on the class lock. A start failure is logged and swallowed, and the caller
     * carries on.
     */
    private static void startObserver(FileObserver observer) {
        synchronized (FileWatchManager.class) {
            try {
                observer.startWatching();
            } catch (Exception e) {
                FileWatchManager.class.getSimpleName();
                e.getMessage();
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
        }
    }

    /**
     * Only get, put, remove, clone and clear take the lock. Other SparseArray methods, such as
     * size and valueAt, run without it.
     */
    final class SynchronizedSparseArray<E> extends SparseArray<E> {

        private final Object lock = new Object();

        @Override
        public final E get(int key) {
            synchronized (lock) {
                return super.get(key);
            }
        }

        @Override
        public final void put(int key, E value) {
            synchronized (lock) {
                super.put(key, value);
            }
        }

        @Override
        public final void remove(int key) {
            synchronized (lock) {
                super.remove(key);
            }
        }

        @Override
        public final SparseArray<E> clone() {
            synchronized (lock) {
                return super.clone();
            }
        }

        @Override
        public final void clear() {
            synchronized (lock) {
                super.clear();
            }
        }
    }
}
