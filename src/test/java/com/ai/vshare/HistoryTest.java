package com.ai.vshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.home.RecordActivity;
import com.ai.vshare.home.shareitem.ShareItem;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.data.RecordDbManager;
import com.share.aio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Transfer history as a transfer leaves it (three peers, sent and received, one failed): each
 * peer's session lists its rows, and the records screen lists them per tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    private HomeActivity home;

    /**
     * As the transport records a finished task, its file on the phone's storage (a photo is a
     * real JPEG); state 0 done, 1 failed.
     */
    private static void transfer(String peer, int id, String name, int fileType, boolean sent, int state) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "AllInOneShare/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (fileType == 5) {
                Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                photo.eraseColor(0xFF2E7D32);
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[4096]);
            }
        }
        ProgressBean bean = new ProgressBean();
        bean.hashId = id;
        bean.nameKey = name;
        bean.filePath = file.getPath();
        bean.fileType = fileType;
        bean.fileSize = file.length();
        bean.hasHash = sent ? 1 : 0;
        bean.digest = peer;
        bean.state = state;
        bean.sizeKind = state == 1 ? 208 : 0;
        bean.timestamp = System.currentTimeMillis() - 60_000 + id;
        RecordDbManager.getInstance().addTransfer(bean);
        RecordDbManager.getInstance().insertRecord(bean);
    }

    private static void peer(String id, String name) {
        DeviceInfo device = new DeviceInfo();
        device.utdid = id;
        device.name = name;
        RecordDbManager.getInstance().insertConnect(device);
    }

    static void drainDb() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        RecordDbManager.getInstance().handler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            drainDb();
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void startWithHistory() throws Exception {
        home = (HomeActivity) AppStartTest.start().get();
        peer("peer-a", "Anna");
        peer("peer-b", "Ben");
        peer("peer-c", "Cleo");
        transfer("peer-a", 11, "clip.mp4", 2, true, 0);
        transfer("peer-a", 12, "beach.jpg", 5, false, 0);
        transfer("peer-a", 13, "plan.pdf", 3, true, 0);
        transfer("peer-b", 21, "song.mp3", 1, false, 0);
        transfer("peer-b", 22, "movie.mp4", 2, false, 1);
        transfer("peer-c", 31, "notes.pdf", 3, true, 0);
        transfer("peer-c", 32, "cat.jpg", 5, true, 0);
        idle();
    }

    /** Waits for the rows that the loader hands in on its work thread. */
    static void awaitRows(ListView list) throws InterruptedException {
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        Thread.sleep(300);
        idle();
    }

    @Test
    public void eachPeersSessionListsItsRowsWithTheirIcons() throws Exception {
        home.findViewById(R.id.tab_friend).performClick();
        idle();
        ListView peers = home.findViewById(R.id.history_user_listview);
        // The three peers, and the team entry that the app adds with its one text row.
        assertEquals(4, peers.getCount());
        // Each row shows its avatar (a peer's letter in a circle), sized.
        AppStartTest.draw(home, "history/friends");
        for (int i = 0; i < peers.getChildCount(); i++) {
            ImageView avatar = peers.getChildAt(i).findViewById(R.id.user_icon_iv);
            assertTrue(avatar.getWidth() > 1 && avatar.getHeight() > 1 && avatar.getDrawable() != null);
        }
        for (int i = 0; i < peers.getCount(); i++) {
            String peer = ((ShareItem) peers.getItemAtPosition(i)).path;
            peers.performItemClick(peers.getChildAt(i), i, i);
            ListView rows = home.findViewById(R.id.session_list);
            awaitRows(rows);
            AppStartTest.draw(home, "history/session-" + peer);
            assertTrue(rows.isShown());
            assertEquals(peer.equals("peer-a") ? 3 : peer.startsWith("peer-") ? 2 : 1, rows.getCount());
            // The back control and the peer's name stand side by side in the title row.
            assertTrue(home.findViewById(R.id.btn_exit).getRight() <= home.findViewById(R.id.connect_name).getLeft());
            for (int j = 0; j < rows.getChildCount(); j++) {
                ProgressBean item = (ProgressBean) rows.getItemAtPosition(rows.getFirstVisiblePosition() + j);
                assertTrue(peer.equals(item.digest));
                assertTrue(rows.getChildAt(j).findViewById(R.id.avatar).getWidth() > 0);
                View icon = rows.getChildAt(j).findViewById(R.id.file_icon);
                if (item.fileType == 2 || item.fileType == 5) {
                    assertTrue(icon.isShown() && icon.getWidth() > 0 && ((ImageView) icon).getDrawable() != null);
                    // The name lies on the thumbnail, not pushed below it.
                    View name = rows.getChildAt(j).findViewById(R.id.file_name);
                    Rect on = new Rect(), under = new Rect();
                    icon.getGlobalVisibleRect(on);
                    name.getGlobalVisibleRect(under);
                    assertTrue(name.isShown() && on.contains(under));
                }
            }
            home.onBackPressed();
            idle();
        }
    }

    /** The view under view whose tag is the given value. */
    static View tagged(View view, Object tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void recordsScreenListsRowsAndDeletesTheSelection() throws Exception {
        home.findViewById(R.id.tab_me).performClick();
        idle();
        home.findViewById(R.id.item_record).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class, next).setup().get();
        ViewPager pager = records.findViewById(R.id.view_pager);
        ListView received = pager.getChildAt(0).findViewById(R.id.swof_fragment_record_listview);
        awaitRows(received);
        String shown = AppStartTest.draw(records, "history/records");
        // One title row, the tabs right under it: the title bar's own default bar stays behind it.
        assertFalse(shown.contains(records.getString(R.string.swof_top_title)));
        assertEquals(globalRect(records.findViewById(R.id.title_layout)).bottom, globalRect(records.findViewById(R.id.pager_tab)).top);
        // Three received rows (one failed) under a blank header; the tab labels stand out.
        assertEquals(3, received.getAdapter().getCount() - received.getHeaderViewsCount());
        assertEquals("", texts(received.getChildAt(0)));
        for (String tab : new String[]{records.getString(R.string.Received), records.getString(R.string.Sent)}) {
            ArrayList<View> found = new ArrayList<>();
            records.findViewById(R.id.pager_tab).findViewsWithText(found, tab, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(((TextView) found.get(0)).getCurrentTextColor() != Color.WHITE);
        }

        // More -> Select: the bar sits under the list; pick the photo's row and delete it.
        records.findViewById(R.id.btn_more).performClick();
        tagged(shadowOf(records.getApplication()).getLatestPopupWindow().getContentView(), 0).performClick();
        idle();
        View bar = records.findViewById(R.id.file_select_view);
        assertTrue(received.isShown() && bar.isShown());
        assertTrue(pager.getBottom() <= bar.getTop());
        TextView delete = records.findViewById(R.id.tv_send_MB);
        assertEquals(records.getString(R.string.menu_delete), delete.getText().toString());
        // The photo's row: its thumbnail keeps to its slot, clear of the name and of the select
        // circle, which lies inside the window; tapping the circle picks the photo.
        View row = null;
        for (int i = 0; i < received.getChildCount(); i++) {
            if (texts(received.getChildAt(i)).startsWith("beach.jpg\n")) {
                row = received.getChildAt(i);
            }
        }
        Rect icon = globalRect(row.findViewById(R.id.record_item_icon));
        Rect circle = globalRect(row.findViewById(R.id.file_item_check));
        assertTrue(icon.width() > 0 && ((ImageView) row.findViewById(R.id.record_item_icon)).getDrawable() != null);
        assertFalse(Rect.intersects(icon, globalRect(row.findViewById(R.id.record_item_file_name))) || Rect.intersects(icon, circle));
        assertTrue(circle.width() > 0 && new Rect(0, 0, 320, 470).contains(circle));
        row.findViewById(R.id.select_button_container).performClick();
        idle();
        AppStartTest.draw(records, "history/records-select");
        records.findViewById(R.id.btn_send_select).performClick();
        records.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(2, received.getAdapter().getCount() - received.getHeaderViewsCount());
        for (ProgressBean left : RecordDbManager.getInstance().queryHistoryByType(0)) {
            assertTrue(left.hashId != 12);
        }
        assertEquals(2, RecordDbManager.getInstance().queryHistoryByType(0).size());
    }

    static Rect globalRect(View view) {
        Rect at = new Rect();
        view.getGlobalVisibleRect(at);
        return at;
    }

    /** The texts shown under a view, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        AppStartTest.texts(view, out, new ArrayList<Rect>());
        return out.toString();
    }
}
