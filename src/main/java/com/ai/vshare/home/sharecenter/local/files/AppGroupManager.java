/*
 * Loads scan entries, keeps only the AppScanItem ones as AppBean objects, and splits them into two
 * lists: entries whose fileSize2 is nonzero and entries whose fileSize2 is zero. Each list puts
 * the packages found in orderIndex first, in their slot order, and then the rest by name. allItems
 * is the shared source, loaded on first use or on forceReload. activeItems and inactiveItems are
 * cached separately, so reloading one list does not rebuild the other from the new allItems.
 */
package com.ai.vshare.home.sharecenter.local.files;

import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileManagerUtil;
import com.dorrorex.bean.AppBean;
import com.dorrorex.scan.entry.AppScanItem;
import com.dorrorex.scan.entry.FileEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class AppGroupManager {
    // Fixed display slots for preferred packages, listed ahead of all other apps
    private HashMap<String, String> orderIndex = new HashMap<>();
    public ArrayList<AppBean> allItems = null;
    /**
     * Created eagerly when the class loads, so getInstance only returns it.
     */
    private static AppGroupManager instance = new AppGroupManager();
    public ArrayList<AppBean> activeItems = null;
    public ArrayList<AppBean> inactiveItems = null;

    private AppGroupManager() {
        orderIndex.put("com.UCMobile.intl", "0");
        orderIndex.put("com.ai.vshare", "1");
        orderIndex.put("com.uc.browser.en", "2");
        orderIndex.put("com.uc.vmate", "3");
        orderIndex.put("com.mobile.indiapp", "4");
        orderIndex.put("net.one97.paytm", "5");
        orderIndex.put("com.lazada.android", "6");
    }

    public static synchronized AppGroupManager getInstance() {
        return instance;
    }

    public final synchronized ArrayList<AppBean> getActiveItems(boolean forceReload) {
        // Refreshing first ensures allItems is non-null; collectActive iterates it directly and
        // would throw NullPointerException if it were null.
        refresh(forceReload);
        if (activeItems == null || forceReload) {
            activeItems = sortByOrder(collectActive());
        }
        return activeItems;
    }

    public final ArrayList<AppBean> collectActive() {
        ArrayList<AppBean> arrayList = new ArrayList<>();
        for (AppBean appBean : allItems) {
            // Every entry falls into exactly one of the two lists, since collectInactive uses the
            // opposite test.
            if (appBean.fileSize2 != 0) {
                arrayList.add(appBean);
            }
        }
        return arrayList;
    }

    public final synchronized ArrayList<AppBean> getInactiveItems(boolean forceReload) {
        refresh(forceReload);
        if (inactiveItems == null || forceReload) {
            inactiveItems = sortByOrder(collectInactive());
        }
        return inactiveItems;
    }

    // Moves preferred packages into their fixed slots, then appends the remaining apps sorted
    private ArrayList<AppBean> sortByOrder(ArrayList<AppBean> arrayList) {
        // A list of seven nulls, one per fixed slot. For example, if only the packages in slots 1
        // and 5 are present, only those two indexes are filled, and removing the nulls leaves them
        // in slot order.
        ArrayList<AppBean> arrayList2 = new ArrayList<>(Collections.nCopies(orderIndex.size(), null));
        Iterator<AppBean> it = arrayList.iterator();
        while (it.hasNext()) {
            AppBean next = it.next();
            if (orderIndex.containsKey(next.packageName)) {
                // If a package appears twice, the later entry overwrites the slot, and the earlier
                // one has already been removed from the input, so only one copy survives.
                arrayList2.set(Integer.parseInt(orderIndex.get(next.packageName)), next);
                // This mutates the caller's list, which is why callers pass freshly collected
                // lists and not allItems.
                it.remove();
            }
        }
        arrayList2.removeAll(Collections.singleton(null));
        AppUtils.sortByName(arrayList);
        arrayList2.addAll(arrayList);
        return arrayList2;
    }

    public final ArrayList<AppBean> collectInactive() {
        ArrayList<AppBean> arrayList = new ArrayList<>();
        for (AppBean appBean : allItems) {
            if (appBean.fileSize2 == 0) {
                arrayList.add(appBean);
            }
        }
        return arrayList;
    }

    private void refresh(boolean forceReload) {
        if (forceReload || allItems == null) {
            allItems = loadAll();
        }
    }

    /**
     * Entries of any other FileEntry subtype in the listing are skipped.
     */
    private static ArrayList<AppBean> loadAll() {
        ArrayList<AppBean> arrayList = new ArrayList<>();
        for (FileEntry fileEntry : FileManagerUtil.listAudio()) {
            if (fileEntry instanceof AppScanItem) {
                arrayList.add(AppUtils.convertAppItem((AppScanItem) fileEntry));
            }
        }
        return arrayList;
    }
}
