package com.ai.vshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.ai.vshare.function.clean.view.activity.CleanMasterActivity;
import com.ai.vshare.function.clean.view.activity.CleanResultActivity;
import com.ai.vshare.function.clean.view.activity.JunkDetailActivity;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.junkclean.worker.DuplicateScanService;
import com.dorrorex.scan.DeviceMediaStore;
import com.share.aio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Two identical photos on the phone: the clean screen, opened from Me, shows the duplicates card;
 * cleaning the copy picked on its detail screen removes that copy only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CleanDuplicatesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A photo as the media scanner leaves it: the file and its MediaStore row. */
    private File photo(String dir, String name) throws Exception {
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir), name);
        file.getParentFile().mkdirs();
        // The same picture each time: a JPEG of a fixed pattern, larger than the 50 KiB minimum.
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 240 * 240; i++) {
            picture.setPixel(i % 240, i / 240, 0xFF000000 | (i * 40503) & 0xFFFFFF);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertTrue(file.length() > 50 * 1024);
        DeviceMediaStore.add(file, 1);
        return file;
    }

    /** Runs the main looper until the condition holds (background scans hand results to it). */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        fail();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The card of the given card type on screen, or null. */
    private static View cardOf(ListView cards, int type) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            int position = cards.getFirstVisiblePosition() + i;
            Object item = cards.getItemAtPosition(position);
            if (item instanceof com.ai.vshare.function.clean.category.CleanCardItem
                    && ((com.ai.vshare.function.clean.category.CleanCardItem) item).type == type) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void duplicatesCardShowsAndCleansThePickedCopy() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        File first = photo("DCIM", "cat.jpg");
        File second = photo("Download", "cat-copy.jpg");
        Activity home = AppStartTest.start().get();
        // Home's start indexes the phone's photos (type 3) from MediaStore.
        await(() -> com.dorrorex.core.scan.FileScanner.listFilesOfType(3).size() == 2);

        home.findViewById(R.id.tab_me).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.clean_manager).performClick();
        CleanMasterActivity clean = next(home, CleanMasterActivity.class);
        // The duplicate search runs in its service, as the system runs a started service.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(DuplicateScanService.class.getName()));
        Robolectric.buildService(DuplicateScanService.class, started[0]).create().startCommand(0, 1);
        ListView cards = clean.findViewById(R.id.content_list);
        View[] card = new View[1];
        await(() -> (card[0] = cardOf(cards, 4)) != null && card[0].isShown());
        String texts = AppStartTest.draw(clean, "history/clean");
        // The first card: the phone's storage, 44 of its 64 GB used.
        assertTrue(texts, texts.contains("\n" + clean.getString(R.string.phone) + "\n44.00GB\n"));

        card[0].performClick();
        JunkDetailActivity detail = next(clean, JunkDetailActivity.class);
        ListView rows = detail.findViewById(R.id.junk_list);
        // The two copies, then the marker that ends their group, drawn as a divider (no name,
        // size or checkbox); the second copy is picked.
        assertEquals(3, rows.getCount());
        assertEquals(null, rows.getChildAt(2).findViewById(R.id.select_view));
        File picked = new File(((TransportBean) rows.getItemAtPosition(1)).filePath);
        File kept = picked.equals(first) ? second : first;
        rows.getChildAt(1).performClick();
        AppStartTest.draw(detail, "history/clean-detail");
        detail.findViewById(R.id.clean_btn).performClick();
        detail.findViewById(R.id.btn_confirm).performClick();
        next(detail, CleanResultActivity.class);
        // The result screen starts cleaning a second after it opens.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        await(() -> !picked.exists());
        assertTrue(kept.exists());
    }
}
