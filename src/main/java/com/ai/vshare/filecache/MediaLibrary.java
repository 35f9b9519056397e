/*
 * Caches audio items from a FileManagerUtil listing and indexes each one under three category
 * fields, titleA, titleB and titleC (title, artist and album). reload clears the caches, sorts the
 * new items by nameKey with a Chinese-locale collator and fills one TreeMap per field. It then
 * calls buildGroups on each map to produce a header list and a flattened header-plus-items list.
 * The whole reload holds the instance lock, and any exception ends it silently with whatever state
 * it had reached.
 */
package com.ai.vshare.filecache;

import android.text.TextUtils;
import android.util.Pair;

import com.ai.vshare.util.FileManagerUtil;
import com.share.aio.R;
import com.dorrorex.bean.DocGroupBean;
import com.dorrorex.bean.MusicCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton cache of the audio items, grouped by title, artist and album.
 */
public final class MediaLibrary {
    private static MediaLibrary instance;
    /**
     * All items, sorted by name.
     */
    public ArrayList<TransportBean> allItems;
    // Items keyed by category name, sorted with nameComparator
    private TreeMap<String, ArrayList<DocGroupBean>> titleMap;
    private TreeMap<String, ArrayList<DocGroupBean>> artistMap;
    private TreeMap<String, ArrayList<DocGroupBean>> albumMap;
    // Category headers paired with the headers followed by their items
    private Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> titleGroups;
    private Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> artistGroups;
    private Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> albumGroups;
    /**
     * Orders category names with the Chinese locale collator.
     */
    private Comparator<String> nameComparator = new Comparator() {
        public final int compare(Object obj0, Object obj1) {
            String key0 = (String) obj0;
            String key1 = (String) obj1;
            // Names the collator ranks equal become one TreeMap key, so their items share one
            // category list.
            return Collator.getInstance(Locale.CHINA).compare(key0, key1);
        }
    };

    private MediaLibrary() {
        titleMap = new TreeMap<String, ArrayList<DocGroupBean>>(nameComparator);
        artistMap = new TreeMap<String, ArrayList<DocGroupBean>>(nameComparator);
        albumMap = new TreeMap<String, ArrayList<DocGroupBean>>(nameComparator);
        allItems = new ArrayList<TransportBean>();
    }

    public static synchronized MediaLibrary getInstance() {
        if (instance == null) {
            instance = new MediaLibrary();
        }
        return instance;
    }

    /**
     * Reloads all items, sorts them by name and rebuilds the category maps and groups.
     * Missing titles, artists and albums get the unknown audio title.
     */
    public final synchronized void reload() {
        try {
            // allItems is public, so this clear also empties the old list for any caller still
            // holding it, before the replacement list is assigned.
            allItems.clear();
            titleMap.clear();
            artistMap.clear();
            albumMap.clear();

            // The returned list replaces allItems, and a null result leaves an empty list. If it is
            // null or empty, no groups are rebuilt, and those from the previous reload stay.
            allItems = FileManagerUtil.listWechatFileItems();
            if (allItems == null) {
                allItems = new ArrayList<TransportBean>();
            }
            if (allItems != null && allItems.size() != 0) {
                // A new Collator is fetched for every comparison; a null nameKey throws here and
                // ends the reload through the catch.
                Collections.sort(allItems, new Comparator() {
                    public final int compare(Object obj0, Object obj1) {
                        String key0 = ((TransportBean) obj0).nameKey;
                        String key1 = ((TransportBean) obj1).nameKey;
                        return Collator.getInstance(Locale.CHINA).compare(key0, key1);
                    }
                });

                int offset = 0;
                while (offset < allItems.size()) {
                    // Every item must be a DocGroupBean; any other type throws ClassCastException,
                    // which the catch swallows, leaving the maps partly filled and no groups
                    // rebuilt.
                    DocGroupBean item = (DocGroupBean) allItems.get(offset);

                    // Null or empty category fields are overwritten on the item itself, so later
                    // readers of allItems see the unknown title too.
                    String defaultTitle = AppContext.appContext.getString(R.string.unknown_audio_title);
                    if (TextUtils.isEmpty(item.titleA)) {
                        item.titleA = defaultTitle;
                    }
                    if (TextUtils.isEmpty(item.titleB)) {
                        item.titleB = defaultTitle;
                    }
                    if (TextUtils.isEmpty(item.titleC)) {
                        item.titleC = defaultTitle;
                    }

                    // Get-or-create per map: the first item with a new key makes its list.
                    // Example: items a (album Q) and b (empty album) with the same artist give one
                    // artistMap list [a, b], plus albumMap lists under Q and under the unknown
                    // title holding one item each. Because allItems is sorted first, every list is
                    // in nameKey order.
                    ArrayList<DocGroupBean> titleList = titleMap.get(item.titleA);
                    if (titleList == null) {
                        titleList = new ArrayList<DocGroupBean>();
                        titleMap.put(item.titleA, titleList);
                    }
                    titleList.add(item);

                    ArrayList<DocGroupBean> artistList = artistMap.get(item.titleB);
                    if (artistList == null) {
                        artistList = new ArrayList<DocGroupBean>();
                        artistMap.put(item.titleB, artistList);
                    }
                    artistList.add(item);

                    ArrayList<DocGroupBean> albumList = albumMap.get(item.titleC);
                    if (albumList == null) {
                        albumList = new ArrayList<DocGroupBean>();
                        albumMap.put(item.titleC, albumList);
                    }
                    albumList.add(item);
                    offset++;
                }
                // Type numbers 1, 2 and 3 select which of titleGroups, artistGroups and
                // albumGroups receives the result.
                buildGroups(titleMap, 1);
                buildGroups(artistMap, 2);
                buildGroups(albumMap, 3);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds one header per non-empty category and stores the headers paired with
     * a list of each header followed by its items.
     */
    private void buildGroups(TreeMap<String, ArrayList<DocGroupBean>> categoryMap, int categoryType) {
        // A null or empty map returns without touching any stored pair.
        if (categoryMap != null) {
            if (categoryMap.size() > 0) {
                ArrayList<MusicCategoryBean> categoryList = new ArrayList<MusicCategoryBean>();
                ArrayList<TransportBean> combinedList = new ArrayList<TransportBean>();

                for (Map.Entry<String, ArrayList<DocGroupBean>> mapEntry : categoryMap.entrySet()) {
                    ArrayList<DocGroupBean> fileList = mapEntry.getValue();
                    // Lists built by reload always hold at least one item, but an empty one would
                    // be skipped rather than give a header with no first item.
                    if (fileList != null && fileList.size() > 0) {
                        // Example for a map {A: [a1, a2], B: [b1]}: headers hA and hB with
                        // sequence 2 and 1, and the combined list [hA, a1, a2, hB, b1].
                        MusicCategoryBean categoryItem = new MusicCategoryBean();
                        categoryItem.categoryId = 1;
                        // The list's first item stands for the category; its file's parent
                        // directory becomes the header's filePath, and a path with no parent gives
                        // null.
                        categoryItem.musicGroup = fileList.get(0);
                        categoryItem.musicType = categoryType;
                        // children is a new list, so later changes to the map's list do not alter
                        // the header.
                        categoryItem.children = new ArrayList<>();
                        categoryItem.children.addAll(fileList);
                        categoryItem.filePath = new File(categoryItem.musicGroup.filePath).getParent();
                        if (categoryType == 1) {
                            categoryItem.nameKey = categoryItem.musicGroup.titleA;
                            categoryItem.isCategory = true;
                        } else if (categoryType == 2) {
                            categoryItem.nameKey = categoryItem.musicGroup.titleB;
                            categoryItem.isCategory = true;
                        } else {
                            categoryItem.isCategory = true;
                            categoryItem.nameKey = categoryItem.musicGroup.titleC;
                        }
                        // sequence holds the item count of the category, not a position.
                        categoryItem.sequence = fileList.size();
                        categoryList.add(categoryItem);
                        combinedList.add(categoryItem);
                        combinedList.addAll(fileList);
                    }
                }
                Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> groupPair = Pair.create(categoryList, combinedList);
                // A categoryType other than 1 to 3 builds the lists but stores them nowhere.
                switch(categoryType) {
                    case 1:
                        titleGroups = groupPair;
                        break;
                    case 2:
                        artistGroups = groupPair;
                        break;
                    case 3:
                        albumGroups = groupPair;
                }
            }
        }
    }
}
