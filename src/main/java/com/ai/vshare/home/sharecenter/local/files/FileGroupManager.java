/*
 * Keeps a snapshot of large-file entries in recentFiles and builds three groupings of it: by the
 * salt key (folderGroups), by size bucket (sizeGroups) and by age bucket (dateGroups).
 * refreshRecent refills recentFiles in place and, when asked, rebuilds all three groupings. Date
 * and size building also write bucket keys and hashes back onto each entry. Every method locks the
 * instance. Because each grouping sorts recentFiles in place, the list's order depends on which
 * grouping ran last.
 */
package com.ai.vshare.home.sharecenter.local.files;

import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileManagerUtil;
import com.share.aio.R;
import com.dorrorex.bean.FileTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.bean.VideoCategoryBean;
import com.dorrorex.util.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public final class FileGroupManager {
    /**
     * dateGroups and sizeGroups stay null until refreshRecent(true) runs; folderGroups can also be
     * built lazily through getFolderGroups.
     */
    public ArrayList<VideoCategoryBean> dateGroups;
    public ArrayList<VideoCategoryBean> folderGroups;
    public ArrayList<VideoCategoryBean> sizeGroups;
    private Comparator sizeComparator;
    private Comparator timeComparator;
    public ArrayList<TransportBean> recentFiles;
    private static FileGroupManager instance = new FileGroupManager();

    private FileGroupManager() {
        // Newest first
        this.timeComparator = new Comparator() {
            public final int compare(Object obj, Object obj2) {
                TransportBean transportBean = (TransportBean) obj;
                TransportBean transportBean2 = (TransportBean) obj2;
                long timestamp = transportBean.timestamp - transportBean2.timestamp;
                // The comparator returns only the sign of the difference, because a long
                // difference cannot be returned as an int. For example, timestamps 2000 and 1000
                // give 1000, which returns -1, so the newer entry sorts first.
                if (timestamp > 0) {
                    return -1;
                }
                return timestamp < 0 ? 1 : 0;
            }
        };
        // Largest first
        this.sizeComparator = new Comparator() {
            public final int compare(Object obj, Object obj2) {
                TransportBean transportBean = (TransportBean) obj;
                TransportBean transportBean2 = (TransportBean) obj2;
                long diff = transportBean.fileSize - transportBean2.fileSize;
                // Works the same way as the time comparator, so larger files sort first.
                if (diff > 0) {
                    return -1;
                }
                return diff < 0 ? 1 : 0;
            }
        };
        this.recentFiles = null;
        this.folderGroups = null;
        this.dateGroups = null;
        this.sizeGroups = null;
    }

    public static synchronized FileGroupManager getInstance() {
        FileGroupManager fileGroupManager;
        synchronized (FileGroupManager.class) {
            fileGroupManager = instance;
        }
        return fileGroupManager;
    }

    public final synchronized ArrayList<VideoCategoryBean> getFolderGroups() {
        // The first call loads the entries without building groups; buildFolderGroups(false) then
        // builds folderGroups only if it is still null.
        if (this.recentFiles == null) {
            refreshRecent(false);
        }
        return buildFolderGroups(false);
    }

    public final ArrayList<TransportBean> refreshRecent(boolean rebuildGroups) {
        ArrayList<TransportBean> arrayList;
        synchronized (this) {
            ArrayList<TransportBean> arrayList2 = new ArrayList<>();
            // The list is created once and afterwards refilled with clear and addAll, so its
            // identity never changes.
            if (this.recentFiles == null) {
                this.recentFiles = new ArrayList<>();
            }
            try {
                Iterator it = FileManagerUtil.listLargeFileItems().iterator();
                while (it.hasNext()) {
                    FileTransportBean fileTransportBean = (FileTransportBean) it.next();
                    fileTransportBean.refresh();
                    arrayList2.add(fileTransportBean);
                }
                this.recentFiles.clear();
                this.recentFiles.addAll(arrayList2);
                // Order matters: date and size building each re-sort recentFiles, and folder
                // building runs last, so recentFiles ends up sorted by name.
                if (rebuildGroups) {
                    buildDateGroups();
                    buildSizeGroups();
                    buildFolderGroups(true);
                }
            } catch (Exception e) {
            }
            arrayList = arrayList2;
        }
        // Returns the newly built list, not recentFiles itself.
        return arrayList;
    }

    private ArrayList<VideoCategoryBean> buildFolderGroups(boolean rebuild) {
        ArrayList<VideoCategoryBean> arrayList;
        synchronized (this) {
            if (rebuild || this.folderGroups == null) {
                HashMap hashMap = new HashMap();
                // Sorting by name first means every folder group receives its children in name
                // order.
                AppUtils.sortByName(this.recentFiles);
                Iterator it = this.recentFiles.iterator();
                while (it.hasNext()) {
                    TransportBean transportBean = (TransportBean) it.next();
                    // Entries with the same salt share one group. The group's path is the parent
                    // directory of the first such entry, as seen in name order.
                    String str = transportBean.salt;
                    VideoCategoryBean videoCategoryBean = (VideoCategoryBean) hashMap.get(str);
                    if (videoCategoryBean == null) {
                        File file = new File(transportBean.filePath);
                        File parentFile = new File(file.getParent());
                        videoCategoryBean = new VideoCategoryBean(3, str, parentFile.getPath());
                        hashMap.put(str, videoCategoryBean);
                    }
                    videoCategoryBean.addChild(transportBean);
                }
                // The groups come out in HashMap iteration order, which is unspecified, not in
                // name order.
                this.folderGroups = new ArrayList<>(hashMap.values());
                arrayList = this.folderGroups;
            } else {
                arrayList = this.folderGroups;
            }
        }
        return arrayList;
    }

    // Buckets: >= 1 GB, 500 MB - 1 GB, 100 MB - 500 MB, < 100 MB
    private ArrayList<VideoCategoryBean> buildSizeGroups() {
        ArrayList<VideoCategoryBean> arrayList;
        synchronized (this) {
            this.sizeGroups = new ArrayList<>();
            VideoCategoryBean videoCategoryBean = new VideoCategoryBean(2, AppContext.appContext.getResources().getString(R.string.large_one_gb));
            VideoCategoryBean videoCategoryBean2 = new VideoCategoryBean(2, AppContext.appContext.getResources().getString(R.string.five_1000_mb));
            VideoCategoryBean videoCategoryBean3 = new VideoCategoryBean(2, AppContext.appContext.getResources().getString(R.string.one_five_mb));
            VideoCategoryBean videoCategoryBean4 = new VideoCategoryBean(2, AppContext.appContext.getResources().getString(R.string.small_100_mb));
            // Sorting by descending size first means each bucket's children come out largest
            // first.
            Collections.sort(this.recentFiles, this.sizeComparator);
            Iterator it = this.recentFiles.iterator();
            while (it.hasNext()) {
                FileTransportBean fileTransportBean = (FileTransportBean) it.next();
                // Thresholds are in bytes: 1073741824 is 1024³, 524288000 is 500 × 1048576 and
                // 104857600 is 100 × 1048576. For example, a file of 629145600 bytes (600 ×
                // 1048576) fails the first test and passes the second, so it lands in the 500 MB
                // to 1 GB bucket.
                if (fileTransportBean.fileSize >= 1073741824) {
                    videoCategoryBean.addChild(fileTransportBean);
                    fileTransportBean.photoId = videoCategoryBean.nameKey;
                } else if ((fileTransportBean.fileSize < 1073741824) & (fileTransportBean.fileSize >= 524288000)) {
                    videoCategoryBean2.addChild(fileTransportBean);
                    fileTransportBean.photoId = videoCategoryBean2.nameKey;
                } else if ((fileTransportBean.fileSize < 524288000) & (fileTransportBean.fileSize >= 104857600)) {
                    videoCategoryBean3.addChild(fileTransportBean);
                    fileTransportBean.photoId = videoCategoryBean3.nameKey;
                } else {
                    videoCategoryBean4.addChild(fileTransportBean);
                    fileTransportBean.photoId = videoCategoryBean4.nameKey;
                }
                // audioId records the entry's size-bucket membership as a hash of file type, group
                // kind 2 and the bucket key that was just stored in photoId.
                fileTransportBean.audioId = VideoCategoryBean.videoHash(fileTransportBean.fileType, 2, fileTransportBean.photoId);
            }
            // Only non-empty buckets are published, always in order from largest to smallest.
            if (videoCategoryBean.children.size() > 0) {
                this.sizeGroups.add(videoCategoryBean);
            }
            if (videoCategoryBean2.children.size() > 0) {
                this.sizeGroups.add(videoCategoryBean2);
            }
            if (videoCategoryBean3.children.size() > 0) {
                this.sizeGroups.add(videoCategoryBean3);
            }
            if (videoCategoryBean4.children.size() > 0) {
                this.sizeGroups.add(videoCategoryBean4);
            }
            arrayList = this.sizeGroups;
        }
        return arrayList;
    }

    // Buckets: within 7 days, within 15 days, older
    private ArrayList<VideoCategoryBean> buildDateGroups() {
        ArrayList<VideoCategoryBean> arrayList;
        synchronized (this) {
            this.dateGroups = new ArrayList<>();
            VideoCategoryBean videoCategoryBean = new VideoCategoryBean(1, AppContext.appContext.getResources().getString(R.string.near_7_day));
            VideoCategoryBean videoCategoryBean2 = new VideoCategoryBean(1, AppContext.appContext.getResources().getString(R.string.near_15_day));
            VideoCategoryBean videoCategoryBean3 = new VideoCategoryBean(1, AppContext.appContext.getResources().getString(R.string.near_30_day));
            Collections.sort(this.recentFiles, this.timeComparator);
            // The clock is read once, so every entry is measured against the same instant.
            long currentTimeMillis = System.currentTimeMillis();
            Iterator it = this.recentFiles.iterator();
            while (it.hasNext()) {
                FileTransportBean fileTransportBean = (FileTransportBean) it.next();
                // 604800000 ms is 7 days and 1296000000 ms is 15 days. A file 10 days old has an
                // age of 864000000, which falls in the second bucket. Any timestamp in the future
                // gives a negative age and lands in the first bucket.
                if (currentTimeMillis - fileTransportBean.timestamp <= 604800000) {
                    videoCategoryBean.addChild(fileTransportBean);
                    fileTransportBean.docId = videoCategoryBean.nameKey;
                } else if ((currentTimeMillis - fileTransportBean.timestamp > 604800000) & (currentTimeMillis - fileTransportBean.timestamp <= 1296000000)) {
                    videoCategoryBean2.addChild(fileTransportBean);
                    fileTransportBean.docId = videoCategoryBean2.nameKey;
                } else {
                    // The third bucket has no upper age limit, so it holds everything older than
                    // 15 days.
                    videoCategoryBean3.addChild(fileTransportBean);
                    fileTransportBean.docId = videoCategoryBean3.nameKey;
                }
                fileTransportBean.videoId = VideoCategoryBean.videoHash(fileTransportBean.fileType, 1, fileTransportBean.docId);
                // Refresh is called after docId and videoId are set, so it runs with the new
                // date-group values.
                fileTransportBean.refresh();
            }
            if (videoCategoryBean.children.size() > 0) {
                this.dateGroups.add(videoCategoryBean);
            }
            if (videoCategoryBean2.children.size() > 0) {
                this.dateGroups.add(videoCategoryBean2);
            }
            if (videoCategoryBean3.children.size() > 0) {
                this.dateGroups.add(videoCategoryBean3);
            }
            arrayList = this.dateGroups;
        }
        return arrayList;
    }

    public final synchronized ArrayList<TransportBean> getRecentFiles() {
        refreshRecent(false);
        // Returns a copy, so callers cannot reorder or change the shared list.
        return new ArrayList<>(this.recentFiles);
    }
}
