/*
 * Turns video files from the external storage's status media folder into a persisted, ordered list
 * of StatusItem objects. The scan copies matching files into a private cache folder, deletes
 * cached copies seven or more days old, and builds one item per remaining file with thumbnail,
 * saved flag and display size. refresh merges that scan with the stored list to keep pinned flags,
 * puts pinned items first and saves the result through the inherited store. markAsRead clears one
 * item's pinned flag and saves again, and saveToGallery copies a cached file into the Movies
 * folder. All of this runs on worker threads and shares statuses, value and the FileLocker guard.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.data;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ai.vshare.home.sharecenter.status.vmate.status.util.VideoThumbs;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.ItemList;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.lock.FileLocker;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareDownloader;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 将 whatsapp 里面的 status 文件映射成 ItemList
 */
public final class WhatsAppStatusLoader extends AbstractStoreCache<ItemList> {

    /**
     * Replaced by refresh and fetchCachedStatuses, while markAsRead changes its items' pinned
     * flags. It is cast to ArrayList whenever it is wrapped in an ItemList, so it must always hold
     * an ArrayList.
     */
    public List<StatusItem> statuses;

    /**
     * Movies folder path with a trailing separator, or null when the storage root is empty;
     * saveToGallery and hasBeenSaved treat it as unavailable when empty.
     */
    String saveDir;

    /**
     * Every user calls tryLock and skips its file or store work, returns null or fails when the
     * guard is busy; none of them wait.
     */
    FileLocker guard;

    /**
     * mkdir creates only the last path level, and saveDir stays null when no storage root is
     * reported.
     */
    private WhatsAppStatusLoader() {
        statuses = new ArrayList<>();
        String storageRoot = getStorageRoot();
        if (!TextUtils.isEmpty(storageRoot)) {
            String saveDir = storageRoot + File.separator + Environment.DIRECTORY_MOVIES;
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            this.saveDir = saveDir + File.separator;
        }
        guard = new FileLocker();
    }

    /**
     * Returns an empty string rather than null when no external storage directory is reported;
     * callers test it with TextUtils.isEmpty.
     */
    private static String getStorageRoot() {
        File path = Environment.getExternalStorageDirectory();
        if (path == null) {
            return "";
        }
        return path.getAbsolutePath();
    }

    public final void refresh(final ResultCallback callback) {
        ThreadPools.postToWork(new Runnable() {
            @Override
            public void run() {
                // Reading the stored list first lets each scanned item inherit its stored pinned
                // flag.
                List<StatusItem> cachedItems = fetchCachedStatuses();
                List<StatusItem> scannedItems = scanWhatsAppStatuses();
                new StringBuilder("\u4ecewhatsapp\u83b7\u53d6\u5230\u7684\u6570\u636e\u6761\u6570 ").append(
                        scannedItems == null ? 0 : scannedItems.size());
                List<StatusItem> newStatuses = new ArrayList<>();
                if (scannedItems != null && scannedItems.size() > 0) {
                    for (StatusItem item : scannedItems) {
                        // With no stored list nothing is matched, so every scanned item keeps the
                        // pinned true set by the scan.
                        if (cachedItems == null) {
                            break;
                        }
                        if (item == null) {
                            continue;
                        }
                        for (int i = 0; i < cachedItems.size(); i++) {
                            StatusItem cachedItem = cachedItems.get(i);
                            if (cachedItem == null) {
                                continue;
                            }
                            // Matches by URL, which is the cached file name. Each stored entry is
                            // nulled after its first match so a duplicate URL cannot reuse it.
                            // Example: stored [a(pinned false), b(pinned true)] and scanned [a, c]
                            // give a false and c true.
                            if (item.getUrl() != null && item.getUrl().equals(cachedItem.getUrl())) {
                                item.pinned = cachedItem.pinned;
                                cachedItems.set(i, null);
                                break;
                            }
                        }
                    }
                    // Stable partition: pinned items first, then the others, each group in scan
                    // order; the example above gives [c, a].
                    List<StatusItem> unreads = new ArrayList<>();
                    List<StatusItem> reads = new ArrayList<>();
                    for (StatusItem item : scannedItems) {
                        if (item.pinned) {
                            unreads.add(item);
                        } else {
                            reads.add(item);
                        }
                    }
                    unreads.addAll(reads);
                    newStatuses = unreads;
                }
                // A null or empty scan makes statuses an empty list, and that empty list replaces
                // the stored one when the guard is free.
                statuses = newStatuses;
                // Assigning value directly makes getValue return this list instead of reading the
                // store.
                value = new ItemList((ArrayList<StatusItem>) statuses);
                // When the guard is busy, the new list stays in memory only and is not saved.
                if (guard.tryLock()) {
                    try {
                        byte[] bytes = getValue().serialize();
                        if (bytes != null) {
                            getStore().save(getCategory(), getKey(), bytes);
                        }
                    } finally {
                        guard.unlock();
                    }
                }
                // callback is dereferenced without a check, so it must be non-null; true means at
                // least one item.
                boolean succ = statuses != null && statuses.size() > 0;
                if (succ) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Returns {width, height, rotation}. Each entry stays 0 when the file is missing, the key is
     * absent or any step throws.
     */
    private static int[] readVideoSize(String path) {
        int[] result = new int[3];
        if (!FileUtils.fileExists(path)) {
            return result;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);

            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Rotation is read only on API 17 and above. It is parsed before width and height, so
            // a failure there leaves all three at 0.
            if (Build.VERSION.SDK_INT >= 17) {
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (!TextUtils.isEmpty(rotation)) {
                    result[2] = Integer.valueOf(rotation);
                }
            }

            if (!TextUtils.isEmpty(width)) {
                result[0] = Integer.valueOf(width);
            }

            if (!TextUtils.isEmpty(height)) {
                result[1] = Integer.valueOf(height);
            }
        } catch (Exception ignore) {
        } finally {
            // release() declares IOException on newer SDKs.
            try {
                retriever.release();
            } catch (IOException ignore) {
            }
        }

        return result;
    }

    public final void markAsRead(final StatusItem item) {
        ThreadPools.postToWork(new Runnable() {
            @Override
            public void run() {
                for (StatusItem i : statuses) {
                    if (i == null || TextUtils.isEmpty(i.getUrl())) {
                        continue;
                    }

                    if (i.getUrl().equals(item.getUrl())) {
                        i.pinned = false;
                        new StringBuilder().append(item.getUrl()).append(" \u88ab\u8bbe\u7f6e\u5df2\u8bfb");
                        break;
                    }
                }

                // Rewraps and saves statuses even when no URL matched.
                value = new ItemList((ArrayList<StatusItem>) statuses);
                if (guard.tryLock()) {
                    try {
                        byte[] bytes = getValue().serialize();
                        if (bytes != null) {
                            getStore().save(getCategory(), getKey(), bytes);
                        }
                    } finally {
                        guard.unlock();
                    }
                }
            }
        });
    }

    /**
     * When the guard is free, a fresh ItemList is loaded and cached even if load reports false.
     * When the guard is busy, the current value is used, or one is loaded lazily through getValue.
     */
    final List<StatusItem> fetchCachedStatuses() {
        if (guard.tryLock()) {
            try {
                ItemList t = new ItemList();
                getStore().load(getCategory(), getKey(), t);
                value = t;
            } finally {
                guard.unlock();
            }
        }

        statuses = getValue().items;
        return statuses;
    }

    @Override
    protected final ItemList createValue() {
        return new ItemList();
    }

    /**
     * Category and key together name the single stored record that refresh, markAsRead and
     * fetchCachedStatuses share.
     */
    @Override
    protected final String getCategory() {
        return "vmate";
    }

    @Override
    protected final String getKey() {
        return "ugc_status";
    }

    public final void saveToGallery(final StatusItem item,
            final ShareDownloader.DownloadListener listener) {
        // listener must be non-null. It is called on the caller's thread for these early failures
        // and on a worker thread otherwise.
        if (item == null || TextUtils.isEmpty(saveDir)) {
            listener.onFailed();
            return;
        }
        ThreadPools.postToWork(new Runnable() {
            @Override
            public final void run() {
                // The scan sets summary to the cached file's absolute path and url to its file
                // name.
                String path = item.getSummary();
                String url = item.getUrl();
                boolean result = true;
                String dstFile = null;
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
                    result = false;
                } else {
                    // The name is derived from the URL hash so hasBeenSaved can recompute it; a
                    // hash of -42 gives vmlite_42.mp4. A file that already exists counts as saved
                    // without copying.
                    dstFile = "vmlite_" + Math.abs(url.hashCode()) + ".mp4";
                    dstFile = saveDir + dstFile;
                    File file = new File(dstFile);
                    if (!file.exists()) {
                        // A busy guard fails the save at once rather than waiting.
                        if (!guard.tryLock()) {
                            listener.onFailed();
                            return;
                        }

                        try {
                            FileUtils.copyFile(new File(path), file);
                        } catch (IOException e) {
                            result = false;
                        } finally {
                            guard.unlock();
                        }

                        // Only a completed copy is announced to the media scanner. Broadcast
                        // errors are ignored and leave the result true.
                        if (result) {
                            try {
                                Intent localIntent = new Intent(
                                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                Uri uri = Uri.fromFile(file);
                                // 通知媒体库扫描新保存的文件
                                localIntent.setData(uri);
                                AppContext.appContext.sendBroadcast(localIntent);
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                if (result) {
                    listener.onSaved(dstFile);
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    final List<StatusItem> scanWhatsAppStatuses() {
        String storageRoot = getStorageRoot();

        if (TextUtils.isEmpty(storageRoot)) {
            return null;
        }
        File cache = new File(storageRoot, "/VMate/whatsapp/.wavideocache");
        if (!cache.exists()) {
            cache.mkdirs();
        }

        File wavideo = new File(storageRoot, "WhatsApp/Media/.Statuses");
        // Returns null rather than an empty list when storage is missing or the guard is busy;
        // refresh treats both like an empty scan.
        if (!guard.tryLock()) {
            return null;
        }
        List<StatusItem> results = new ArrayList<>();
        try {
            // Only names that FileUtils classifies as category 2 are copied. A file already in the
            // cache under the same name is not copied again, and copy errors are skipped.
            File[] statuses = wavideo.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // 按文件类型过滤状态文件
                    return FileUtils.getCategoryType(pathname.getName()) == 2;
                }
            });
            if (statuses != null) {
                for (File status : statuses) {
                    File cacheFile = new File(cache, status.getName());
                    if (!cacheFile.exists()) {
                        try {
                            FileUtils.copyFile(status, cacheFile);
                        } catch (IOException e) {
                        }
                    }
                }
            }

            statuses = cache.listFiles();
            if (statuses != null) {
                for (File status : statuses) {
                    // 超过七天的被抛弃掉
                    long day = 24 * 60 * 60 * 1000;
                    // Age counts whole days since the cached copy was last modified. A copy 6.9
                    // days old gives 6 and is kept; one 7.0 days old gives 7 and is deleted.
                    if ((System.currentTimeMillis() - status.lastModified()) / day >= 7) {
                        FileUtils.deleteDirectory(status);
                    }
                }
            }

            // Lists the cache again so deleted entries are excluded. Every remaining entry becomes
            // an item, not only category 2 names.
            statuses = cache.listFiles();
            if (statuses == null) {
                return results;
            }
            for (File status : statuses) {
                StatusItem item = new StatusItem();
                item.setTitle("wastatus");
                item.setSummary(status.getAbsolutePath());
                // The file name is the URL that refresh, markAsRead and hasBeenSaved match on.
                item.setUrl(status.getName());
                File externalCacheDir = AppContext.appContext.getExternalCacheDir();
                String cacheRoot;
                if (externalCacheDir == null) {
                    cacheRoot = "";
                } else {
                    cacheRoot = externalCacheDir.getAbsolutePath();
                }
                String thumbUri;
                if (TextUtils.isEmpty(cacheRoot)) {
                    thumbUri = "";
                } else {
                    File thumbDir = new File(cacheRoot, "wacache");
                    if (!thumbDir.exists()) {
                        thumbDir.mkdirs();
                    }
                    // The thumbnail is named by the file name's hash under the external cache's
                    // wacache folder and is created only when absent. With no external cache dir,
                    // the thumbnail URI is empty.
                    String thumbName = String.valueOf(status.getName().hashCode());
                    String thumbPath = thumbDir.getAbsolutePath() + File.separator + thumbName;
                    if (!FileUtils.fileExists(thumbPath)) {
                        VideoThumbs.createThumbnail(status.getAbsolutePath(), thumbPath);
                    }
                    thumbUri = Uri.fromFile(new File(thumbPath)).toString();
                }
                // author carries the thumbnail URI, and cover carries the last-modified time as
                // text.
                item.setAuthor(thumbUri);
                item.setCover(String.valueOf(status.lastModified()));
                // visible is true when the gallery copy made by saveToGallery already exists.
                item.visible = hasBeenSaved(item.getUrl());

                int[] size = readVideoSize(status.getAbsolutePath());
                // position and duration hold display width and height, swapped unless rotation is
                // 0 or 180. For example, 1280x720 with rotation 90 gives position 720 and duration
                // 1280.
                if (size[2] == 0 || size[2] == 180) {
                    item.position = size[0];
                    item.duration = size[1];
                } else {
                    item.position = size[1];
                    item.duration = size[0];
                }
                // Every scanned item starts pinned; refresh then copies the stored flag over it
                // for known URLs.
                item.pinned = true;
                results.add(item);
            }
        } finally {
            guard.unlock();
        }
        return results;
    }

    /**
     * Recomputes the file name that saveToGallery writes, so the two must change together.
     */
    private boolean hasBeenSaved(String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(saveDir)) {
            return false;
        }
        return FileUtils.fileExists(saveDir + "vmlite_" + Math.abs(name.hashCode()) + ".mp4");
    }

    /**
     * The loader, and with it the Movies folder, is created when getInstance is first called.
     */
    public static final class LoaderHolder {
        private static final WhatsAppStatusLoader instance = new WhatsAppStatusLoader();

        public static WhatsAppStatusLoader getInstance() {
            return instance;
        }
    }
}
