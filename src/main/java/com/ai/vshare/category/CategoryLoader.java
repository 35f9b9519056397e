/*
 * Builds the list of file categories shown to the user and keeps their file counts current. The
 * first load creates eight items from three parallel tables and restores the counts cached in
 * settings. Each load then registers a LoadTask with the file scanner, starts the scans and two
 * background counts, and returns the shared list at once. Each count update is written into that
 * list, reported to the listener on the main thread and saved back to settings. A pool thread
 * waits until every scanned and async category has finished, then unregisters the task and sends
 * one last report.
 */
package com.ai.vshare.category;

import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.ai.vshare.util.FileManagerUtil;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.media.MediaEventListener;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryLoader {
    ArrayList<CategoryItem> items = new ArrayList();

    /**
     * The three tables are read by index together: entry i of each gives the icon, name and type
     * of one category, so they must stay the same length as iconResIds, which bounds the loop.
     */
    private final int[] iconResIds = new int[]{R.drawable.skin_default_icon_others, R.drawable.skin_default_icon_music, R.drawable.skin_default_icon_video, R.drawable.skin_default_icon_image, R.drawable.skin_default_icon_apk, R.drawable.skin_default_icon_archive, R.drawable.skin_default_icon_files, R.drawable.skin_default_icon_webpage};
    private final int[] nameResIds = new int[]{R.string.swof_tab_name_downloaded, R.string.swof_tab_name_music, R.string.swof_tab_name_video, R.string.swof_tab_name_phontos, R.string.swof_tab_name_app, R.string.category_archive, R.string.category_docs, R.string.swof_webpage};
    private final int[] typeIds = new int[]{10, 2, 3, 4, 5, 6, 7, 9};

    /**
     * Types counted by startAsyncLoads on pool threads instead of by the scanner; each adds one to
     * the task latch.
     */
    final int[] asyncTypes = {9, 10};

    public final ArrayList<CategoryItem> load(OnLoadListener listener) {
        // The item list is built only on the first call; later loads reuse the same items and keep
        // their current counts.
        if (items.size() == 0) {
            for (int i = 0; i < iconResIds.length; i++) {
                CategoryItem item = new CategoryItem();
                item.type = typeIds[i];
                item.name = AppContext.appContext.getResources().getString(nameResIds[i]);
                item.iconResId = iconResIds[i];
                // Only the downloaded category, type 10, carries the new-file flag read from
                // settings.
                if (nameResIds[i] == R.string.swof_tab_name_downloaded) {
                    item.hasNew = SettingsPrefs.getBoolean("key_has_download_new_file");
                }
                items.add(item);
            }
            // Cached counts are a JSON object keyed by category display name, the same shape
            // notifyListener writes.
            String fileCountsJson = SettingsPrefs.getString("fileCounts");
            if (StringUtils.isNotBlank(fileCountsJson)) {
                try {
                    JSONObject fileCountsJson_ = new JSONObject(fileCountsJson);
                    for (CategoryItem fileCount : items) {
                        // optInt gives 0 when a name is missing from the cache, so such a category
                        // starts at zero.
                        fileCount.count = fileCountsJson_.optInt(fileCount.name);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        final LoadTask task = new LoadTask();
        // The task is registered before any scan starts, so events raised by those scans reach it.
        FileScanner.getInstance().addListener(task);
        task.listener = listener;
        // 0 is PackageManager.PERMISSION_GRANTED; scans and async counts start only when external
        // storage can be read.
        if (ActivityCompat.checkSelfPermission(AppContext.appContext, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            if (ActivityCompat.checkSelfPermission(AppContext.appContext, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                FileScanner.start();
                // The transfer save path is scanned as well whenever one is set.
                if (!TextUtils.isEmpty(TransferManager.getInstance().getSavePath())) {
                    FileScanner.getInstance().scanPaths(Collections.singletonList(TransferManager.getInstance().getSavePath()));
                }
            }
            FileScanner.scan(FileManagerUtil.categoryTypes);
            task.startAsyncLoads();
        }
        // Waiting on a pool thread lets load return the list at once; once the latch opens, the
        // task is unregistered, a final report is sent, and the task drops its listener.
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    task.latch.await();
                } catch (InterruptedException ignored) {
                }
                FileScanner.getInstance().removeListener(task);
                notifyListener(task.listener);
                task.listener = null;
            }
        });
        // The returned list is the same instance that later updates change in place, so callers
        // see the counts change.
        return items;
    }

    /**
     * Rereads the new-file flag of the downloaded category from settings before returning the
     * shared list.
     */
    public final List<CategoryItem> getItems() {
        for (CategoryItem item : items) {
            if (item.type == 10) {
                item.hasNew = SettingsPrefs.getBoolean("key_has_download_new_file");
            }
        }
        return items;
    }

    // Reports the current counts on the main thread and stores them as JSON keyed by category name.
    private void notifyListener(final OnLoadListener listener) {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public final void run() {
                // With no listener the counts are still saved.
                if (listener != null) {
                    listener.onLoaded(items);
                }
                try {
                    JSONObject fileCounts = new JSONObject();
                    for (CategoryItem fi : items) {
                        fileCounts.put(fi.name, fi.count);
                    }
                    SettingsPrefs.putString("swof_setting", "fileCounts", fileCounts.toString());
                } catch (JSONException ignored) {
                }
            }
        });
    }

    public interface OnLoadListener {
        void onLoaded(ArrayList<CategoryItem> items);
    }

    /**
     * Receives scanner events for one load call and counts down its latch as each scanned or async
     * category finishes.
     */
    final class LoadTask implements MediaEventListener {
        // Released once every scanned category and every async load has finished.
        CountDownLatch latch = null;
        OnLoadListener listener = null;
        // The scanned types that have reported; a type synced again counts once.
        final Set<Integer> ended = Collections.synchronizedSet(new HashSet<Integer>());

        LoadTask() {
            // The latch needs one count per scanned type plus one per async type; with six scanned
            // types it would start at 8.
            this.latch = new CountDownLatch(FileManagerUtil.categoryTypes.length + asyncTypes.length);
        }

        @Override
        public final void onPathChanged(int mediaType, String path) {
        }

        @Override
        public final void onMediaChanged(int mediaType) {
            // Scanner types 1 to 6 map to category types 2 to 7, for example mediaType 1 updates
            // the item whose type is 2; any other type leaves category at -1, which matches no
            // item, so only a report is sent.
            int category = -1;
            int countValue = 0;
            switch (mediaType) {
                case 1:
                    countValue = FileManagerUtil.countWechatFiles();
                    category = 2;
                    break;
                case 2:
                    countValue = FileManagerUtil.countLargeFiles();
                    category = 3;
                    break;
                case 3:
                    countValue = FileManagerUtil.countSmallFiles();
                    category = 4;
                    break;
                case 4:
                    countValue = FileManagerUtil.countAudio();
                    category = 5;
                    break;
                case 5:
                    countValue = FileManagerUtil.countVideos();
                    category = 6;
                    break;
                case 6:
                    countValue = FileManagerUtil.countDocuments();
                    category = 7;
                    break;
            }
            final int type = category;
            final int value = countValue;
            // The count is written on the main thread into the first item with the matching type,
            // and then all items are reported.
            ThreadPools.postToMain(new Runnable() {
                @Override
                public final void run() {
                    for (CategoryItem item : items) {
                        if (item.type == type) {
                            item.count = value;
                            break;
                        }
                    }
                    notifyListener(listener);
                }
            });
        }

        @Override
        public final void onMediaRemoved(int mediaType) {
            // Only removal events count the latch down, once per type and after posting the type's
            // count, so the final update comes after it; change events update counts without
            // releasing it.
            onMediaChanged(mediaType);
            if (ended.add(mediaType)) {
                latch.countDown();
            }
        }

        @Override
        public final void onMediaUpdated(int mediaType) {
        }

        /**
         * Starts one pool task per async type; each writes its count, reports, and then counts the
         * latch down once.
         */
        final void startAsyncLoads() {
            int[] iArr = asyncTypes;
            int length = iArr.length;
            int i = 0;
            while (i < length) {
                // asyncTypes may hold only 9 and 10, because any other value starts no task and
                // its share of the latch is never counted down.
                switch (iArr[i]) {
                    case 9:
                        ThreadPools.execute(new Runnable() {
                            @Override
                            public final void run() {
                                for (CategoryItem item : items) {
                                    if (item.type == 9) {
                                        item.count = FileManagerUtil.countDownloads();
                                        break;
                                    }
                                }
                                notifyListener(listener);
                                // Counting down after reporting keeps the waiter's final report
                                // behind this update.
                                LoadTask.this.latch.countDown();
                            }
                        });
                        break;
                    case 10:
                        ThreadPools.execute(new Runnable() {
                            @Override
                            public final void run() {
                                for (CategoryItem item : items) {
                                    if (item.type == 10) {
                                        item.count = FileManagerUtil.countDownloadedFiles();
                                        break;
                                    }
                                }
                                notifyListener(listener);
                                LoadTask.this.latch.countDown();
                            }
                        });
                        break;
                }
                i++;
            }
        }
    }
}
