/*
 * Keeps one shared TransportBean list of the items returned by FileManagerUtil.listLargeFileItems.
 * Every getItems call rescans under the instance lock, casting each item to FileTransportBean and
 * calling refresh() on it. The shared list is cleared and refilled only when the whole pass
 * succeeds, so callers holding it see its contents change in place.
 */
package com.ai.vshare.filecache;

import com.ai.vshare.util.FileManagerUtil;
import com.dorrorex.bean.FileTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.bean.VideoCategoryBean;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public final class PackageListManager {
    /**
     * Created when the class loads; getInstance only returns it.
     */
    private static PackageListManager instance = new PackageListManager();
    private ArrayList<TransportBean> items = null;
    private ArrayList<VideoCategoryBean> cachedItems = null;
    private ArrayList<VideoCategoryBean> cachedFolders = null;
    private ArrayList<VideoCategoryBean> cachedSorted = null;
    private Comparator timeComparator = new Comparator() {
        @Override
        public final int compare(Object lhs, Object rhs) {
            TransportBean left = (TransportBean) lhs;
            TransportBean right = (TransportBean) rhs;
            long diff = left.timestamp - right.timestamp;
            if (diff > 0L) {
                return -1;
            }
            return diff < 0L ? 1 : 0;
        }
    };
    private Comparator sizeComparator = new Comparator() {
        @Override
        public final int compare(Object lhs, Object rhs) {
            TransportBean left = (TransportBean) lhs;
            TransportBean right = (TransportBean) rhs;
            long diff = left.fileSize - right.fileSize;
            if (diff > 0L) {
                return -1;
            }
            return diff < 0L ? 1 : 0;
        }
    };
    private Comparator nameComparator = new Comparator() {
        @Override
        public final int compare(Object lhs, Object rhs) {
            TransportBean left = (TransportBean) lhs;
            TransportBean right = (TransportBean) rhs;
            return Collator.getInstance(Locale.CHINA).compare(left.nameKey.trim(), right.nameKey.trim());
        }
    };

    private PackageListManager() {
    }

    public static synchronized PackageListManager getInstance() {
        return instance;
    }

    /**
     * Returns the same list object every time, never the freshly built newList; the lock is
     * reentrant, so the synchronized block in refreshItems does not block.
     */
    public final synchronized ArrayList<TransportBean> getItems() {
        refreshItems();
        return items;
    }

    private ArrayList<TransportBean> refreshItems() {
        synchronized (this) {
            ArrayList<TransportBean> newList = new ArrayList<TransportBean>();
            // Created once and then reused, so the returned list keeps its identity across calls.
            if (items == null) {
                items = new ArrayList<TransportBean>();
            }

            try {
                ArrayList<TransportBean> fileList = FileManagerUtil.listLargeFileItems();
                // An item that is not a FileTransportBean, or a null fileList, throws here; the
                // catch then skips the swap, so items keeps its previous contents.
                for (TransportBean item : fileList) {
                    FileTransportBean fileItem = (FileTransportBean) item;
                    fileItem.refresh();
                    newList.add(fileItem);
                }

                items.clear();
                items.addAll(newList);

            } catch (Exception e) {
            }

            return newList;
        }
    }
}
