package com.dorrorex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorrorex.file.SwofConfig;
import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.media.MediaEventListener;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.sync.ContentResolverHolder;
import com.dorrorex.sync.MediaUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The file index behind the scanner facade: a sync by category, deletion, and the change watch. */
@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File root;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        // As the system does at the start: the manifest's index provider, on this test's files.
        Robolectric.setupContentProvider(ContentResolverHolder.class, MediaUris.AUTHORITY);
        GlobalConfig.init(app);
        // The settings that the app's start hands to the facade (default extensions).
        FileScanner.setConfig(new SwofConfig());
    }

    @After
    public void tearDown() {
        FileScanner.stop();
    }

    /** Makes a file and, as the device's media scanner would, adds it to MediaStore. */
    private File make(String dir, String name, int mediaType) throws IOException {
        File file = new File(new File(root, dir), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        DeviceMediaStore.add(file, mediaType);
        return file;
    }

    private static List<String> paths(List<FileEntry> entries) {
        List<String> paths = new ArrayList<>();
        for (FileEntry entry : entries) {
            paths.add(entry.path);
        }
        return paths;
    }

    /** Waits until the typed syncs of the given types have all ended. */
    private static void syncAndWait(int... types) throws InterruptedException {
        final CountDownLatch ended = new CountDownLatch(types.length);
        MediaEventListener listener = new MediaEventListener() {
            public void onMediaChanged(int type) {}
            public void onPathChanged(int type, String path) {}
            public void onMediaRemoved(int type) { ended.countDown(); }
            public void onMediaUpdated(int type) {}
        };
        FileScanner.addListener(listener);
        FileScanner.scan(types);
        assertTrue(ended.await(30, TimeUnit.SECONDS));
        FileScanner.removeListener(listener);
    }

    @Test
    public void indexesFilesByCategoryAndDropsDeletedOnes() throws Exception {
        File mp3 = make("Music", "song.mp3", MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        File mp4 = make("Movies", "clip.mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        File jpg = make("DCIM", "photo.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        File apk = make("Download", "tool.apk", 0);
        File zip = make("Download", "pack.zip", 0);
        File pdf = make("Documents", "paper.pdf", 0);
        File html = make("Download", "page.html", 0);
        syncAndWait(1, 2, 3, 4, 5, 6, 7);

        File[] byType = {null, mp3, mp4, jpg, apk, zip, pdf, html};
        for (int type = 1; type <= 7; type++) {
            List<String> found = paths(com.dorrorex.core.scan.FileScanner.listFilesOfType(type));
            assertEquals("type " + type, 1, found.size());
            assertEquals(byType[type].getAbsolutePath(), found.get(0));
            assertEquals("type " + type, 1, com.dorrorex.core.scan.FileScanner.countAllFiles(type));
        }

        assertTrue(FileScanner.deleteFile(mp3));
        assertFalse(mp3.exists());
        // The row leaves the index itself, not only the listing of existing files.
        try (Cursor rows = ContentResolverHolder.get().query(MediaUris.AudioUris.getUri(), null, "_data = ?",
                new String[]{mp3.getAbsolutePath()}, null)) {
            assertEquals(0, rows.getCount());
        }
        assertTrue(com.dorrorex.core.scan.FileScanner.listFilesOfType(1).isEmpty());
        assertEquals(0, com.dorrorex.core.scan.FileScanner.countAllFiles(1));
    }

    @Test
    public void fileCreatedInWatchedFolderAfterStartIsIndexed() throws Exception {
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        FileScanner.start();
        // The watch is set up on background threads.
        Thread.sleep(1000);
        File pdf = new File(download, "later.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(new byte[2048]);
        }
        boolean indexed = false;
        for (int i = 0; i < 50 && !indexed; i++) {
            // Changes are batched for 800 ms of the app's clock before they are synced.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            Thread.sleep(200);
            indexed = paths(com.dorrorex.core.scan.FileScanner.listFilesOfType(6)).contains(pdf.getAbsolutePath());
        }
        assertTrue(indexed);
    }

    private File write(File dir, String name, int bytes) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void indexedQueryAppliesNameSizeExcludeAndOrderRules() throws Exception {
        make("DCIM", "a_b.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        make("DCIM", "axb.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        make("Hidden", "a_b2.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        syncAndWait(3);

        // '_' in a name keyword is taken literally, not as the LIKE wildcard.
        ScanConfig.ScanConfigBuilder byName = new ScanConfig.ScanConfigBuilder();
        byName.mode = 3;
        byName.sortBy = 1;
        byName.sortOrder = 1;
        List<String> names = new ArrayList<>();
        for (FileEntry entry : FileScanner.scan(byName.setFilterPaths("a_b").build()).getItems()) {
            names.add(entry.name);
        }
        assertEquals(java.util.Arrays.asList("a_b2.jpg", "a_b.jpg"), names);

        byName.excludes = java.util.Arrays.asList("/Hidden/");
        assertEquals(1, FileScanner.scan(byName.build()).getCount());

        ScanConfig.ScanConfigBuilder bySize = new ScanConfig.ScanConfigBuilder();
        bySize.mode = 3;
        bySize.minSize = 2048;
        assertTrue(FileScanner.scan(bySize.build()).getItems().isEmpty());
    }

    @Test
    public void walkOfGivenFoldersFiltersBySuffixSizeAndExcludes() throws Exception {
        File logs = new File(root, "walk");
        File big = write(new File(logs, "deep/er"), "big.log", 4096);
        write(logs, "small.log", 10);
        write(logs, "big.txt", 4096);
        write(new File(logs, "skip"), "big.log", 4096);

        ScanConfig.ScanConfigBuilder builder = new ScanConfig.ScanConfigBuilder();
        builder.folders = new String[]{logs.getAbsolutePath()};
        builder.minSize = 1024;
        builder.excludes = java.util.Arrays.asList("/skip");
        List<FileEntry> found = FileScanner.scan(builder.extensions(new String[]{".log"}).build()).getItems();
        assertEquals(1, found.size());
        assertEquals(big.getAbsolutePath(), found.get(0).path);
        assertEquals(4096, found.get(0).size);
    }
}
