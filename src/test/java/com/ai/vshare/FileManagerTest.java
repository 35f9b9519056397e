package com.ai.vshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.filemanager.FileManagerActivity;
import com.ai.vshare.function.filemanager.FileManagerOperateActivity;
import com.ai.vshare.home.search.SearchActivity;
import com.ai.vshare.home.sharecenter.local.SwofConnectEntryActivity;
import com.ai.vshare.util.FileOpener;
import com.ai.vshare.util.StorageUtils;
import com.ai.vshare.widget.SelectView;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.scan.DeviceMediaStore;
import com.share.aio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The file manager from Home, with media files of each kind made on the phone's storage and two
 * apps installed: the Files grid's cells, their labels whole, open their lists, search finds by
 * name, the dashboard's bars match its tabs, and selected files are copied into another folder,
 * deleted and shared. Pictures in target/filemanager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManagerTest {

    private final File root = Environment.getExternalStorageDirectory();
    private Activity home;

    /** Makes a file and, as the device's media scanner would, adds it to MediaStore. */
    private File make(String dir, String name, int mediaType) throws Exception {
        return make(dir, name, mediaType, 256 << 10);
    }

    private File make(String dir, String name, int mediaType, int size) throws Exception {
        File file = new File(new File(root, dir), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((name + "\n").getBytes());
            out.write(new byte[size]);
        }
        DeviceMediaStore.add(file, mediaType);
        return file;
    }

    @Before
    public void startWithMediaFiles() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        make("Music", "song.mp3", MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        make("Movies", "clip.mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        make("DCIM/Camera", "photo.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 512 << 10);
        make("Download", "pack.zip", 0);
        make("Documents", "paper.pdf", 0);
        make("UCDownloads", "page.html", 0);
        app("com.example.notes", 1000L);
        app("com.example.maps", 0L);
        home = AppStartTest.start().get();
        settle(3000);
    }

    /** Installs an app whose apk is a made file; with no first install time it counts as inactive. */
    private static void app(String name, long firstInstall) throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        app.firstInstallTime = firstInstall;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = name;
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".apk");
        Files.write(apk.toPath(), new byte[1024]);
        app.applicationInfo.sourceDir = app.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Lets background loads end and their results reach the main thread. */
    static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 100; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void eachGridCellOpensItsList() throws Exception {
        // The start's last syncs (archives, documents, web pages) begin a second late.
        settle(3000);
        View grid = home.findViewById(R.id.files_layout);
        AppStartTest.draw(home, "filemanager/home");
        // What each list shows of the made files: the music and photo lists group them.
        String[] files = {null, "items", "clip.mp4", "items", "com.example.notes", "pack.zip", "paper.pdf", "page.html"};
        ArrayList<View> cells = new ArrayList<>();
        collect(grid, cells);
        // Once the start's scans end, the cells of the types synced last, archives and documents
        // (the index's types 5 and 6), show the index's counts.
        for (int i = 5; i <= 6; i++) {
            TextView count = cells.get(i).findViewById(R.id.file_category_count_tv);
            assertEquals(String.valueOf(com.dorrorex.core.scan.FileScanner.countAllFiles(i)), count.getText().toString());
        }
        for (int i = 0; i < files.length; i++) {
            TextView label = cells.get(i).findViewById(R.id.file_category_name_tv);
            String name = label.getText().toString();
            assertEquals(name + " whole", 0, label.getLayout().getEllipsisCount(0));
            cells.get(i).performClick();
            Activity manager = Robolectric.buildActivity(FileManagerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            settle(1500);
            String texts = AppStartTest.draw(manager, "filemanager/cell" + i);
            assertEquals(name, ((TextView) manager.findViewById(R.id.back_btn)).getText().toString());
            assertTrue(name + ":\n" + texts, files[i] == null || texts.contains(files[i]));
            if (i == 4) {
                // Both tabs' counts show on opening, the inactive one (the app with no install
                // time) before it is tapped.
                ViewGroup tabs = manager.findViewById(R.id.cate_title_layout);
                assertNotEquals("(0)", ((TextView) tabs.getChildAt(1).findViewById(R.id.cate_title)).getText().toString());
            }
        }
    }

    @Test
    public void searchShowsItsFieldAndTheResultsOfAQuery() throws Exception {
        home.findViewById(R.id.swof_search_btn).performClick();
        Activity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        EditText field = (EditText) search.findViewById(R.id.search_tv);
        field.setText("song");
        AppStartTest.answerPermissions(search);
        settle(1500);
        String texts = AppStartTest.draw(search, "filemanager/search");
        ListAdapter results = ((ListView) search.findViewById(R.id.search_result_lv)).getAdapter();
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < results.getCount(); i++) {
            if (results.getItem(i) instanceof TransportBean) {
                found.append(((TransportBean) results.getItem(i)).filePath).append('\n');
            }
        }
        assertTrue(field.isShown() && field.getWidth() > search.getWindow().getDecorView().getWidth() / 2);
        assertTrue(texts + found, found.toString().contains("/Music/song.mp3\n"));
        field.setText("nothing");
        AppStartTest.answerPermissions(search);
        settle(1500);
        assertTrue(search.findViewById(R.id.no_result_view).isShown());
    }

    @Test
    public void dashboardBarsMatchTheirTabs() throws Exception {
        home.findViewById(R.id.tab_me).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.item_file_manager).performClick();
        Activity dashboard = Robolectric.buildActivity(FileManagerOperateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        settle(2000);
        // The first tab, Music, lists the song; the bar's music and photo segments are their sizes.
        String texts = AppStartTest.draw(dashboard, "filemanager/dashboard");
        assertTrue(texts, texts.contains(dashboard.getString(R.string.swof_tab_name_music) + "\n") && texts.contains("song\n"));
        float total = StorageUtils.getTotalStorageBytes();
        assertEquals(new File(root, "DCIM/Camera/photo.jpg").length() / total, weight(dashboard, R.id.ly_weight_photo), 1e-9);
        assertEquals(new File(root, "Music/song.mp3").length() / total, weight(dashboard, R.id.ly_weight_music), 1e-9);
    }

    private static float weight(Activity activity, int id) {
        return ((LinearLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).weight;
    }

    /** The list row that shows the name. */
    private static View row(Activity activity, String name) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void selectedFilesAreCopiedIntoAnotherFolderDeletedAndShared() throws Exception {
        File work = new File(root, "work");
        File dest = new File(work, "dest");
        make("work/dest", "old.txt", 0);
        File one = make("work", "one.txt", 0);
        File two = make("work", "two.txt", 0);
        // A folder received from a friend opens in the file manager, as the history list opens it.
        TransportBean folder = new TransportBean();
        folder.fileType = 4;
        folder.filePath = work.getPath();
        FileOpener.openItem(home, folder);
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle(1500);
        manager.findViewById(R.id.tv_edit).performClick();
        row(manager, "one.txt").findViewById(R.id.swof_check_area).performClick();
        row(manager, "two.txt").findViewById(R.id.swof_check_area).performClick();
        // The folder row opens the folder; back returns to the parent, the selection kept.
        row(manager, "dest").performClick();
        settle(1000);
        manager.onBackPressed();
        settle(1000);
        assertTrue(((SelectView) row(manager, "two.txt").findViewById(R.id.swof_doc_item_checkbox)).isSelected());
        row(manager, "dest").performClick();
        settle(1000);
        AppStartTest.draw(manager, "filemanager/copy");
        manager.findViewById(R.id.copy_here).performClick();
        settle(1000);
        for (File f : new File[]{one, two}) {
            assertTrue(Arrays.equals(Files.readAllBytes(f.toPath()),
                    Files.readAllBytes(new File(dest, f.getName()).toPath())));
        }
        manager.findViewById(R.id.tv_edit).performClick();
        settle(500);
        row(manager, "one.txt").findViewById(R.id.swof_check_area).performClick();
        settle(500);
        manager.findViewById(R.id.tv_delete).performClick();
        settle(300);
        AppStartTest.draw(manager, "filemanager/delete");
        manager.findViewById(R.id.btn_confirm).performClick();
        settle(1000);
        assertFalse(new File(dest, "one.txt").exists());
        assertTrue(new File(dest, "two.txt").exists());
        manager.findViewById(R.id.tv_share).performClick();
        assertEquals(SwofConnectEntryActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        AppStartTest.draw(manager, "filemanager/share");
    }

    private static void collect(View v, ArrayList<View> out) {
        if (v.hasOnClickListeners()) {
            out.add(v);
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
