/*
 * Loads entries from FileManagerUtil.listWechatFileItems and groups each DocGroupBean under its
 * titleA, titleB and titleC keys in three TreeMaps ordered by Chinese-locale collation. For each
 * map, buildGroups produces a pair: the list of group headers, and a flat list in which each
 * header is followed by its members. The pairs are stored as nameView, dateView and folderView for
 * keys A, B and C. getInstance loads once; getFiles reloads on request. Only getInstance is
 * synchronized.
 */
package com.ai.vshare.home.sharecenter.local.files;

import android.util.Log;
import android.util.Pair;

import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileManagerUtil;
import com.dorrorex.bean.DocGroupBean;
import com.dorrorex.bean.MusicCategoryBean;
import com.dorrorex.bean.TransportBean;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class LocalFileIndex {
    private static LocalFileIndex instance;
    /**
     * In each view pair, the first list holds only headers and the second holds each header
     * followed by its members.
     */
    private Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> dateView;
    public Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> folderView;
    private Comparator<String> chineseOrder = new Comparator() {
        // Compares key strings using Chinese-locale collation rules instead of plain char order.
        private Collator collator = Collator.getInstance(Locale.CHINA);

        public final int compare(Object obj, Object obj2) {
            String str = (String) obj;
            String str2 = (String) obj2;
            return collator.compare(str, str2);
        }
    };
    public TreeMap<String, ArrayList<DocGroupBean>> firstKeyGroups = new TreeMap<>(this.chineseOrder);
    public ArrayList<TransportBean> files = new ArrayList<>();
    private Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> nameView;
    public TreeMap<String, ArrayList<DocGroupBean>> secondKeyGroups = new TreeMap<>(this.chineseOrder);
    public TreeMap<String, ArrayList<DocGroupBean>> thirdKeyGroups = new TreeMap<>(this.chineseOrder);

    private LocalFileIndex() {
    }

    public static synchronized LocalFileIndex getInstance() {
        if (instance == null) {
            instance = new LocalFileIndex();
            instance.loadFiles();
        }
        return instance;
    }

    /**
     * On an exception, files and views are restored to the previous build and the error is
     * logged.
     */
    private void loadFiles() {
        // Only the files and the three views are saved for rollback. The key maps need no saving
        // because groupFiles assigns them only after all three buildGroups calls have succeeded.
        ArrayList<TransportBean> previousFiles = this.files;
        Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> previousName = this.nameView;
        Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> previousDate = this.dateView;
        Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> previousFolder = this.folderView;
        try {
            this.files = FileManagerUtil.listWechatFileItems();
            groupFiles();
        } catch (Exception e) {
            this.files = previousFiles;
            this.nameView = previousName;
            this.dateView = previousDate;
            this.folderView = previousFolder;
            Log.e("LocalFileIndex", "Failed to load files", e);
        }
    }

    private void groupFiles() {
        // On a null or empty listing nothing is regrouped, so the earlier maps and views stay
        // alongside the new, empty files.
        if (this.files != null && this.files.size() != 0) {
            AppUtils.sortByName(this.files);
            TreeMap treeMap = new TreeMap(this.chineseOrder);
            TreeMap treeMap2 = new TreeMap(this.chineseOrder);
            TreeMap treeMap3 = new TreeMap(this.chineseOrder);
            for (int i = 0; i < this.files.size(); i++) {
                // Every entry must be a DocGroupBean. Otherwise the cast throws, and loadFiles
                // logs the exception.
                DocGroupBean docGroupBean = (DocGroupBean) this.files.get(i);
                // An entry with a null title is left out of that key's map only, so one entry can
                // appear in up to three maps.
                if (docGroupBean.titleA != null) {
                    ArrayList arrayList = (ArrayList) treeMap.get(docGroupBean.titleA);
                    if (arrayList == null) {
                        arrayList = new ArrayList();
                        treeMap.put(docGroupBean.titleA, arrayList);
                    }
                    arrayList.add(docGroupBean);
                }
                if (docGroupBean.titleB != null) {
                    ArrayList arrayList2 = (ArrayList) treeMap2.get(docGroupBean.titleB);
                    if (arrayList2 == null) {
                        arrayList2 = new ArrayList();
                        treeMap2.put(docGroupBean.titleB, arrayList2);
                    }
                    arrayList2.add(docGroupBean);
                }
                if (docGroupBean.titleC != null) {
                    ArrayList arrayList3 = (ArrayList) treeMap3.get(docGroupBean.titleC);
                    if (arrayList3 == null) {
                        arrayList3 = new ArrayList();
                        treeMap3.put(docGroupBean.titleC, arrayList3);
                    }
                    arrayList3.add(docGroupBean);
                }
            }
            buildGroups(treeMap, 1);
            buildGroups(treeMap2, 2);
            buildGroups(treeMap3, 3);
            this.firstKeyGroups = treeMap;
            this.secondKeyGroups = treeMap2;
            this.thirdKeyGroups = treeMap3;
        }
    }

    // Builds a header per group followed by its members; type selects which title key is used
    private void buildGroups(TreeMap<String, ArrayList<DocGroupBean>> treeMap, int type) {
        // An empty map leaves the view for that type unchanged.
        if (treeMap.size() > 0) {
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            Iterator it = treeMap.entrySet().iterator();
            while (it.hasNext()) {
                ArrayList arrayList3 = (ArrayList) ((Map.Entry) it.next()).getValue();
                if (arrayList3 != null && arrayList3.size() > 0) {
                    MusicCategoryBean musicCategoryBean = new MusicCategoryBean();
                    musicCategoryBean.categoryId = 1;
                    // Members were added in name order, so the header takes the first member by
                    // name. Its parent directory becomes the header's filePath.
                    musicCategoryBean.musicGroup = (DocGroupBean) arrayList3.get(0);
                    musicCategoryBean.musicType = type;
                    musicCategoryBean.children = new ArrayList();
                    musicCategoryBean.children.addAll(arrayList3);
                    musicCategoryBean.filePath = new File(musicCategoryBean.musicGroup.filePath).getParent();
                    if (type == 1) {
                        musicCategoryBean.nameKey = musicCategoryBean.musicGroup.titleA;
                        musicCategoryBean.isCategory = true;
                    } else if (type == 2) {
                        musicCategoryBean.nameKey = musicCategoryBean.musicGroup.titleB;
                        musicCategoryBean.isCategory = true;
                    } else {
                        musicCategoryBean.isCategory = true;
                        musicCategoryBean.nameKey = musicCategoryBean.musicGroup.titleC;
                    }
                    // sequence holds the member count. For example, a key with 3 members gives a
                    // header with sequence 3 and adds 4 items to the flat list.
                    musicCategoryBean.sequence = arrayList3.size();
                    arrayList.add(musicCategoryBean);
                    arrayList2.add(musicCategoryBean);
                    arrayList2.addAll(arrayList3);
                }
            }
            Pair create = Pair.create(arrayList, arrayList2);
            // Type 1 is the titleA grouping, type 2 titleB and type 3 titleC. Other values build
            // the lists but store nothing.
            switch (type) {
                case 1:
                    this.nameView = create;
                    return;
                case 2:
                    this.dateView = create;
                    return;
                case 3:
                    this.folderView = create;
                    return;
                default:
                    return;
            }
        }
    }

    public final ArrayList<TransportBean> getFiles(boolean forceReload) {
        if (this.files == null || forceReload) {
            loadFiles();
        }
        // A copy is returned so callers cannot change the shared list.
        return new ArrayList<>(this.files);
    }
}
