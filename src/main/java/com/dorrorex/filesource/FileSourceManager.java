/*
 * Watches shared storage for added and removed files, and watches for installed or removed
 * packages. Each change goes to one SourceListener as (operation, fileType, path). startWatching
 * sets up three sources in turn: a MediaChangeObserver on four media content URIs, a
 * PackageChangeReceiver for package broadcasts, and this object as a FileWatchManager listener
 * over the public storage folders. The watching flag gates scanPaths. stopWatching undoes every
 * registration and clears the flag, so setup can run again.
 */
package com.dorrorex.filesource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.file2.SingleThreadExecutor;
import com.dorrorex.file2.TaskExecutor;
import com.dorrorex.media.observer.AudioWatcher;
import com.dorrorex.media.observer.FileWatcher;
import com.dorrorex.media.observer.ImageWatcher;
import com.dorrorex.media.observer.MediaChangeObserver;
import com.dorrorex.media.observer.VideoWatcher;
import com.dorrorex.sync.ContentResolverHolder;
import com.dorrorex.sync.MediaUris;

import java.util.ArrayList;
import java.util.List;

public final class FileSourceManager implements FileWatchManager.WatchListener {

    /**
     * Set by startWatching and cleared last by stopWatching. While it is false, scanPaths drops
     * its requests and startWatching runs its full setup.
     */
    boolean watching = false;

    /**
     * Owns every FileObserver. startWatching adds this object to its listeners, so path events
     * reach onFileEvent.
     */
    FileWatchManager fileWatchManager = new FileWatchManager();

    /**
     * Receives every change produced here. The same instance is handed to the content observer and
     * the package receiver.
     */
    SourceListener listener;

    private static String TAG = "FileSourceManager";

    /**
     * 执行目录监听任务的单线程
     */
    public SingleThreadExecutor executor = new SingleThreadExecutor("FileSourceManager");

    MediaChangeObserver contentObserver;

    /**
     * The request is queued on the single-thread executor, so it runs after any task queued there
     * earlier, such as a startWatching. The check and the watch call hold the
     * FileSourceManager.class monitor. The static synchronized stopWatching takes the same lock,
     * so a stop cannot fall between the check and the new observers.
     */
    final void scanPaths(final List<String> paths, final boolean recursive) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FileSourceManager.class) {
                    if (!watching) {
                        return;
                    }
                    fileWatchManager.watchPaths(paths, recursive);
                }
            }
        });
    }

    /**
     * The addition bits are tested first, so an event carrying MOVED_TO or CREATE counts as an
     * addition even if a removal bit is also set. An event with none of the four bits is dropped.
     * For example, CREATE becomes notifyListener(1, path).
     */
    @Override
    public final void onFileEvent(int event, String path) {
        // 新建或移入记为 1，删除或移出记为 2
        if ((event & FileObserver.MOVED_TO) > 0 || (event & FileObserver.CREATE) > 0) {
            notifyListener(1, path);
        } else if ((event & FileObserver.DELETE) > 0 || (event & FileObserver.MOVED_FROM) > 0) {
            notifyListener(2, path);
        }
    }

    /**
     * fileType is always 0 here, since file events carry no media type. With no listener set, the
     * event is dropped.
     */
    private void notifyListener(int operation, String path) {
        if (listener != null) {
            listener.onSourceChanged(operation, 0, path);
        }
    }

    /**
     * 应用安装/卸载广播接收器
     */
    protected BroadcastReceiver receiver;

    /**
     * 通过监听文件，得到新的媒体文件
     */
    static void startWatching(FileSourceManager sourceManager, Context context, SourceListener listener) {
        // Setup runs only when not already watching. A second call while watching is ignored,
        // including the listener it passes.
        if (!sourceManager.watching) {
            sourceManager.watching = true;
            sourceManager.listener = listener;
            sourceManager.contentObserver = new MediaChangeObserver(context);
            MediaChangeObserver contentObserver = sourceManager.contentObserver;
            try {
                // notifyForDescendants lets the item URIs that MediaChangeObserver matches
                // notify. A failed registration is logged and setup continues.
                contentObserver.context.getContentResolver().registerContentObserver(AudioWatcher.audioUri, true, contentObserver);
                contentObserver.context.getContentResolver().registerContentObserver(ImageWatcher.imageUri, true, contentObserver);
                contentObserver.context.getContentResolver().registerContentObserver(VideoWatcher.videoUri, true, contentObserver);
                contentObserver.context.getContentResolver().registerContentObserver(FileWatcher.fileUri, true, contentObserver);
            } catch (Exception e) {
                e.getMessage();
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }

            sourceManager.contentObserver.target = sourceManager.listener;

            // Package broadcasts carry a "package:" data URI, so the filter must declare that
            // scheme or no ACTION_PACKAGE_* intent matches.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            sourceManager.receiver = new PackageChangeReceiver(sourceManager.listener);
            // Registered on the application context rather than the passed one; stopWatching
            // unregisters it.
            context.getApplicationContext().registerReceiver(sourceManager.receiver, filter);

            sourceManager.fileWatchManager.listeners.add(sourceManager);
            List<String> list = new ArrayList<>();
            list.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getPath());
            list.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
            //添加媒体存储的文件夹
            list.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
            list.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath());
            list.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath());
            list.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getPath());
            list.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
            list.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath());
            list.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getPath());
            // Called directly instead of through scanPaths, so it skips both the executor and the
            // watching check. Folders that do not exist are skipped by watchPaths. Each existing
            // folder is walked recursively into its visible subfolders.
            sourceManager.fileWatchManager.watchPaths(list, true);
        }
    }

    /**
     * 停止监听
     */
    static synchronized void stopWatching(FileSourceManager sourceManager) {
        if (sourceManager.fileWatchManager != null) {
            sourceManager.fileWatchManager.listeners.remove(sourceManager);
            FileWatchManager fileWatchManager = sourceManager.fileWatchManager;
            // Iterates a clone taken under the array's lock, because size and valueAt are not
            // among the methods that SynchronizedSparseArray overrides to lock.
            SparseArray<FileObserver> observers = fileWatchManager.observers.clone();
            for (int i = 0; i < observers.size(); i++) {
                observers.valueAt(i).stopWatching();
            }
            // With both maps emptied, a later watchPath builds fresh observers instead of
            // restarting stopped ones.
            fileWatchManager.listenersByPath.clear();
            fileWatchManager.observers.clear();
        }

        MediaChangeObserver contentObserver = sourceManager.contentObserver;
        if (contentObserver != null) {
            try {
                // One unregister call detaches the observer from all four URIs it was registered
                // on.
                contentObserver.context.getContentResolver().unregisterContentObserver(contentObserver);
            } catch (Exception e) {
                e.getMessage();
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
            sourceManager.contentObserver = null;
        }

        if (sourceManager.receiver != null) {
            GlobalConfig.getContext().unregisterReceiver(sourceManager.receiver);
            // Nulled so that a second stop does not try to unregister the same receiver again.
            sourceManager.receiver = null;
        }

        sourceManager.watching = false;
    }

    /**
     * Turns package-added and package-removed broadcasts into source changes with fileType 4,
     * resolving each package name to an APK path on TaskExecutor.
     */
    static final class PackageChangeReceiver extends BroadcastReceiver {

        private SourceListener listener;

        public PackageChangeReceiver(SourceListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action) || (!action.equals(Intent.ACTION_PACKAGE_ADDED) && !action.equals(Intent.ACTION_PACKAGE_REMOVED))) {
                return;
            }

            final int op;
            // REMOVED maps to operation 2. ADDED, the only other action left after the check
            // above, maps to 1.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                op = 2;
            } else {
                op = 1;
            }
            String dataString = intent.getDataString();
            if (TextUtils.isEmpty(dataString)) {
                return;
            }
            // Keeps the text after the last colon, so "package:com.example.app" gives
            // "com.example.app". With no colon, lastIndexOf returns -1 and the whole string is
            // kept.
            final String packageName = dataString.substring(dataString.lastIndexOf(":") + 1);
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        String apkPath = getApkPath(packageName);
                        String filePath = null;
                        // When PackageManager no longer knows the package, as after a removal, the
                        // path comes from the provider's package table. If both lookups find
                        // nothing, null is still passed to the listener.
                        if (apkPath == null) {
                            filePath = queryMediaPath(packageName);
                        } else {
                            filePath = apkPath;
                        }
                        listener.onSourceChanged(op, 4, filePath);
                    }
                }
            });
        }

        /**
         * Returns publicSourceDir, the readable path of the installed APK. It returns null when
         * the package is not found or has no ApplicationInfo.
         */
        private static String getApkPath(String packageName) {
            PackageManager packageManager = GlobalConfig.getContext().getPackageManager();
            String applicationPath = null;
            try {
                PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                if (info != null && info.applicationInfo != null) {
                    applicationPath = info.applicationInfo.publicSourceDir;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            return applicationPath;
        }

        /**
         * Reads the DATA column of the first matching row only. A null cursor, no rows, or any
         * Throwable yields null, and a non-null cursor is closed in finally.
         */
        private static String queryMediaPath(String packageName) {
            Cursor cursor = null;
            String applicationPath = null;
            try {
                cursor = ContentResolverHolder.getProvider().query(MediaUris.PackageUris.getUri(), null, "package = ?", new String[]{packageName}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    applicationPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                }
            } catch (Throwable e) {
                String tag = TAG;
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return applicationPath;
        }
    }
}
