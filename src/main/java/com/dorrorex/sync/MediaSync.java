/*
 * Runs media synchronization per media type on a background executor and feeds each file path
 * found to sync handlers. syncTypes maps type codes to passes: 1 audio, 2 video, 3 image, 4 app, 5
 * archive, 6 document, 7 web page, and any other value to a full file sync. Each type keeps one
 * SyncTask in a shared map; a CountDownLatch sized to the request is handed to every task, and
 * once it is awaited task 0 runs a full file sync. Cursor passes go through runQuery, which sends
 * each row's DATA path to a list of listeners, where the first that accepts it stops the chain,
 * and then to an optional handler, flushing them all afterwards. When the storage root cannot be
 * read back from the media store, syncAllFiles walks the external storage tree on disk instead.
 */
package com.dorrorex.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorrorex.event.EventDispatcher;
import com.dorrorex.media.MediaEventListener;
import com.dorrorex.storage.schema.AudioTableSchema;
import com.dorrorex.storage.schema.ImageTableSchema;
import com.dorrorex.storage.schema.VideoTableSchema;
import com.dorrorex.media.source.AppSystemSource;
import com.dorrorex.media.source.CursorSource;
import com.dorrorex.media.source.FileSource;
import com.dorrorex.media.source.FileSourceFactory;
import com.dorrorex.media.scan.kind.impl.DefaultMediaKind;
import com.dorrorex.media.scan.filter.AudioFilter;
import com.dorrorex.media.scan.filter.DisplayNameFilter;
import com.dorrorex.media.scan.filter.DocumentFilter;
import com.dorrorex.media.scan.filter.EmptyFilter;
import com.dorrorex.media.scan.filter.PrimaryPathFilter;
import com.dorrorex.media.scan.filter.SecondaryPathFilter;
import com.dorrorex.media.scan.filter.TertiaryPathFilter;
import com.dorrorex.media.scan.filter.VideoFilter;
import com.dorrorex.media.sync.MediaFileSync;
import com.dorrorex.media.sync.MediaNameUpdater;
import com.dorrorex.media.sync.SyncHandler;
import com.dorrorex.media.sync.SyncTask;
import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.file2.StopWatch;
import com.dorrorex.file2.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Schedules and runs media synchronization by media type.
 */
public final class MediaSync {

    /**
     * One SyncTask per media type code, shared by every caller; key 0 also holds the full file
     * sync that follows each syncTypes batch.
     */
    private static final Map<Integer, SyncTask> tasks = new ConcurrentHashMap<>();
    /**
     * Shared by every typed task run and by the handlers built in syncPath; it forwards media
     * events to the EventDispatcher singleton.
     */
    private static SyncListener listener = new SyncListener();

    /**
     * The get and put run under one lock on the map, so two threads asking for the same new type
     * cannot each build a SyncTask and have one replace the other in the map.
     */
    private static SyncTask getOrCreateTask(final int type) {
        synchronized (tasks) {
            SyncTask task = tasks.get(type);
            if (task == null) {
                task = new SyncTask(type);
                tasks.put(type, task);
                "getMediaSyncTask:".concat(String.valueOf(task));
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
            return task;
        }
    }

    /**
     * Returns at once: all work runs inside the runnable posted to TaskExecutor, which reads the
     * caller's array later on that thread. An empty array gives a latch of zero, so await returns
     * immediately and only the full file sync runs. A duplicate type reaches the same SyncTask
     * twice.
     */
    public static void syncTypes(int[] types) {
        // run the sync on the task executor
        TaskExecutor.getInstance().post(new Runnable() {
            public void run() {
                // Sized to the number of requested types, so {1, 3} gives a count of 2 that both
                // tasks share.
                final CountDownLatch countDownLatch = new CountDownLatch(types.length);
                // Refreshed on each batch, because syncAllFiles and createHandler choose between
                // the media store query and the disk walk from this flag.
                GlobalConfig.setEnabled(hasExternalStorageEntry());
                // One holder instance is captured by every runner below and passed to the sync
                // methods as their provider.
                final ContentResolverHolder provider = ContentResolverHolder.getInstance();
                for (final int type : types) {
                    Runnable runner;
                    switch (type) {
                        case 1: {
                            runner = new Runnable() {
                                @Override
                                public void run() {
                                    syncAudio(provider);
                                }
                            };
                            break;
                        }
                        case 2: {
                            runner = new Runnable() {
                                @Override
                                public void run() {
                                    syncVideo(provider);
                                }
                            };
                            break;
                        }
                        case 3: {
                            runner = new Runnable() {
                                @Override
                                public void run() {
                                    syncImage(provider);
                                }
                            };
                            break;
                        }
                        case 4: {
                            runner = new Runnable() {
                                @Override
                                public void run() {
                                    syncApp(provider);
                                }
                            };
                            break;
                        }
                        case 5: {
                            runner = new Runnable() {
                                @Override
                                public void run() {
                                    // pause briefly before querying
                                    try {
                                        // Types 5, 6 and 7 wait one second before their query. An
                                        // interrupt only ends the wait early, and the sync still
                                        // runs.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException ignored) {

                                    }
                                    syncArchive(provider);
                                }
                            };
                            break;
                        }
                        case 6: {
                            runner = new Runnable() {
                                @Override
                                public void run() {
                                    // pause briefly before querying
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException ignored) {
                                    }
                                    syncDocument(provider);
                                }
                            };
                            break;
                        }
                        case 7: {
                            runner = new Runnable() {
                                @Override
                                public void run() {
                                    // pause briefly before querying
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException ignored) {
                                    }
                                    syncWebPage(provider);
                                }
                            };
                            break;
                        }
                        // Any code outside 1 to 7 runs the full file sync as its own typed task.
                        // Code 0 uses the same map key as the final pass below.
                        default: {
                            runner = new Runnable() {
                                @Override
                                public void run() {
                                    syncAllFiles();
                                }
                            };
                        }
                    }
                    // Each task is reset before it is given the new runner, the shared latch and
                    // the listener.
                    getOrCreateTask(type).reset();
                    getOrCreateTask(type).runAsync(runner, countDownLatch, listener);
                }
                try {
                    // Blocks this executor thread until the latch is released. If the wait is
                    // interrupted, the final pass starts at once.
                    countDownLatch.await();
                } catch (InterruptedException ignored) {
                }
                // after all typed syncs finish, sync all files
                getOrCreateTask(0).reset();
                // The final pass gets no latch and no listener, and nothing waits for it.
                getOrCreateTask(0).runAsync(new Runnable() {
                    @Override
                    public void run() {
                        syncAllFiles();
                    }
                }, null, null);
            }
        });
    }

    /**
     * Synchronizes all files on external storage with the media handler.
     */
    public static void syncAllFiles() {
        // Measures the whole pass and reports it under the "syncAllFiles:" label at the end.
        StopWatch watch = StopWatch.start();

        // Repeated here because this method is public and may be called without going through
        // syncTypes.
        GlobalConfig.setEnabled(hasExternalStorageEntry());

        final ContentResolverHolder provider = ContentResolverHolder.getInstance();
        // Disabled means the storage root could not be read back from the media store, so the tree
        // is walked on disk.
        if (!GlobalConfig.isEnabled()) {
            final SyncHandler handler = createHandler(provider, null);

            // walk the external storage tree on the file system
            File root = Environment.getExternalStorageDirectory();
            // Used as a FIFO queue: new directories are appended and remove(0) takes the oldest
            // one, so the tree is visited breadth first from the root.
            List<File> tree = new LinkedList<File>();
            tree.add(root);
            // Each entry is matched as a case-insensitive substring of the absolute path. For
            // example, "Android/Data" excludes "/storage/emulated/0/android/data/x". A matching
            // directory is never queued, so its whole subtree is skipped.
            List<String> filters = GlobalConfig.getConfig().excludedPaths;
            while (true) {
                if (tree.isEmpty()) {
                    break;
                }
                File dir = tree.remove(0);
                File[] files = dir.listFiles();
                // listFiles returns null for an unreadable directory or one that fails with an I/O
                // error. Only that directory is skipped; the others still queued are visited.
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    String name = file.getName();
                    if (name.equals(".") || name.equals("..")) {
                        continue;
                    }
                    // skip files matching an excluded path
                    boolean filter = false;
                    if (filters != null) {
                        for (String keyword : filters) {
                            String filterPath = file.getAbsolutePath();
                            filterPath = filterPath.toLowerCase();
                            keyword = keyword.toLowerCase();
                            if (filterPath.contains(keyword)) {
                                filter = true;
                                new StringBuilder("filter path:").append(file.getAbsolutePath());
                                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                                break;
                            }
                        }
                    }
                    if (filter) {
                        continue;
                    }
                    // A directory is both queued for listing and dispatched as a path itself.
                    if (file.isDirectory()) {
                        tree.add(file);
                    }
                    // No listener list is passed, so only the handler built above sees each path.
                    dispatchPath(file.getAbsolutePath(), null, handler);
                }
            }
            // The handler is flushed once, after the whole tree has been walked.
            closeHandlers(null, handler);
        } else {
            // Here the media store is queried instead: rows pass through DisplayNameFilter and go
            // to the handler alone. runQuery flushes that handler itself.
            final SyncHandler handler = createHandler(provider, null);
            DisplayNameFilter filter = new DisplayNameFilter();
            String[] projection = FileSourceFactory.getProjection();
            CursorSource query = FileSourceFactory.create(projection, filter);
            // now query external data
            runQuery(query, null, handler);
        }

        watch.stop("syncAllFiles:");
    }

    /**
     * Inserts the external storage root into the media store and checks whether it can be queried back.
     *
     * @return true if the external storage root is found in the media store
     */
    private static boolean hasExternalStorageEntry() {
        // Inserts a row for the storage root, then queries for a row whose DATA equals that path
        // and returns true when at least one is found. A failed insert is logged and the query
        // still runs, so a row that already exists still counts. A null cursor or a query
        // exception returns false.
        Context context = GlobalConfig.getContext();
        File root = Environment.getExternalStorageDirectory();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, root.getAbsolutePath());
        Uri externalUri = MediaStore.Files.getContentUri("external");
        try {
            context.getContentResolver().insert(externalUri, values);
        } catch (Exception ex) {
            ex.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        }
        Cursor cursor;
        boolean exist = false;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID},
                    MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{root.getAbsolutePath()},
                    null);
            if (cursor == null) {
                return exist;
            }
        } catch (Exception ex) {
            ex.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            return exist;
        }
        exist = cursor.getCount() > 0;
        cursor.close();
        return exist;
    }

    /**
     * Runs two passes with the same listener list: the files table filtered by AudioFilter, then
     * the audio media table. runQuery flushes the listeners after each pass, so they are flushed
     * twice.
     */
    protected static void syncAudio(ContentProvider provider) {
        StopWatch watch = StopWatch.start();
        List<SyncHandler> listeners = new ArrayList<SyncHandler>();
        listeners.add(MediaFileSync.forImages(provider, null));
        // The projection is the audio schema's non-virtual column names, and the same names are
        // used for both passes.
        CursorSource source = FileSourceFactory.create(new AudioTableSchema().getNonVirtualColumnNames(), new AudioFilter());
        runQuery(source, listeners, null);
        // also query the audio media table
        source = new FileSource(
                MediaStore.Audio.Media.getContentUri("external"),
                new AudioTableSchema().getNonVirtualColumnNames(),
                new AudioFilter(),
                new DefaultMediaKind()
        );
        runQuery(source, listeners, null);
        watch.stop("syncAudio:");
    }

    /**
     * A single pass over the files table, filtered by VideoFilter and projected to the video
     * schema's non-virtual columns.
     */
    protected static void syncVideo(ContentProvider provider) {
        StopWatch watch = StopWatch.start();
        List<SyncHandler> listeners = new ArrayList<SyncHandler>();
        listeners.add(MediaFileSync.forVideos(provider, null));
        CursorSource source = FileSourceFactory.create(new VideoTableSchema().getNonVirtualColumnNames(), new VideoFilter());
        runQuery(source, listeners, null);
        watch.stop("syncVideo:");
    }

    /**
     * A single pass with EmptyFilter, projected to the image schema's non-virtual columns.
     */
    protected static void syncImage(ContentProvider provider) {
        StopWatch watch = StopWatch.start();
        List<SyncHandler> listeners = new ArrayList<SyncHandler>();
        listeners.add(MediaFileSync.forAudio(provider, null));
        CursorSource source = FileSourceFactory.create(new ImageTableSchema().getNonVirtualColumnNames(), new EmptyFilter());
        runQuery(source, listeners, null);
        watch.stop("syncImage:");
    }

    /**
     * Installed apps are read through AppSystemSource first. The listeners are flushed, event 4 is
     * sent, and then external files matching PrimaryPathFilter go through the same listener list,
     * which is flushed again.
     */
    protected static void syncApp(ContentProvider provider) {
        StopWatch watch = StopWatch.start();
        List<SyncHandler> listeners = new ArrayList<SyncHandler>();
        listeners.add(MediaFileSync.forApks(provider, null));
        // sync app before scan dir root
        CursorSource source = new AppSystemSource();
        runQuery(source, listeners, null);
        // notify listeners of media type 4
        EventDispatcher.getInstance().dispatchEvent(4);
        // now query external data
        PrimaryPathFilter filter = new PrimaryPathFilter();
        String[] projection = FileSourceFactory.getProjection();
        source = FileSourceFactory.create(projection, filter);
        runQuery(source, listeners, null);
        watch.stop("syncApp:");
    }

    /**
     * A single pass over the factory's default projection, filtered by DocumentFilter.
     */
    protected static void syncDocument(ContentProvider provider) {
        StopWatch watch = StopWatch.start();
        List<SyncHandler> listeners = new ArrayList<SyncHandler>();
        listeners.add(MediaFileSync.forDownloads(provider, null));
        DocumentFilter documentFilter = new DocumentFilter();
        String[] projection = FileSourceFactory.getProjection();
        CursorSource source = FileSourceFactory.create(projection, documentFilter);
        runQuery(source, listeners, null);
        watch.stop("syncDocument:");
    }

    /**
     * A single pass over the factory's default projection, filtered by TertiaryPathFilter.
     */
    protected static void syncWebPage(ContentProvider provider) {
        StopWatch watch = StopWatch.start();
        List<SyncHandler> listeners = new ArrayList<SyncHandler>();
        listeners.add(MediaFileSync.forDocuments(provider, null));
        TertiaryPathFilter tertiaryPathFilter = new TertiaryPathFilter();
        String[] projection = FileSourceFactory.getProjection();
        CursorSource source = FileSourceFactory.create(projection, tertiaryPathFilter);
        runQuery(source, listeners, null);
        watch.stop("syncWebPage:");
    }

    /**
     * A single pass over the factory's default projection, filtered by SecondaryPathFilter.
     */
    protected static void syncArchive(ContentProvider provider) {
        StopWatch watch = StopWatch.start();
        List<SyncHandler> listeners = new ArrayList<SyncHandler>();
        listeners.add(MediaFileSync.forFiles(provider, null));
        SecondaryPathFilter secondaryPathFilter = new SecondaryPathFilter();
        String[] projection = FileSourceFactory.getProjection();
        CursorSource source = FileSourceFactory.create(projection, secondaryPathFilter);
        runQuery(source, listeners, null);
        watch.stop("syncArchive:");
    }

    /**
     * Runs the query, dispatches every row to the listeners and the handler, then flushes them.
     */
    private static void runQuery(final CursorSource source, final List<SyncHandler> listeners, final SyncHandler handler) {
        Cursor cursor = null;
        try {
            cursor = source.query2();
            // moveToFirst already positions the cursor on row one, so a do-while is used to
            // process that row before moveToNext is called.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    dispatchCursor(cursor, listeners, handler);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            closeHandlers(listeners, handler);
        } catch (Exception ex) {
            ex.getMessage();
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        }
    }

    /**
     * Listeners are flushed in list order and the handler last. Either argument may be null.
     */
    private static void closeHandlers(List<SyncHandler> listeners, SyncHandler handler) {
        if (listeners != null) {
            for (SyncHandler listener : listeners) {
                listener.flush();
            }
        }
        if (handler != null) {
            handler.flush();
        }
    }

    /**
     * Returns true for any non-null path, whether or not a listener accepted it. Listeners are
     * tried in order until one returns true, while the handler always sees the path.
     */
    private static boolean dispatchPath(String path, List<SyncHandler> listeners, SyncHandler handler) {
        boolean ret = false;
        if (path != null) {
            ret = true;
            if (listeners != null) {
                for (SyncHandler listener : listeners) {
                    if (listener.onPath(path)) {
                        // if handle it, break
                        break;
                    }
                }
            }
            if (handler != null) {
                handler.onPath(path);
            }
        }
        return ret;
    }

    /**
     * A cursor without a DATA column, where the index is -1, returns false with no dispatch. A
     * null path returns true without any dispatch. Any Throwable from a listener or the handler is
     * caught and returns false, so one bad row does not end the runQuery loop.
     */
    private static boolean dispatchCursor(Cursor cursor, List<SyncHandler> listeners, SyncHandler handler) {
        int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        if (columnIndex >= 0) {
            try {
                String path = cursor.getString(columnIndex);
                if (path != null) {
                    if (listeners != null) {
                        for (SyncHandler listener : listeners) {
                            if (listener.onRow(cursor, path)) {
                                // if handle it, break
                                break;
                            }
                        }
                    }
                    if (handler != null) {
                        handler.onRow(cursor, path);
                    }
                }
                return true;
            } catch (Throwable ex) {
                ex.getMessage();
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
        }
        return false;
    }

    /**
     * When the storage root can be read back from the media store, a MediaNameUpdater is returned;
     * otherwise a handler covering all media kinds from MediaFileSync.forAll.
     */
    private static SyncHandler createHandler(ContentProvider provider, MediaEventListener listener) {
        if (GlobalConfig.isEnabled()) {
            return new MediaNameUpdater(listener);
        } else {
            return MediaFileSync.forAll(provider, listener);
        }
    }

    /**
     * Dispatches a single path to all media handlers.
     *
     * @param provider the content provider used by the handlers
     * @param path     the path to dispatch
     */
    public static void syncPath(ContentProvider provider, String path) {
        // Seven typed handlers are tried in this fixed order, and the first that accepts the path
        // stops the chain. The general handler sees the path regardless. All of them are flushed
        // right away, even for a null path, which dispatches nothing.
        List<SyncHandler> listeners = new ArrayList<SyncHandler>();
        listeners.add(MediaFileSync.forImages(provider, listener));
        listeners.add(MediaFileSync.forVideos(provider, listener));
        listeners.add(MediaFileSync.forAudio(provider, listener));
        listeners.add(MediaFileSync.forApks(provider, listener));
        listeners.add(MediaFileSync.forDownloads(provider, listener));
        listeners.add(MediaFileSync.forFiles(provider, listener));
        listeners.add(MediaFileSync.forDocuments(provider, listener));
        SyncHandler handler = createHandler(provider, listener);
        dispatchPath(path, listeners, handler);
        closeHandlers(listeners, handler);
    }

    /**
     * Change and path events go through EventDispatcher's dispatch methods, while removed and
     * updated events are sent to each entry of its listeners collection directly.
     */
    final static class SyncListener implements MediaEventListener {

        @Override
        public void onMediaChanged(int type) {
            EventDispatcher.getInstance().dispatchEvent(type);
        }

        @Override
        public void onPathChanged(int type, String s) {
            EventDispatcher.getInstance().dispatchEventMessage(type, s);
        }

        @Override
        public void onMediaRemoved(int type) {
            // Iterates the dispatcher's listeners field itself and calls each listener in turn
            // with the same type.
            for (MediaEventListener listener : EventDispatcher.getInstance().listeners) {
                listener.onMediaRemoved(type);
            }
        }

        @Override
        public void onMediaUpdated(int type) {
            for (MediaEventListener listener : EventDispatcher.getInstance().listeners) {
                listener.onMediaUpdated(type);
            }
        }
    }

}
