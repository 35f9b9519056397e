/*
 * Process-wide singleton that collects file and package change reports, merges them per path on
 * its own handler thread, and syncs each path through MediaSync after a quiet period. As a
 * MediaEventListener, it re-queries the indexed folders of a changed type and adds non-recursive
 * watches for them. onSourceChanged fills the pending map, and message 10 drains it. Both run on
 * the handler's looper, so one thread touches the map.
 */
package com.dorrorex.filesource;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorrorex.file2.FileUtils;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.file2.StopWatch;
import com.dorrorex.file2.TaskExecutor;
import com.dorrorex.media.MediaEventListener;
import com.dorrorex.sync.ContentResolverHolder;
import com.dorrorex.sync.MediaSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareMonitorWrapper implements MediaEventListener, SourceListener {

    /**
     * volatile, so the double-checked getInstance sees a fully built instance.
     */
    private static volatile ShareMonitorWrapper instance;

    private static String separator = "/";
    private static String rootPath = Environment.getRootDirectory().getAbsolutePath();
    private static String dataPath = Environment.getDataDirectory().getAbsolutePath();

    public static ShareMonitorWrapper getInstance() {
        if (instance == null) {
            synchronized (ShareMonitorWrapper.class) {
                if (instance == null) {
                    instance = new ShareMonitorWrapper();
                }
            }
        }
        return instance;
    }

    private Handler handler;
    /**
     * Latest UpdateInfo per file path awaiting sync. It is read and written only on the handler
     * thread.
     */
    private HashMap<String, UpdateInfo> pending = new HashMap<String, UpdateInfo>();

    public FileSourceManager sourceManager = new FileSourceManager();

    private ShareMonitorWrapper() {
        HandlerThread handlerThread = new HandlerThread("ShareMonitorWrapper");
        handlerThread.start();
        // Message 10 drains every pending entry, removing each one through the iterator. An entry
        // is synced only if its operation is 1 or 2; any other operation is dropped.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        for (Iterator<UpdateInfo> iterator = pending.values().iterator(); iterator.hasNext(); ) {
                            final UpdateInfo info = iterator.next();
                            new StringBuilder("update info ").append(info.toString());
                            iterator.remove();
                            switch (info.operation) {
                                case 1:
                                    syncUpdate(info);
                                    break;
                                case 2:
                                    syncUpdate(info);
                                    break;
                            }

                        }
                        break;
                }
            }
        };
    }


    /**
     * The folder query runs on TaskExecutor. scanPaths then queues the watch, which is dropped if
     * watching has stopped.
     */
    private void refreshFolders(final int type) {
        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<String> list = getFoldersByType(type);
                sourceManager.scanPaths(list, false);
            }
        });
    }

    static List<String> getFoldersByType(int type) {
        List<String> folders = new ArrayList<String>();
        Uri uri = FileUtils.categoryUri(type);
        String FIELD_NAME_FOLDER = "_folder";
        String FIELD_NAME_COUNT = "_count";
        // Wrapped in the WHERE clause's parentheses, this selection becomes a true condition
        // followed by GROUP BY _folder, giving one row per folder.
        String SELECTION_GROUP = String.format(" 0=0) GROUP BY (%s ", FIELD_NAME_FOLDER);
        String DEFAULT_SORT_ORDER = FIELD_NAME_COUNT + " DESC";
        // rtrim strips trailing characters found in the slash-free path, stopping at the last
        // slash. For example, "/storage/emulated/0/DCIM/a.jpg" yields "/storage/emulated/0/DCIM/".
        String[] projection = {String.format("rtrim(%s, replace(%s, '/', '')) AS %s", MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATA, FIELD_NAME_FOLDER),
                String.format("count(*) AS %s", FIELD_NAME_COUNT)
        };
        Cursor cursor = null;
        try {
            cursor = ContentResolverHolder.getProvider().query(uri, projection, SELECTION_GROUP, null, DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.moveToFirst()) {
                int colIdxFolder = cursor.getColumnIndex(FIELD_NAME_FOLDER);
                int colIdxFolderCount = cursor.getColumnIndex(FIELD_NAME_COUNT);
                do {
                    String folder = cursor.getString(colIdxFolder);
                    int count = cursor.getInt(colIdxFolderCount);
                    boolean monitor = false;
                    // Types 1 to 4 keep every folder. Any other type keeps a folder only if it
                    // holds more than one matching file.
                    switch (type) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            monitor = true;
                            break;
                        default:
                            monitor = count > 1;
                            break;
                    }

                    // "/" is the folder of a file directly under the filesystem root. Folders
                    // under the system or data directory are skipped, and so are folders that no
                    // longer exist.
                    if (monitor && !folder.equals(separator) && !folder.startsWith(rootPath) && !folder.startsWith(dataPath) && FileUtils.exists(folder)) {
                        folders.add(folder);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return folders;
    }

    @Override
    public final void onSourceChanged(final int operation, final int mediaType, final String filePath) {
        //没有合法路径，不处理
        if (filePath == null) {
            return;
        }
        // Each report pushes message 10 back to 800 ms from now, so a burst is synced once, 800 ms
        // after its last event. A repeat for a queued path only replaces the operation and keeps
        // the first type.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (pending.containsKey(filePath)) {
                    final UpdateInfo updateInfo = pending.get(filePath);
                    updateInfo.operation = operation;
                    handler.removeMessages(10);
                    handler.sendEmptyMessageDelayed(10, 800);
                    return;
                }
                int type = mediaType;
                // File events pass 0, so their type is derived from the path by FileUtils.typeOf.
                if (type == 0 && !TextUtils.isEmpty(filePath)) {
                    type = FileUtils.typeOf(filePath);
                }
                pending.put(filePath, new UpdateInfo(filePath, type, operation));
                handler.removeMessages(10);
                handler.sendEmptyMessageDelayed(10, 800);
            }
        });
    }

    @Override
    public final void onMediaChanged(int type) {
        refreshFolders(type);
    }

    @Override
    public final void onPathChanged(int type, String newPath) {

    }

    @Override
    public final void onMediaRemoved(int type) {
        refreshFolders(type);
    }

    @Override
    public final void onMediaUpdated(int type) {

    }

    /**
     * One pending sync. Its operation is overwritten if the same path reports again before the
     * flush.
     */
    final class UpdateInfo {
        public String filePath;
        public int fileType;
        public int operation;

        public UpdateInfo(String filePath, int fileType, int operation) {
            this.filePath = filePath;
            this.fileType = fileType;
            this.operation = operation;
        }

        @Override
        public final String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("UpdateInfo{");
            sb.append("filePath='").append(filePath).append('\'');
            sb.append(", fileType=").append(fileType);
            sb.append(", operation=").append(operation);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Concatenates the folders of types 1, 2, 3, 6, 4, 5 and 7 in that order, with no duplicate
     * removal. A repeated folder only restarts its existing observer in watchPath.
     */
    static List getAllMediaFolders() {
        StopWatch stopWatch = StopWatch.start();
        List folders = new ArrayList();
        folders.addAll(getFoldersByType(1));
        folders.addAll(getFoldersByType(2));
        folders.addAll(getFoldersByType(3));
        folders.addAll(getFoldersByType(6));
        folders.addAll(getFoldersByType(4));
        folders.addAll(getFoldersByType(5));
        folders.addAll(getFoldersByType(7));
        stopWatch.stop("getAllMediaFilesFolder:");
        return folders;
    }

    /**
     * Operations 1 and 2 both end here with the same call. An exception is logged, so the rest of
     * the drain continues.
     */
    private static void syncUpdate(ShareMonitorWrapper.UpdateInfo updateInfo) {
        ContentResolverHolder provider = ContentResolverHolder.getProvider();
        try {
            MediaSync.syncPath(provider, updateInfo.filePath);
        } catch (Exception e) {
            e.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        }
    }
}
