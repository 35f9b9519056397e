/*
 * Finds files with identical content on external storage. collectFiles queries five categories
 * through FileScanner and gets each file's md5, either from the JunkMd5Dao cache or by hashing the
 * file and storing the result. It then groups entries by md5, recording one size per md5.
 * DuplicateScanService orders those sizes, and buildItems turns every group with two or more
 * members into beans separated by stub beans. The shared instance's scanning flag is set and
 * cleared by the service around a scan.
 */
package com.dorrorex.junkclean.worker;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorrorex.ShareConfig;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.junkclean.config.JunkPaths;
import com.dorrorex.junkclean.db.JunkMd5Dao;
import com.dorrorex.junkclean.util.FileInfoFactory;
import com.dorrorex.scan.ScanConfig;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class DuplicateFinder {

    private static DuplicateFinder instance;

    /**
     * Set by DuplicateScanService while a duplicate scan runs, so that a second request returns
     * early.
     */
    AtomicBoolean scanning = new AtomicBoolean(false);

    /**
     * Lazily creates the single shared instance; its scanning flag is the only instance state.
     */
    public static DuplicateFinder getInstance() {
        if (instance == null) {
            synchronized (DuplicateFinder.class) {
                if (instance == null) {
                    instance = new DuplicateFinder();
                }
            }
        }
        return instance;
    }

    /**
     * 读取所有扫描到的文件,计算md5并分组
     */
    static void collectFiles(HashMap<String, ArrayList<FileEntry>> fileMap, HashMap<String, Long> sizeMap) {
        List<FileEntry> result = new ArrayList<>();
        // Each category is queried separately with the same folders, excludes and minimum size;
        // only the mode passed to buildScanConfig differs.
        final List<FileEntry> docs = com.dorrorex.core.scan.FileScanner.queryFiles(buildScanConfig(2));
        final List<FileEntry> aduio = com.dorrorex.core.scan.FileScanner.queryFiles(buildScanConfig(3));
        final List<FileEntry> images = com.dorrorex.core.scan.FileScanner.queryFiles(buildScanConfig(1));
        final List<FileEntry> video = com.dorrorex.core.scan.FileScanner.queryFiles(buildScanConfig(4));
        final List<FileEntry> apk = com.dorrorex.core.scan.FileScanner.queryFiles(buildScanConfig(6));
        result.addAll(docs);
        result.addAll(aduio);
        result.addAll(images);
        result.addAll(video);
        result.addAll(apk);
        for (FileEntry info : result) {
            // Entries without a path cannot be hashed and are dropped.
            if (TextUtils.isEmpty(info.path)) {
                continue;
            }
            File file = new File(info.path);
            //获取md5值 查数据库
            String md5 = null;
            SystemClock.uptimeMillis();
            // The lookup passes the absolute path, current length and last-modified time, the same
            // three values written alongside the md5 below.
            md5 = JunkMd5Dao.InstanceHolder.getInstance().queryMd5(file.getAbsolutePath(), file.length(), file.lastModified());
            if (md5 == null) {
                // On a cache miss the whole file is hashed and the row is written with
                // CONFLICT_REPLACE, so a row that conflicts on the table's constraints is replaced
                // rather than duplicated.
                md5 = CommonUtils.getFileMd5(file);
                //存储md5值
                JunkMd5Dao dao = JunkMd5Dao.InstanceHolder.getInstance();
                String absolutePath = file.getAbsolutePath();
                long length = file.length();
                long lastModified = file.lastModified();
                SQLiteDatabase writableDatabase = dao.helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("path", absolutePath);
                values.put("size", length);
                values.put("last_modify", lastModified);
                values.put("md5", md5);
                writableDatabase.insertWithOnConflict("junk_md5", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // A file whose md5 is still null is not grouped.
            if (md5 == null) {
                continue;
            }
            //将md5值分组
            ArrayList<FileEntry> entries;
            // The first entry seen for an md5 creates its list and fixes the sizeMap value from
            // that entry's recorded size; later entries with the same md5 only join the list. For
            // example, three copies of one photo give one key, three entries and one size.
            if (!fileMap.containsKey(md5)) {
                entries = new ArrayList<>();
                fileMap.put(md5, entries);
                sizeMap.put(md5, info.size);
            } else {
                entries = fileMap.get(md5);
            }
            entries.add(info);
        }
    }

    /**
     * 将总分组信息合成列表
     */
    final ArrayList<TransportBean> buildItems(HashMap<String, ArrayList<FileEntry>> fileMap,
                                              TreeSet<Map.Entry<String, Long>> treeSet) {
        ArrayList<TransportBean> result = new ArrayList<>();
        // Sorts newest dateModified first. Equal times compare as 0, and since Collections.sort is
        // stable, such entries keep the order they had in collectFiles.
        Comparator<FileEntry> comparator = new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry lhs, FileEntry rhs) {
                if (lhs.dateModified == rhs.dateModified) {
                    return 0;
                }
                return (lhs.dateModified > rhs.dateModified) ? -1 : 1;
            }
        };
        // Iterates in the tree set's order, which the service builds largest size first, so bigger
        // duplicate groups come first in the result.
        Iterator iterator = treeSet.iterator();
        while (iterator.hasNext()) {
            String md5 = (String) ((Map.Entry) iterator.next()).getKey();
            ArrayList<FileEntry> info = fileMap.get(md5);
            //if the entries in info is more than one,than there is duplicate
            if (info.size() > 1) {
                Collections.sort(info, comparator);
                if (info.size() > 0) {
                    for (int i = 0; i < info.size(); i++) {
                        // createInfo can return null for app entries; such entries, and beans
                        // without a path, are left out.
                        TransportBean bean = FileInfoFactory.createInfo(info.get(i));
                        if (bean == null || TextUtils.isEmpty(bean.filePath)) {
                            //获取createinfo为空
                            continue;
                        }
                        // Marks the first, middle and last positions. For dates 300, 100, 200 the
                        // sorted order is 300, 200, 100, giving colIndex -1, 0, 1. Positions come
                        // from the index in the sorted list, so a skipped entry still uses up its
                        // position.
                        if (i == 0) {
                            bean.colIndex = -1;
                        } else if (i == info.size() - 1) {
                            bean.colIndex = 1;
                        } else {
                            bean.colIndex = 0;
                        }
                        result.add(bean);
                    }
                    //every section of infos, the last one too, ends with a stub bean
                    TransportBean bean = new TransportBean();
                    //设置为分隔用的桩
                    bean.fileType = -1;
                    result.add(bean);
                }
            }
        }
        return result;
    }

    private static ScanConfig buildScanConfig(int type) {
        // Copies the shared URI list into a new ArrayList before adding the Android directories,
        // so the source list is not changed.
        ArrayList<String> excludes = new ArrayList<>(MediaUris.FileUris.uris);
        excludes.addAll(Arrays.asList(JunkPaths.androidDirs));
        ScanConfig.ScanConfigBuilder builder = new ScanConfig.ScanConfigBuilder();
        // Scans from the external storage root, skipping files under 50 * 1024 = 51,200 bytes and
        // including hidden ones.
        builder.folders = new String[]{ShareConfig.externalStorageRoot};
        builder.mode = type;
        builder.minSize = 50 * 1024L;
        builder.skipHidden = false;
        builder.excludes = excludes;
        return builder.build();
    }
}
