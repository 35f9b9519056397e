package com.ai.vshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.home.sharecenter.local.FileDetailsActivity;
import com.ai.vshare.util.AppUtils;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.scan.DeviceMediaStore;
import com.share.aio.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.stream.IntStream;

import feedserver.FeedServer;
import fi.iki.elonen.NanoHTTPD;

/**
 * From home, by tapping: the Me tab, profile edit, transfer records, the file managers, the
 * cleaner, friends' statuses, the status feed, its player and the video player each show the
 * controls their code finds, whole inside the 320x470 window, each with a word or a drawable;
 * labels on one line. File details (which nothing starts) do the same on a file, a folder and a
 * missing path.
 * Writes each screen to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenControlsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void screensShowTheirControlsWholeAndWorded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A phone in India with WhatsApp, one friend's status saved, one video on it, and the
        // status feed from the feed server's stand-in.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "WhatsApp/Media/.Statuses/friend.mp4"));
        File clip = write(new File(root, "Movies/clip.mp4"));
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        DeviceMediaStore.add(clip, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        FeedServer server = new FeedServer(write(new File(tmp.newFolder("feed"), "a.mp4")).getParentFile(), 0, 2, "YOUR_SIGN_SECRET");
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        try {
            SettingsPrefs.putString("swof_setting", "status_api_url", "http://127.0.0.1:" + server.getListeningPort());
            HomeActivity home = (HomeActivity) AppStartTest.start().get();

            home.findViewById(R.id.tab_me).performClick();
            shown(home, "me", R.id.profile_section, R.id.avatar, R.id.user_name, R.id.clean_manager,
                    R.id.clean_master_red_point, R.id.item_file_manager, R.id.phone_data_migration,
                    R.id.phone_clone_red_point, R.id.private_space, R.id.connect_pc, R.id.connect_pc_red_point,
                    R.id.item_record, R.id.share_me, R.id.item_setting);

            home.findViewById(R.id.profile_section).performClick();
            Activity profile = opened(home);
            profile.findViewById(R.id.profile_section).performClick();
            Activity edit = opened(profile);
            shown(edit, "profile_edit", R.id.title_text, R.id.avatar, R.id.user_name,
                    R.id.nick_name_edit_img, R.id.camera_capture, R.id.album_pick);
            // The pencil starts name editing; a new name brings Save.
            edit.findViewById(R.id.nick_name_edit_img).performClick();
            ((TextView) edit.findViewById(R.id.name_editor)).setText("Ann");
            shown(edit, "profile_edit_name", R.id.name_editor, R.id.nick_name_clear_img, R.id.edit_line, R.id.btn_save);

            home.findViewById(R.id.item_record).performClick();
            shown(opened(home), "record", R.id.title_text, R.id.btn_more);
            home.findViewById(R.id.item_file_manager).performClick();
            shown(opened(home), "file_manager_operate", R.id.title_text, R.id.swof_search_btn, R.id.btn_more);
            home.findViewById(R.id.clean_manager).performClick();
            shown(opened(home), "clean_master", R.id.title_text);

            // Share tab: the status page (friends' strip over the feed), then the Files page's
            // Videos category opens the file manager.
            home.findViewById(R.id.tab_connect).performClick();
            for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end
                    && home.findViewById(R.id.pgc_download_btn) == null; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
            }
            shown(home, "status", R.id.tvFrendsStatus, R.id.ivRefresh, R.id.ivArrow, R.id.llOpenStatusList, R.id.pgc_download_btn, R.id.pgc_whatsapp_btn);
            // A feed card opens the status player: back, like and share each show a mark (a
            // layered shape: arrow, heart, arrow), download its word.
            View card = home.findViewById(R.id.pgc_download_btn);
            while (!(card.getParent() instanceof RecyclerView)) {
                card = (View) card.getParent();
            }
            card.performClick();
            Activity statusPlayer = opened(home);
            // Not on Wi-Fi: the player asks first.
            statusPlayer.findViewById(R.id.btn_confirm).performClick();
            shown(statusPlayer, "status_player");
            ViewGroup frame = statusPlayer.findViewById(R.id.player_container);
            ImageView back = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
            assertTrue(back.isShown() && back.getDrawable() instanceof LayerDrawable);
            ArrayList<View> download = new ArrayList<>();
            frame.findViewsWithText(download, statusPlayer.getString(R.string.download_tab_name_dwonload), View.FIND_VIEWS_WITH_TEXT);
            ViewGroup actions = (ViewGroup) download.get(0).getParent().getParent();
            ViewGroup like = (ViewGroup) actions.getChildAt(0);
            ViewGroup share = (ViewGroup) actions.getChildAt(1);
            for (View icon : new View[]{((ViewGroup) like.getChildAt(0)).getChildAt(0), share.getChildAt(0)}) {
                assertTrue(icon.isShown() && ((ImageView) icon).getDrawable() instanceof LayerDrawable);
            }
            // Share -> WhatsApp -> back: the white controls and counts stay on the page's dark ground.
            share.performClick();
            Intent sent = null;
            for (long end = System.currentTimeMillis() + 20_000; sent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
                sent = shadowOf(statusPlayer).getNextStartedActivity();
            }
            shadowOf(statusPlayer).receiveResult(sent, Activity.RESULT_CANCELED, null);
            shown(statusPlayer, "status_player_shared");
            assertEquals(0xFF111111, ((ColorDrawable) frame.getBackground()).getColor());
            home.findViewById(R.id.llOpenStatusList).performClick();
            shown(opened(home), "friends_feeds", R.id.back_btn, R.id.tvDate, R.id.ivPlay, R.id.download_btn,
                    R.id.tvDownload, R.id.download_btn_icon, R.id.whatsapp_btn, R.id.tvWhatsApp, R.id.whatsapp_btn_icon);

            View videos = withText(home.getWindow().getDecorView(), home.getString(R.string.video));
            while (!videos.hasOnClickListeners()) {
                videos = (View) videos.getParent();
            }
            videos.performClick();
            Activity files = opened(home);
            shown(files, "file_manager", R.id.back_btn, R.id.search_btn);
            // A tap on a video in a list opens the player on it (the Videos list here stays empty).
            TransportBean item = new TransportBean();
            item.filePath = clip.getAbsolutePath();
            item.nameKey = clip.getName();
            item.fileType = 2;
            AppUtils.openItem(files, item);
            Activity player = opened(files);
            shown(player, "video_player", R.id.video_name_tv, R.id.video_open_others_btn, R.id.video_play_seekbar,
                    R.id.video_duration_tv, R.id.video_pre_btn, R.id.video_play_btn, R.id.video_next_btn);
        } finally {
            server.stop();
        }
    }

    @Test
    public void fileDetailsOpenOnAFileAFolderAndAMissingPath() throws Exception {
        File file = write(new File(Environment.getExternalStorageDirectory(), "Download/notes.txt"));
        for (File path : new File[]{file, file.getParentFile(), new File(file.getParentFile(), "gone.txt")}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDetailsActivity.class)
                    .putExtra("KEY_FILE_PAHT", path.getPath());
            Activity details = Robolectric.buildActivity(FileDetailsActivity.class, intent).setup().get();
            // The title, the labels and Copy; Open folder but on a folder; the values of what exists.
            int[] labels = {R.id.details_share_back_btn, R.id.file_name, R.id.btn_file_name_copy, R.id.file_folder,
                    R.id.file_size_or_number, R.id.file_last_modify};
            int[] more = path.isDirectory() ? new int[]{R.id.tv_file_name, R.id.tv_file_size_or_number, R.id.tv_file_last_modify}
                    : path.exists() ? new int[]{R.id.btn_file_open_folder, R.id.tv_file_name, R.id.tv_file_size_or_number, R.id.tv_file_last_modify}
                    : new int[]{R.id.btn_file_open_folder};
            shown(details, "file_details_" + path.getName(), IntStream.concat(IntStream.of(labels), IntStream.of(more)).toArray());
            assertEquals(path.isDirectory(), details.findViewById(R.id.btn_file_open_folder).getVisibility() == View.GONE);
        }
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[2048]);
        return file;
    }

    /** The activity that from started last, created, started and resumed. */
    private static Activity opened(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        return opened;
    }

    /**
     * Draws the screen to target/screens/name.png and checks each control: shown, whole inside the
     * window, and with a word (on one line) or a drawable, or (a plain view) a size.
     */
    private static void shown(Activity activity, String name, int... ids) throws Exception {
        ShadowLooper.idleMainLooper();
        AppStartTest.draw(activity, "screens/" + name);
        View decor = activity.getWindow().getDecorView();
        for (int id : ids) {
            View view = activity.findViewById(id);
            String what = name + ": " + activity.getResources().getResourceEntryName(id);
            assertTrue(what + " shown", view != null && view.isShown());
            Rect at = new Rect();
            assertTrue(what + " on screen", view.getGlobalVisibleRect(at));
            assertEquals(what + " whole", view.getWidth() + "x" + view.getHeight(), at.width() + "x" + at.height());
            assertTrue(what + " inside", new Rect(0, 0, decor.getWidth(), decor.getHeight()).contains(at));
            if (view instanceof TextView && !(view instanceof android.widget.EditText)) {
                TextView text = (TextView) view;
                assertTrue(what + " worded", text.getText().length() > 0 || text.getCompoundDrawables()[0] != null);
                assertTrue(what + " one line", text.getLineCount() <= 1);
            } else if (view instanceof ImageView) {
                assertNotNull(what + " drawn", ((ImageView) view).getDrawable());
            } else {
                assertTrue(what + " sized", view.getWidth() > 0 && view.getHeight() > 0);
            }
        }
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
