/*
 * Caches AppBean items converted from the AppScanItem entries of FileManagerUtil.listAudio and
 * splits them by whether fileSize2 is zero. Both public getters lock the instance and call
 * loadAllItems first, which rescans when forced or when nothing is cached. getNonEmptyItems keeps
 * its filtered list until a forced call, while getEmptyItems rescans and re-filters on every call
 * and sorts its result by name. The single instance is created when the class loads.
 */
package com.ai.vshare.filecache;

import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileManagerUtil;
import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.BeanGroup;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.scan.entry.AppScanItem;
import com.dorrorex.scan.entry.FileEntry;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * Singleton cache of the scanned app items.
 */
public final class FileDataManager {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static FileDataManager instance = new FileDataManager();
    /**
     * Latest scan result; each rescan replaces it with a new list rather than appending.
     */
    private ArrayList<AppBean> allItems = null;
    private ArrayList<BeanGroup> categoryItems = null;
    private ArrayList<AppBean> hiddenItems = null;
    private ArrayList<AppBean> filteredItems = null;
    private ArrayList<TransportBean> emptyItems = null;
    private ArrayList<AppBean> nonEmptyItems = null;
    private HashMap<String, String> ignoredPackages = new HashMap<String, String>();

    private Comparator sizeComparator = new Comparator() {
        @Override
        public final int compare(Object lhs, Object rhs) {
            AppBean left = (AppBean) lhs;
            AppBean right = (AppBean) rhs;
            long diff = left.fileSize2 - right.fileSize2;
            if (diff > 0L) {
                return -1;
            }
            return diff < 0L ? 1 : 0;
        }
    };
    private Comparator nameComparator = new Comparator() {
        @Override
        public final int compare(Object lhs, Object rhs) {
            AppBean left = (AppBean) lhs;
            AppBean right = (AppBean) rhs;
            return Collator.getInstance(Locale.CHINA).compare(left.nameKey.trim(), right.nameKey.trim());
        }
    };

    public FileDataManager() {
        ignoredPackages.put("com.UCMobile.intl", "");
        ignoredPackages.put("com.whatsapp", "");
        ignoredPackages.put("com.facebook.katana", "");
        ignoredPackages.put("com.facebook.orca", "");
        ignoredPackages.put("com.mxtech.videoplayer.ad", "");
        ignoredPackages.put("com.instagram.android", "");
        ignoredPackages.put("com.caller", "");
        ignoredPackages.put("com.nemo.vidmate", "");
        ignoredPackages.put("com.facebook.lite", "");
        ignoredPackages.put("com.jio.myjio", "");
        ignoredPackages.put("in.startv.hotstar", "");
        ignoredPackages.put("com.jio.join", "");
        ignoredPackages.put("com.bbm", "");
        ignoredPackages.put("com.twitter.android", "");
        ignoredPackages.put("com.uc.iflow", "");
        ignoredPackages.put("com.mobile.indiapp", "");
        ignoredPackages.put("com.flipkart.android", "");
        ignoredPackages.put("com.google.android.youtube", "");
        ignoredPackages.put("net.one97.paytm", "");
        ignoredPackages.put("in.amazon.mShop.android.shopping", "");
        ignoredPackages.put("com.google.android.apps.translate", "");
        ignoredPackages.put("com.supercell.clashofclans", "");
        ignoredPackages.put("com.uc.browser.en", "");

        ignoredPackages.put("com.ai.vshare", "");

        ignoredPackages.put("com.ai.vshare.debug", "");
    }

    public static synchronized FileDataManager getInstance() {
        return instance;
    }

    /**
     * Returns the cached items whose {@code fileSize2} is non-zero.
     *
     * @param forceReload if true, rescan the items and rebuild the list
     * @return the items with a non-zero {@code fileSize2}
     */
    public final ArrayList<AppBean> getNonEmptyItems(boolean forceReload) {
        synchronized (this) {
            loadAllItems(forceReload);
            // Rebuilt only when forced or never built, otherwise the earlier list comes back even
            // if getEmptyItems has since rescanned allItems. Example: scanned sizes 0, 5 and 12
            // give a list of the 5 and 12 items, in scan order and unsorted.
            if (nonEmptyItems == null || forceReload) {
                ArrayList<AppBean> filteredList = new ArrayList<AppBean>();
                for (AppBean item : allItems) {
                    if (item.fileSize2 != 0L) {
                        filteredList.add(item);
                    }
                }
                nonEmptyItems = filteredList;
            }
            // The cached list itself is returned, so callers share it with later calls.
            return nonEmptyItems;
        }
    }

    /**
     * Not synchronized itself; both callers hold the instance lock while calling it, so allItems
     * is not swapped by another getter mid-scan.
     */
    private void loadAllItems(boolean forceReload) {
        if (forceReload || allItems == null) {
            ArrayList<AppBean> appList = new ArrayList<AppBean>();
            for (FileEntry entry : FileManagerUtil.listAudio()) {
                // Entries of any other FileEntry type are dropped, not converted.
                if (entry instanceof AppScanItem) {
                    AppScanItem scanItem = (AppScanItem) entry;
                    appList.add(AppUtils.convertAppItem(scanItem));
                }
            }
            allItems = appList;
        }
    }
    public final ArrayList<TransportBean> getEmptyItems() {
        synchronized (this) {
            // Always forces a rescan, so each call sees current items and also replaces allItems
            // for later getNonEmptyItems calls.
            loadAllItems(true);
            ArrayList<TransportBean> emptyList = new ArrayList<TransportBean>();
            for (AppBean item : allItems) {
                if (item.fileSize2 == 0L) {
                    emptyList.add(item);
                }
            }
            // emptyItems is rebuilt on every call, and the sort runs on it in place before it is
            // returned.
            emptyItems = emptyList;
            AppUtils.sortByName(emptyItems);
            return emptyItems;
        }
    }
}
