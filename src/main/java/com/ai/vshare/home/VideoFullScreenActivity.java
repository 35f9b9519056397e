/*
 * Plays one local video full screen and can step through an optional list of videos passed in the
 * intent. onCreate takes the "video_item" extra, or else the "video_list" entry at "video_pos",
 * and closes with a toast if that item or its file is missing. It then binds VideoMenuView to the
 * shared VideoPlayerManager and starts playback through togglePlay. A size callback on the shared
 * player sets the screen orientation, and onDetachedFromWindow clears the manager's controls,
 * pending seek and player listeners after release. Each button tap also sends a click log under
 * "v_play".
 */
package com.ai.vshare.home;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.home.share.views.video.TexturePlayerView;
import com.ai.vshare.home.share.views.video.VideoMenuView;
import com.ai.vshare.home.share.views.video.VideoPlayerManager;
import com.ai.vshare.home.share.views.video.PlayerWrapper;
import com.ai.vshare.util.FileOpener;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoFullScreenActivity extends BaseActivity implements View.OnClickListener {

    private TexturePlayerView textureView;

    private TextView nameView;

    private VideoMenuView menuView;

    private TransportBean currentItem;

    /**
     * Set by the size callback and passed to menuView.setScreenDirection. It is true when the
     * video's height is at least its width.
     */
    public boolean landscape = false;

    /**
     * Index of the current item in itemList. When there is no list, it still holds the "video_pos"
     * extra, which defaults to 0.
     */
    private int position = 0;

    private ArrayList<TransportBean> itemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_full_screen);
        position = getIntent().getIntExtra("video_pos", 0);
        itemList = getIntent().getParcelableArrayListExtra("video_list");
        currentItem = getIntent().getParcelableExtra("video_item");
        // The list is used only when no single item was passed. An out-of-range position falls
        // back to index 0: with position 5 and 3 items, item 0 plays and position is reset to 0.
        if (currentItem == null && itemList != null) {
            if (position < itemList.size()) {
                currentItem = itemList.get(position);
            } else if (!itemList.isEmpty()) {
                position = 0;
                currentItem = itemList.get(position);
            }
        }
        // With neither extra, an empty list or no path, the screen shows a toast and closes before
        // any view is bound. The fields used later therefore stay null.
        if (currentItem == null || currentItem.filePath == null) {
            ToastUtils.showToast(this, getResources().getString(R.string.play_error), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        File file = new File(currentItem.filePath);
        // The file is checked before any player work, so a deleted or moved file ends with the
        // file_not_found toast instead of a playback attempt.
        if (!file.exists()) {
            ToastUtils.showToast(this, getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        textureView = findViewById(R.id.video_textureview);
        menuView = findViewById(R.id.video_display_container);
        // The seek listener wraps this same menu view, which is also registered as the manager's
        // controls until onDetachedFromWindow sets them back to null.
        menuView.seekBar.setOnSeekBarChangeListener(new VideoMenuView.SeekListener(menuView));
        VideoPlayerManager.getInstance().controls = menuView;
        textureView.setVisibility(View.VISIBLE);
        textureView.setMenuView(menuView);
        nameView = findViewById(R.id.video_name_tv);
        nameView.setText(currentItem.nameKey);
        ((TextView) findViewById(R.id.video_duration_tv)).setText(FileUtils.formatDuration(currentItem.modifyTime));
        findViewById(R.id.video_play_btn).setOnClickListener(this);
        findViewById(R.id.video_pre_btn).setOnClickListener(this);
        findViewById(R.id.video_next_btn).setOnClickListener(this);
        findViewById(R.id.video_name_tv).setOnClickListener(this);
        findViewById(R.id.video_open_others_btn).setOnClickListener(this);
        // The size listener is set before playback is queued, so the new player picks it up.
        VideoPlayerManager.getInstance().player.videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, final int width, final int height) {
                // The callback's work goes to ThreadPools.postToMainDelayed with a 500 ms delay,
                // and only then are the loading overlay and the orientation touched.
                ThreadPools.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loading_container).setVisibility(View.GONE);
                        // A frame wider than tall requests landscape, otherwise portrait. For
                        // example, 1920x1080 requests landscape and leaves the flag false, while
                        // 720x1280 requests portrait and sets it true.
                        if (width > height) {
                            landscape = false;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            landscape = true;
                        }
                        menuView.setScreenDirection(landscape);
                    }
                }, 500);
            }
        };
        // onCreate and the previous and next handlers call togglePlay with true and the new path,
        // while the play button passes false.
        menuView.togglePlay(true, currentItem.filePath);
    }

    @Override
    public final String getPageId() {
        return "v_play";
    }

    @Override
    public final String getCategory() {
        return "v_play";
    }

    /**
     * Each case sends its click log after acting. The previous and next cases log even when they
     * only show the end-of-list toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_play_btn:
                menuView.togglePlay(false, currentItem.filePath);
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = getCategory();
                builder.ckUrl = "v_start";
                builder.send();
                break;
            case R.id.video_pre_btn:
                // Moves back only from position 1 or higher. At position 0, or with a null
                // itemList, the first-item toast appears and nothing changes.
                if (position > 0) {
                    if (itemList != null && itemList.size() >= position) {
                        position--;
                        currentItem = itemList.get(position);
                        menuView.togglePlay(true, currentItem.filePath);
                        nameView.setText(currentItem.nameKey);
                    } else {
                        ToastUtils.showToast(this, getResources().getString(R.string.play_list_first_item), Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.play_list_first_item), Toast.LENGTH_SHORT);
                }
                builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = getCategory();
                builder.ckUrl = "v_pre";
                builder.send();
                break;
            case R.id.video_next_btn:
                // Advances only while a later item exists. For example, with 4 items it steps from
                // position 2 to 3, but at 3 it shows the last-item toast.
                if (itemList != null && position < itemList.size() - 1) {
                    position++;
                    currentItem = itemList.get(position);
                    menuView.togglePlay(true, currentItem.filePath);
                    nameView.setText(currentItem.nameKey);
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.play_list_last_item), Toast.LENGTH_SHORT);
                }
                builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = getCategory();
                builder.ckUrl = "v_next";
                builder.send();
                break;
            case R.id.video_name_tv:
                onBackPressed();
                break;
            case R.id.video_open_others_btn:
                if (currentItem != null) {
                    // Records whether another app was opened so that onStop can close this screen,
                    // and pauses the video before leaving.
                    openedOthers = FileOpener.openFile(this, currentItem.filePath);
                    menuView.pauseVideo(false);
                }
                builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = getCategory();
                builder.ckUrl = "v_other";
                builder.send();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // menuView stays null when onCreate returned early, which is why it is checked here.
        if (menuView != null) {
            menuView.pauseVideo(true);
        }
    }

    /**
     * Set only by the open-with button. Once it is true, the next onStop finishes the activity, so
     * returning from the other app does not come back to this screen.
     */
    private boolean openedOthers = false;

    @Override
    public void onStop() {
        super.onStop();
        if (openedOthers) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // textureView is unbound when onCreate returned early, which is why it is checked here.
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the shared singleton in this order: drop the controls, set pendingSeek to -1,
        // release, send message 6 to its handler, then clear the player's size, prepared and
        // completion listeners.
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        manager.controls = null;
        manager.pendingSeek = -1;
        manager.release();
        manager.handler.sendEmptyMessage(6);
        PlayerWrapper player = manager.player;
        player.videoSizeListener = null;
        player.preparedListener = null;
        player.completionListener = null;
    }

    // The full-screen player keeps the default status bar.
    @Override
    public final void setupStatusBar() {
    }
}
