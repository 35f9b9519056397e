package com.ai.vshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.me.SettingActivity;
import com.ai.vshare.home.me.profile.NameActivity;
import com.ai.vshare.home.me.profile.ProfileActivity;
import com.ai.vshare.home.me.profile.ProfileEditActivity;
import com.ai.vshare.home.search.SearchActivity;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.config.TransferManager;
import com.dorrorex.scan.DeviceMediaStore;
import com.share.aio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * From Home, by tapping: Me's profile and settings show each row's label and its value (or a grey
 * placeholder) side by side; a name typed on the Name screen is saved with its Save; a photo
 * picked from the album, cropped by the gallery, is saved as the avatar and shown on Me; the
 * search shows nothing but its input until a word is typed, then the matching photo's row with
 * its thumbnail and its group's count.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeEntriesTest {

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A blue photo of the given size, written as a JPEG to FILE. */
    private static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Home's Me tab, then its profile section: the profile screen. */
    private static ProfileActivity profile(Activity home) {
        home.findViewById(R.id.tab_me).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.profile_section).performClick();
        return next(home, ProfileActivity.class);
    }

    /** The view shows inside the window, at a width, with its word or its placeholder. */
    private static void worded(Activity on, int id) {
        TextView view = on.findViewById(id);
        Rect at = new Rect();
        assertTrue(view.isShown() && view.getGlobalVisibleRect(at) && view.getWidth() > 0);
        assertTrue(new Rect(0, 0, 320, 470).contains(at));
        assertTrue(view.getText().length() > 0 || view.getHint().length() > 0);
    }

    @Test
    public void profileAndSettingsShowTheirValues() throws Exception {
        Activity home = AppStartTest.start().get();
        ProfileActivity profile = profile(home);
        AppStartTest.draw(profile, "me/profile");
        worded(profile, R.id.text_name);
        worded(profile, R.id.text_sex);
        home.findViewById(R.id.item_setting).performClick();
        SettingActivity settings = next(home, SettingActivity.class);
        AppStartTest.draw(settings, "me/settings");
        worded(settings, R.id.tv_language);
        // Language -> another one: the confirm dialog's buttons keep their words on one line.
        settings.findViewById(R.id.rl_language).performClick();
        ShadowLooper.idleMainLooper();
        ListView languages = shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_populist);
        languages.getChildAt(1).findViewById(R.id.select_item_container).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        AppStartTest.draw(dialog.getWindow(), "me/language-dialog");
        assertEquals(1, ((TextView) dialog.findViewById(R.id.btn_confirm)).getLineCount());
        assertEquals(1, ((TextView) dialog.findViewById(R.id.btn_cancel)).getLineCount());
    }

    @Test
    public void nameTypedIsSavedWithSave() throws Exception {
        Activity home = AppStartTest.start().get();
        ProfileActivity profile = profile(home);
        profile.findViewById(R.id.ly_name).performClick();
        NameActivity name = next(profile, NameActivity.class);
        ((TextView) name.findViewById(R.id.name)).setText("Ann");
        AppStartTest.draw(name, "me/name");
        // The back control (its arrow and the title) and Save share the title row.
        worded(name, R.id.title_text);
        assertNotNull(((TextView) name.findViewById(R.id.title_text)).getCompoundDrawables()[0]);
        worded(name, R.id.btn_save);
        name.findViewById(R.id.btn_save).performClick();
        assertTrue(name.isFinishing());
        assertEquals("Ann", TransferManager.getInstance().getUserInfo().avatarName);
        assertEquals("Ann", name.getSharedPreferences("swof_setting", 0).getString("userName", null));
    }

    @Test
    public void albumPhotoBecomesTheAvatar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = AppStartTest.start().get();
        // The phone's gallery, which also crops (another app), answers the app's requests.
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.Pick");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addAction("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        File photo = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg"), 200, 150);

        ProfileActivity profile = profile(home);
        profile.findViewById(R.id.profile_section).performClick();
        ProfileEditActivity edit = next(profile, ProfileEditActivity.class);
        edit.findViewById(R.id.album_pick).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop screen writes its 200x150 crop of the photo where the app asked.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(photo), crop.getData());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()), 200, 150);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(edit.findViewById(R.id.btn_save).isShown());
        edit.findViewById(R.id.btn_save).performClick();

        // Saved as the avatar file, a circle as wide as the crop's shorter side, and shown on Me.
        File saved = AvatarInfo.avatarFile(TransferManager.getInstance().getUserInfo().avatarKey);
        for (int i = 0; i < 100 && BitmapFactory.decodeFile(saved.getPath()) == null; i++) {
            Thread.sleep(50);
        }
        Bitmap avatar = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(150, avatar.getWidth());
        assertEquals(150, avatar.getHeight());
        ShadowLooper.idleMainLooper();
        AppStartTest.draw(home, "me/avatar");
        ImageView shown = home.findViewById(R.id.avatar);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        assertEquals(150, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void searchShowsItsFindingsOnly() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        File photo = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/lake.jpg"), 240, 240);
        DeviceMediaStore.add(photo, 1);

        Activity home = AppStartTest.start().get();
        // Home's start indexes the phone's photos (type 3) from MediaStore.
        for (int i = 0; i < 100 && com.dorrorex.core.scan.FileScanner.listFilesOfType(3).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        home.findViewById(R.id.swof_search_btn).performClick();
        SearchActivity search = next(home, SearchActivity.class);
        assertFalse(search.findViewById(R.id.no_result_view).isShown());
        assertFalse(search.findViewById(R.id.loading_view).isShown());
        ((TextView) search.findViewById(R.id.search_tv)).setText("lake");
        ListView results = search.findViewById(R.id.search_result_lv);
        for (int i = 0; i < 100 && (!results.isShown() || results.getChildCount() < 2); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        worded(search, R.id.file_count);
        ImageView icon = results.getChildAt(1).findViewById(R.id.icon_select);
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        AppStartTest.draw(search, "me/search");
        assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0 && icon.getDrawable() != null);
        assertFalse(search.findViewById(R.id.loading_view).isShown());
    }
}
