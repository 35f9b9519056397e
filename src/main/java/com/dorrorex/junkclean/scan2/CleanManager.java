/*
 * Holds the process-wide selection of junk items and deletes them. Every selection change goes
 * through updateSelection, which keeps selectedSize equal to the summed fileSize of the beans in
 * selectedItems. clean walks that selection for the type chosen with setType. For each item it
 * deletes the file from disk, from the junk_md5 table and, on a removable volume, through a
 * document URI, then drops the item from the cached result groups and reports progress through
 * CallbackRegistry. All state is static, so setType must come before clean, and cancel only
 * affects a clean that is running.
 */
package com.dorrorex.junkclean.scan2;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.junkclean.AppContext;
import com.dorrorex.junkclean.SettingsStore;
import com.dorrorex.junkclean.cache.SoftResultCache;
import com.dorrorex.junkclean.config.JunkTypes;
import com.dorrorex.junkclean.db.JunkMd5Dao;
import com.dorrorex.junkclean.group.ChildItem;
import com.dorrorex.junkclean.group.JunkGroup;
import com.dorrorex.junkclean.listener.CallbackRegistry;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StorageAccessUtils;
import com.dorrorex.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class CleanManager {
    /**
     * countAtStart, sizeAtStart and startTime are snapshots taken when clean begins; the cancel
     * statistics subtract what is still selected from them.
     */
    private static int countAtStart;
    /**
     * Set by cancel and polled by clean between items and between the files of a bundled group;
     * clean clears it when it starts.
     */
    private static AtomicBoolean cancelRequested = new AtomicBoolean(false);
    /**
     * Result type that clean and removeFromGroups act on; it stays -1 until setType is called.
     */
    private static int currentType = -1;
    /**
     * Copy-on-write, so clean can iterate it while removeFromGroups and updateSelection remove
     * entries during the same pass.
     */
    private static CopyOnWriteArraySet<TransportBean> selectedItems = new CopyOnWriteArraySet<>();
    /**
     * Running sum of fileSize over selectedItems; clean also lowers it per deleted file inside a
     * bundled group.
     */
    private static AtomicLong selectedSize = new AtomicLong(0);
    private static long sizeAtStart;
    private static long startTime;
    /**
     * True only while clean is executing; cancel checks it, so a request made while idle is
     * ignored.
     */
    private static AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Changes one item's selection, then fires a single finish callback so listeners can refresh
     * their totals.
     */
    public static void setChecked(TransportBean transportBean, boolean z) {
        updateSelection(transportBean, z);
        CallbackRegistry.notifyFinish();
    }

    /**
     * The size changes only when set membership really changed, so checking an item twice or
     * unchecking an unselected one leaves selectedSize alone. For example, adding a 4096-byte bean
     * twice adds 4096 once. Membership follows the bean's equals and hashCode.
     */
    private static void updateSelection(TransportBean transportBean, boolean z) {
        if (z) {
            if (selectedItems.add(transportBean)) {
                selectedSize.addAndGet(transportBean.fileSize);
            }
        } else if (selectedItems.remove(transportBean)) {
            selectedSize.addAndGet(-transportBean.fileSize);
        }
    }

    /**
     * Returns false as soon as any selected file lies under a persisted storage path whose stored
     * URI is no longer permitted. Items without a path are skipped, and an empty selection gives
     * true.
     */
    public static boolean hasWriteAccess() {
        List<String> persistedPaths = StorageAccessUtils.getPersistedPaths();
        Iterator<TransportBean> it = selectedItems.iterator();
        while (it.hasNext()) {
            TransportBean next = it.next();
            if (next.filePath != null) {
                for (String path : persistedPaths) {
                    if (next.filePath.startsWith(path) && !StorageAccessUtils.isUriPermitted(StorageAccessUtils.getStoredUri(path))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Applies each bean's own isChecked flag, so the list may mix additions and removals, and
     * notifies once for the whole batch.
     */
    public static void applyChecked(ArrayList<TransportBean> arrayList) {
        Iterator<TransportBean> it = arrayList.iterator();
        while (it.hasNext()) {
            TransportBean next = it.next();
            updateSelection(next, next.isChecked);
        }
        CallbackRegistry.notifyFinish();
    }

    /**
     * Only raises the flag; clean notices it at its next check, so the file being deleted at that
     * moment is still finished.
     */
    public static void cancel() {
        if (running.get()) {
            cancelRequested.getAndSet(true);
        }
    }

    /**
     * Deletes a file in up to three places: the file scanner's delete, its row in the junk_md5
     * table keyed by absolute path, and, when the path is on a removable volume, a DocumentFile
     * delete through the stored tree URI.
     */
    private static void deleteFile(File file) {
        FileScanner.getInstance();
        FileScanner.deleteFile(file);
        JunkMd5Dao junkMd5Dao = JunkMd5Dao.InstanceHolder.getInstance();
        String absolutePath = file.getAbsolutePath();
        SQLiteDatabase writableDatabase = junkMd5Dao.helper.getWritableDatabase();
        String[] strArr = new String[1];
        strArr[0] = absolutePath;
        writableDatabase.delete("junk_md5", "path =?", strArr);
        boolean z = false;
        String absolutePath2 = file.getAbsolutePath();
        if (!TextUtils.isEmpty(absolutePath2)) {
            List<StoragePaths.VolumeInfo> list = StoragePaths.getInstance().volumes;
            // A removable volume is looked for only when at least two volumes are known; with a
            // single volume the document route is never taken.
            if (list.size() >= 2) {
                Iterator<StoragePaths.VolumeInfo> it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    StoragePaths.VolumeInfo next = it.next();
                    if (next.removable && absolutePath2.startsWith(next.path)) {
                        z = true;
                        break;
                    }
                }
            }
        }
        // Files on removable storage are deleted through the storage access framework
        if (z) {
            Context appContext = AppContext.getAppContext();
            String absolutePath3 = file.getAbsolutePath();
            List<String> list2 = StoragePaths.getInstance().mountedPaths;
            DocumentFile documentFile = null;
            String str = null;
            if (list2.size() > 0) {
                // The last mount prefix that matches wins. If none matches, the second mounted
                // path is used when there is one.
                for (String str2 : list2) {
                    if (absolutePath3.startsWith(str2)) {
                        str = str2;
                    }
                }
                if (str == null && list2.size() > 1) {
                    str = list2.get(1);
                }
            }
            // Nothing is deleted through the document route unless the stored URI for the chosen
            // mount is still permitted.
            if (StorageAccessUtils.isUriPermitted(StorageAccessUtils.getStoredUri(str))) {
                Uri storedUri = StorageAccessUtils.getStoredUri(str);
                if (storedUri != null) {
                    List<String> mountedPaths = StoragePaths.getInstance().mountedPaths;
                    if (mountedPaths != null && mountedPaths.size() >= 2) {
                        // Below API 21 there are no tree document URIs, so the file is wrapped
                        // directly.
                        if (Build.VERSION.SDK_INT < 21) {
                            File file1 = new File(absolutePath3);
                            documentFile = DocumentFile.fromFile(file1);
                        } else {
                            // The +1 skips the separator. For example, the matched mount "/storage/X"
                            // and the file "/storage/X/a/b.log" give "a/b.log", which is appended
                            // directly to the tree root's document id.
                            String relativePath = absolutePath3.substring(str.length() + 1, absolutePath3.length());
                            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(storedUri,
                                    (storedUri != null
                                    ? DocumentsContract.getDocumentId(DocumentFile.fromTreeUri(appContext, storedUri).getUri())
                                    : null) + relativePath);
                            if (Build.VERSION.SDK_INT >= 19) {
                                documentFile = DocumentFile.fromSingleUri(appContext, documentUri);
                            }
                        }
                    }
                }
                // The document is deleted only when it exists.
                if (documentFile != null && documentFile.exists()) {
                    documentFile.delete();
                }
            }
        }
    }

    /**
     * Removes a bean from the cached group of currentType and clears its selection, which also
     * fires a finish callback through setChecked. For types other than 0 and 4, the first item
     * with the same filePath is also removed from every other type in JunkTypes.selectedTypes, so
     * a deleted file does not stay listed under another category.
     */
    private static void removeFromGroups(TransportBean transportBean) {
        int i = currentType;
        JunkGroup junkGroup = SoftResultCache.SingletonHolder.getInstance().get(i);
        if (!(junkGroup == null || junkGroup.items == null)) {
            junkGroup.items.remove(transportBean);
            transportBean.isChecked = false;
            setChecked(transportBean, false);
        }
        if (i != 0 && i != 4) {
            for (int i2 : JunkTypes.selectedTypes) {
                if (i2 != i) {
                    JunkGroup junkGroup2 = SoftResultCache.SingletonHolder.getInstance().get(i2);
                    if (junkGroup2 != null && junkGroup2.items != null) {
                        Iterator<TransportBean> it = junkGroup2.items.iterator();
                        TransportBean transportBean2 = null;
                        while (true) {
                            if (it.hasNext()) {
                                TransportBean next = it.next();
                                // Matching is by path, so a different bean for the same file is
                                // found as well.
                                if (transportBean.filePath != null && transportBean.filePath.equals(next.filePath)) {
                                    transportBean2 = next;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (transportBean2 != null) {
                            junkGroup2.items.remove(transportBean2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the cached type-2 group, where beans with a fileType below zero act as separators
     * that end each run of files. Runs that keep fewer than two files are dropped. Each surviving
     * run gets column positions and a fresh separator, and files after the last separator are not
     * carried over. Example: [a,b,|,c,|,d,e,|] keeps a,b and d,e and drops c.
     */
    private static void regroupSelected() {
        JunkGroup junkGroup = SoftResultCache.SingletonHolder.getInstance().get(2);
        if (junkGroup != null && junkGroup.items.size() > 0) {
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < junkGroup.items.size(); i++) {
                if (junkGroup.items.get(i).fileType < 0) {
                    arrayList.add(Integer.valueOf(i));
                }
            }
            if (arrayList.size() > 0) {
                ArrayList<TransportBean> arrayList2 = new ArrayList<>();
                int i2 = 0;
                int i3 = 0;
                while (i2 < arrayList.size()) {
                    int intValue = ((Integer) arrayList.get(i2)).intValue();
                    int i4 = intValue - i3;
                    // intValue - i3 counts the slots since the previous separator. After the first
                    // run that span starts on the separator itself, so a distance of 3 means two
                    // files. For the first run a distance of 2 already holds two files.
                    if (i4 > 2 || (i2 == 0 && i4 == 2)) {
                        ArrayList<TransportBean> arrayList3 = new ArrayList<>();
                        while (i3 < intValue) {
                            TransportBean transportBean = junkGroup.items.get(i3);
                            if (transportBean.fileType >= 0) {
                                arrayList3.add(transportBean);
                            }
                            i3++;
                        }
                        if (arrayList3.size() > 0) {
                            markGroupPositions(arrayList3);
                            arrayList2.addAll(arrayList3);
                            TransportBean transportBean2 = new TransportBean();
                            transportBean2.fileType = -1;
                            arrayList2.add(transportBean2);
                        }
                    }
                    i2++;
                    // The next run starts at this separator; its slot is skipped by the fileType
                    // check above.
                    i3 = intValue;
                }
                // The rebuilt group replaces the cached one even when no run survived, which
                // leaves an empty list.
                JunkGroup create = JunkGroup.create(2, arrayList2);
                create.checked = true;
                SoftResultCache.SingletonHolder.getInstance().put(2, create);
                // Selected beans that no longer appear in the rebuilt list (compared with equals)
                // are unchecked, so the selection totals match what is grouped.
                if (selectedItems.size() > 0) {
                    ArrayList<TransportBean> arrayList4 = new ArrayList<>();
                    Iterator<TransportBean> it = selectedItems.iterator();
                    while (it.hasNext()) {
                        TransportBean next = it.next();
                        if (arrayList2.indexOf(next) < 0) {
                            next.isChecked = false;
                            arrayList4.add(next);
                        }
                    }
                    if (arrayList4.size() > 0) {
                        applyChecked(arrayList4);
                    }
                }
            }
        }
    }

    /**
     * Marks the first bean of a run with colIndex -1, the last with 1 and the rest with 0; a
     * one-item run gets 0. For three items the values are -1, 0, 1.
     */
    private static void markGroupPositions(ArrayList<TransportBean> arrayList) {
        int size = arrayList.size();
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                TransportBean transportBean = arrayList.get(i);
                if (i == 0) {
                    transportBean.colIndex = -1;
                } else if (i == size - 1) {
                    transportBean.colIndex = 1;
                } else {
                    transportBean.colIndex = 0;
                }
            }
        } else if (size > 0) {
            arrayList.get(0).colIndex = 0;
        }
    }

    /**
     * Deletes everything selected for the current type on the calling thread and reports through
     * CallbackRegistry: a start, per-item progress, and a final state from updateCleanState. For
     * type 4, installed apps are handed to the system uninstall screen instead of being deleted. A
     * full run of a type other than 4 empties the selection and builds a success event; a
     * cancelled run builds an event with the amounts actually removed.
     */
    public static void clean() {
        running.getAndSet(true);
        cancelRequested.getAndSet(false);
        // The type is read once for the start callback, the final state and the statistics, while
        // the loop body reads currentType again on each use.
        int i = currentType;
        CallbackRegistry.notifyStart(i);
        sizeAtStart = getSelectedSize();
        countAtStart = getSelectedCount();
        startTime = SystemClock.uptimeMillis();
        // A copy-on-write iterator works on a snapshot, so the removals that removeFromGroups
        // makes through setChecked do not disturb this loop.
        Iterator<TransportBean> it = selectedItems.iterator();
        outer:
        while (it.hasNext() && !cancelRequested.get()) {
            TransportBean next = it.next();
            // A type-0 ChildItem bundles a whole group of files, as built by wrapGroup in
            // JunkScanner; each file of that group is deleted in turn.
            if ((next instanceof ChildItem) && ((ChildItem) next).type == 0) {
                ChildItem childItem = (ChildItem) next;
                if (!(childItem.group == null || childItem.group.items == null)) {
                    List<TransportBean> list = childItem.group.items;
                    Iterator<TransportBean> it2 = list.iterator();
                    // Time of the last progress callback; starting at -1 makes the first file's
                    // report go out.
                    long j = -1;
                    while (it2.hasNext()) {
                        // On cancel, the remaining files of this bundle stay in its group and the
                        // bundle stays selected with its reduced size. Continuing the outer loop
                        // ends the pass, since its condition checks the flag.
                        if (cancelRequested.get()) {
                            updateCleanState(currentType, false);
                            continue outer;
                        }
                        TransportBean next2 = it2.next();
                        deleteFile(new File(next2.filePath));
                        // Adds each deleted file's size to the persisted lifetime total.
                        SettingsStore.putLong("keyJunkCleanSize", SettingsStore.getLong4("keyJunkCleanSize") + next2.fileSize);
                        childItem.group.totalSize -= next2.fileSize;
                        childItem.fileSize -= next2.fileSize;
                        childItem.fileSizeText = FileUtils.formatSize(childItem.fileSize);
                        // The selection total and childItem.fileSize shrink together, so when
                        // removeFromGroups later unchecks the bundle it subtracts only what is
                        // left. Example: a 300-byte bundle of 100 and 200 bytes lowers
                        // selectedSize by 100, then by 200, and the final uncheck subtracts 0.
                        selectedSize.addAndGet(-next2.fileSize);
                        list.remove(next2);
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Progress callbacks are throttled to one per 100 ms, except for the last item
                        if (it2.hasNext() && uptimeMillis - j <= 100) {
                            continue;
                        }
                        CallbackRegistry.notifyItem(currentType, next2);
                        j = uptimeMillis;
                    }
                    removeFromGroups(childItem);
                }
            } else if (currentType == 4 && (next instanceof AppBean)) {
                AppBean appBean = (AppBean) next;
                // An installed app is not deleted here and stays selected; removeAppItem can drop
                // it later by package name.
                if (appBean.isInstalled) {
                    Uri parse = Uri.parse("package:" + appBean.packageName);
                    Intent intent = new Intent("android.intent.action.DELETE", parse);
                    // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed to start an activity from the
                    // application context.
                    intent.setFlags(268435456);
                    AppContext.getAppContext().startActivity(intent);
                } else {
                    removeFromGroups(next);
                    deleteFile(new File(next.filePath));
                    CallbackRegistry.notifyItem(currentType, next);
                    SettingsStore.putLong("keyJunkCleanSize", SettingsStore.getLong4("keyJunkCleanSize") + next.fileSize);
                }
            } else {
                // A plain file is removed from the groups first, then deleted, then reported.
                removeFromGroups(next);
                deleteFile(new File(next.filePath));
                CallbackRegistry.notifyItem(currentType, next);
                SettingsStore.putLong("keyJunkCleanSize", SettingsStore.getLong4("keyJunkCleanSize") + next.fileSize);
            }
        }
        // Type 4 gets neither a final state callback nor a statistics event from this method.
        if (i != 4) {
            updateCleanState(i, true);
            if (!cancelRequested.get()) {
                // A finished run empties the selection; the event carries the snapshot taken at
                // the start.
                selectedSize.getAndSet(0);
                selectedItems.clear();
                long j2 = sizeAtStart;
                int i2 = countAtStart;
                long uptimeMillis2 = SystemClock.uptimeMillis() - startTime;
                StatEvent.Builder builder = new StatEvent.Builder();
                builder.type = "j_clean";
                builder.module = "delete";
                builder.action = "succ";
                builder.addParam("size", String.valueOf(j2)).addParam("num", String.valueOf(i2)).addParam("time", String.valueOf(uptimeMillis2)).addParam("d_type", StatsReporter.indexToString(i)).build();
                StatReceiver.getInstance();
            } else {
                // After a cancel, the event counts only what left the selection. Example: a start
                // with 5 items and 500 bytes, with 2 items and 200 bytes still selected, gives num
                // 3 and size 300.
                long size = sizeAtStart - getSelectedSize();
                int count = countAtStart - getSelectedCount();
                long uptimeMillis3 = SystemClock.uptimeMillis() - startTime;
                StatEvent.Builder builder2 = new StatEvent.Builder();
                builder2.type = "j_clean";
                builder2.module = "delete";
                builder2.action = "cancel";
                builder2.addParam("size", String.valueOf(size)).addParam("num", String.valueOf(count)).addParam("time", String.valueOf(uptimeMillis3)).addParam("d_type", StatsReporter.indexToString(i)).build();
                StatReceiver.getInstance();
            }
        }
        // Cleared at the end, so a cancel made after this point is ignored.
        running.getAndSet(false);
    }

    /**
     * Type 4 only notifies. Type 0 recycles just its own cached group. Any other type recycles
     * every cached group and then rebuilds the duplicate group before notifying. The flag is false
     * when this is called on cancel from inside a bundle, and true at the end of clean.
     */
    private static void updateCleanState(int i, boolean z) {
        if (i == 4) {
            CallbackRegistry.notifyProgress(i, z);
            return;
        }
        if (i == 0) {
            SoftResultCache.SingletonHolder.getInstance().recycle(i);
        } else {
            SoftResultCache.SingletonHolder.getInstance().recycleAll();
            regroupSelected();
        }
        CallbackRegistry.notifyProgress(i, z);
    }

    /**
     * Unselects the first selected AppBean with this package name, and only while the current type
     * is 4. No callback is fired, and str must not be null.
     */
    public static void removeAppItem(String str) {
        if (currentType == 4) {
            TransportBean transportBean = null;
            Iterator<TransportBean> it = selectedItems.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                TransportBean next = it.next();
                if ((next instanceof AppBean) && str.equals(((AppBean) next).packageName)) {
                    transportBean = next;
                    break;
                }
            }
            if (transportBean != null) {
                updateSelection(transportBean, false);
            }
        }
    }

    /**
     * Resets the selection without firing any callback.
     */
    public static void clearSelection() {
        selectedSize.getAndSet(0);
        selectedItems.clear();
    }

    public static boolean hasSelection() {
        return selectedItems.size() > 0;
    }

    /**
     * Reads the running total under the class lock, as getSelectedCount does for the item count.
     */
    public static synchronized long getSelectedSize() {
        long j;
        synchronized (CleanManager.class) {
            j = selectedSize.get();
        }
        return j;
    }

    public static synchronized int getSelectedCount() {
        int size;
        synchronized (CleanManager.class) {
            size = selectedItems.size();
        }
        return size;
    }

    /**
     * Chooses which result type the next clean and removeFromGroups work on.
     */
    public static void setType(int i) {
        currentType = i;
    }

    public static int getType() {
        return currentType;
    }
}
