package com.dorrorex.junkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;

import com.dorrorex.ShareConfig;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.file.SwofConfig;
import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.junkclean.cache.SoftResultCache;
import com.dorrorex.junkclean.group.ChildItem;
import com.dorrorex.junkclean.group.JunkGroup;
import com.dorrorex.junkclean.scan2.CleanManager;
import com.dorrorex.junkclean.scan2.JunkScanner;
import com.dorrorex.junkclean.worker.DuplicateScanService;
import com.dorrorex.scan.DeviceMediaStore;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.sync.ContentResolverHolder;
import com.dorrorex.sync.MediaUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Junk scan and clean: made log files, an APK, a large file and two copies of one document are
 * found per type by JunkScanner and by the duplicate search, then selected and removed by
 * CleanManager; a type with nothing left comes back empty.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Makes a file and, as the device's media scanner would, adds it to MediaStore. */
    private File make(String dir, String name, long size, int seed) throws Exception {
        // The storage root as the app took it at its start (tests share one app process, while
        // Robolectric gives each test its own external storage folder).
        File file = new File(new File(ShareConfig.externalStorageRoot, dir), name);
        file.getParentFile().mkdirs();
        if (size > 1 << 20) {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(size);
            }
        } else {
            byte[] data = new byte[(int) size];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i * seed);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        }
        DeviceMediaStore.add(file, 0);
        return file;
    }

    /** The group of one junk type, as the clean screen asks for it. */
    private static JunkGroup scan(int type) throws InterruptedException {
        final JunkGroup[] result = new JunkGroup[1];
        final CountDownLatch done = new CountDownLatch(1);
        JunkScanner.getInstance().request(type, (t, group) -> {
            result[0] = group;
            done.countDown();
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }

    private static List<String> paths(List<TransportBean> items) {
        List<String> paths = new ArrayList<>();
        for (TransportBean item : items) {
            if (item.filePath != null) {
                paths.add(item.filePath);
            }
        }
        return paths;
    }

    /** Selects the given items of a type and cleans them, as the clean screen does. */
    private static void clean(int type, TransportBean... items) {
        CleanManager.setType(type);
        for (TransportBean item : items) {
            item.isChecked = true;
            CleanManager.setChecked(item, true);
        }
        CleanManager.clean();
    }

    @Test
    public void findsJunkPerTypeAndCleansTheSelection() throws Exception {
        com.dorrorex.util.AppContext.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        Robolectric.setupContentProvider(ContentResolverHolder.class, MediaUris.AUTHORITY);
        GlobalConfig.init(app);
        FileScanner.setConfig(new SwofConfig());
        // On a device the external cache dir is Android/data/<package>/cache, and the cache scan
        // climbs to Android/data for every package's cache folder. Robolectric keeps it elsewhere,
        // so the package folder with its (empty) cache is laid out as a device has it.
        File packages = app.getExternalCacheDir().getParentFile().getParentFile();
        new File(packages, app.getPackageName() + "/cache").mkdirs();

        File log1 = make("logs", "a.log", 60 * 1024, 3);
        File log2 = make("logs", "b.log", 70 * 1024, 5);
        File apk = make("Download", "tool.apk", 80 * 1024, 7);
        // What the system's package parser reads from the APK.
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.tool";
        archive.versionName = "1.0";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = archive.packageName;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        File large = make("Movies", "huge.bin", 12L << 20, 0);
        File copy1 = make("Documents", "paper.pdf", 90 * 1024, 11);
        File copy2 = make("Backup", "paper-copy.pdf", 90 * 1024, 11);
        // The index (APKs, documents) is filled from MediaStore by the typed sync.
        FileScanner.scan(new int[]{4, 6});
        for (int i = 0; i < 500 && (com.dorrorex.core.scan.FileScanner.listFilesOfType(4).size() < 1
                || com.dorrorex.core.scan.FileScanner.listFilesOfType(6).size() < 2); i++) {
            Thread.sleep(20);
        }

        // Logs: one child item standing for both files.
        JunkGroup logs = scan(0);
        assertEquals(1, logs.items.size());
        ChildItem logItem = (ChildItem) logs.items.get(0);
        assertEquals(13, logItem.fileType);
        assertEquals(2, logItem.group.items.size());
        assertEquals(log1.length() + log2.length(), logs.totalSize);
        assertEquals(java.util.Collections.singletonList(apk.getPath()), paths(scan(1).items));
        assertEquals(java.util.Collections.singletonList(large.getPath()), paths(scan(3).items));

        // Duplicates: the scanner hands the search to its own service, which leaves the result in
        // the cache.
        JunkScanner.getInstance().request(2, (t, group) -> { });
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(DuplicateScanService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DuplicateScanService.class, started).create().startCommand(0, 1);
        JunkGroup duplicates = null;
        for (int i = 0; i < 300 && duplicates == null; i++) {
            Thread.sleep(20);
            duplicates = SoftResultCache.SingletonHolder.getInstance().get(2);
        }
        assertNotNull(duplicates);
        // The two copies, then the marker that ends their group.
        assertEquals(3, duplicates.items.size());
        assertTrue(paths(duplicates.items).contains(copy1.getPath()));
        assertTrue(paths(duplicates.items).contains(copy2.getPath()));

        clean(0, logItem);
        clean(1, scan(1).items.get(0));
        clean(3, scan(3).items.get(0));
        clean(2, duplicates.items.get(1));
        assertFalse(log1.exists());
        assertFalse(log2.exists());
        assertFalse(apk.exists());
        assertFalse(large.exists());
        assertTrue(copy1.exists() != copy2.exists());
        assertEquals(0, CleanManager.getSelectedCount());

        // Nothing matches any more: the logs come back as an empty group.
        JunkGroup none = scan(0);
        assertTrue(none.items.isEmpty());
        assertEquals(0, none.totalSize);
    }
}
