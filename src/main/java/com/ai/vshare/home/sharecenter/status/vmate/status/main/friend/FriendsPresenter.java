/*
 * Connects the friends' status section to the shared WhatsApp status loader, and to the screens
 * that open WhatsApp, the friend feed and the video player. A saved flag in ShareSettings picks
 * the path. Once the flag is set, attaching the view or getting storage access refreshes the
 * loader at once. Until then, the view shows a prompt and a dialog offers to open WhatsApp, which
 * sets the flag. Refresh results come back through onResult and are posted to the main thread
 * before the view gets the loader's list or an empty one. attachView must run before any method
 * that uses the view.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.friend;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.ResultCallback;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.WhatsAppStatusLoader;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.friends.FriendsFeedListActivity;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.ActivityProvider;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.PlayListHolder;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.StatusVideoPalyer;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareSettings;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.WhatsAppShare;
import com.share.aio.R;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public final class FriendsPresenter implements ResultCallback, FriendStatusPresenter {

    /**
     * Set by attachView and null until then, so onDownloadClick, onResume, onPause and onResult
     * all rely on attachView having run first.
     */
    FriendStatusUi view;
    private ActivityProvider host;
    /**
     * Optional hook set by the owner; onDownloadClick calls it after expanding the view and skips
     * it when it is null.
     */
    public FriendStatusPresenter.Callback listener;

    public FriendsPresenter(ActivityProvider _host) {
        host = _host;
    }

    @Override
    public void attachView(FriendStatusUi _view) {
        this.view = _view;
        // In this file only confirmOpenWhatsapp sets this flag, so until the user confirms once,
        // attaching shows the open-WhatsApp state instead of loading.
        if (ShareSettings.getFlag("flag_status_has_open_whatsapp")) {
            onRefresh();
            StatsReporter.reportWhatsappRefresh("0", "0");
        } else {
            view.showOpenWhatsAppState();
        }
    }

    @Override
    public final boolean isWhatsAppOpen() {
        return ShareSettings.getFlag("flag_status_has_open_whatsapp");
    }

    /**
     * Skips the dialog and opens WhatsApp at once when the flag is already set; otherwise it logs
     * that the choice prompt was shown, tagged with the caller's source, and shows dialog 22 on
     * the host activity.
     */
    void showOpenDialog(String from) {
        if (ShareSettings.getFlag("flag_status_has_open_whatsapp")) {
            confirmOpenWhatsapp();
            return;
        }

        StatEvent.Builder builder = StatsReporter.newVmStatusBuilder();
        builder.action = "2201";
        builder.addParam("spm", "1242.status.toast.choose")
                .addParam("from", from).build();

        // Copy that the anonymous dialog callback captures, so both choices are logged with the
        // same source tag.
        final String fromF = from;
        DialogHelper.showDialog(22, host.getActivity(), new DialogHelper.Callback() {
            @Override
            public void onViewCreated(View view) {
            }

            @Override
            public boolean shouldConfirm() {
                StatsReporter.reportToastChoose(fromF, "confrim");
                // Opening goes through confirmOpenWhatsapp, so the flag is saved and later
                // attaches or permission grants refresh directly instead of prompting again.
                confirmOpenWhatsapp();
                StatsReporter.reportConfirm("1");
                return true;
            }

            @Override
            public void onConfirm() {
                // This path logs a cancel choice and a confirm value of 0; it neither opens
                // WhatsApp nor refreshes.
                StatsReporter.reportToastChoose(fromF, "cancel");
                StatsReporter.reportConfirm("0");
            }
        });
    }

    /**
     * Saves the flag before launching WhatsApp, then starts a loader refresh whose result returns
     * through onResult.
     */
    void confirmOpenWhatsapp() {
        ShareSettings.setFlag("flag_status_has_open_whatsapp");
        WhatsAppShare.openWhatsApp();
        onRefresh();
        StatsReporter.reportWhatsappRefresh("0", "0");
    }

    @Override
    public void onListClick() {
        // Logs a page event and a click event, then starts FriendsFeedListActivity from the host
        // activity.
        StatEvent.Builder pageBuilder = StatsReporter.newVmStatusBuilder();
        pageBuilder.action = "2001";
        pageBuilder.addParam("spm", "1242.status_friends.0.0").addParam("spm-url", "").build();
        StatEvent.Builder clickBuilder = StatsReporter.newVmStatusBuilder();
        clickBuilder.action = "2101";
        clickBuilder.addParam("spm", "1242.status.whatsapp.friends").build();
        Intent i = new Intent(host.getActivity(), FriendsFeedListActivity.class);
        host.getActivity().startActivity(i);
    }

    @Override
    public void onStatusClick(List<StatusItem> statuses, int index) {
        // The bounds check guards only the logging and markAsRead; the player below is started
        // with the given index either way.
        if (index < statuses.size() && index >= 0) {
            StatusItem si = statuses.get(index);
            StatsReporter.reportStatusDetailView(StatsReporter.buildStatusKey(si), "ugc");

            String statusKey = StatsReporter.buildStatusKey(si);
            StatEvent.Builder builder = StatsReporter.newVmStatusBuilder();
            builder.action = "2101";
            builder.addParam("spm", "1242.status.whatsapp.video").addParam("md5", statusKey).build();

            WhatsAppStatusLoader.LoaderHolder.getInstance().markAsRead(si);
        }

        Intent i = new Intent(host.getActivity(), StatusVideoPalyer.class);
        // The whole list is handed over through the static PlayListHolder; the Intent carries only
        // the start position and a video type of 1.
        PlayListHolder.setPlayList(statuses);

        i.putExtra("play_position", index);
        i.putExtra("key_video_type", 1);

        host.getActivity().startActivity(i);
    }

    @Override
    public void onRefresh() {
        // Logs state 0 here; onResult then logs 1 on success or 2 on failure, so each refresh logs
        // 0 followed by 1 or 2.
        StatsReporter.reportFreshPage(0);
        // Passes this presenter as the ResultCallback, so the result comes back through onResult.
        WhatsAppStatusLoader.LoaderHolder.getInstance().refresh(this);
    }

    @Override
    public void onDownloadClick() {
        // Expands the view first, then notifies the optional listener; onPause also expands and
        // onResume collapses.
        view.expand();
        if (null != listener) {
            listener.onAction();
        }
    }


    @Override
    public void onResume() {
        view.collapse();
    }

    @Override
    public void onPause() {
        view.expand();
    }

    @Override
    public void openWhatsApp(final Context ctx, final String from) {
        // Without storage read permission, it requests the storage group first. On grant it
        // refreshes directly if the flag is set, and otherwise shows the dialog; on denial it only
        // shows a toast. With permission already held, it goes to showOpenDialog, which checks the
        // flag itself.
        if (!PermissionRequest.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionRequest.create(ctx).requestPermissions(new PermissionRequest.Callback() {
                @Override
                public void onGranted() {
                    if (ShareSettings.getFlag("flag_status_has_open_whatsapp")) {
                        onRefresh();
                        StatsReporter.reportWhatsappRefresh("0", "0");
                    } else {
                        showOpenDialog(from);
                    }
                }

                @Override
                public void onDenied() {
                    ToastUtils.showToast(ctx, R.string.permission_not_granted, Toast.LENGTH_SHORT);
                }
            }, PermissionConstants.STORAGE_PERMISSIONS);
        } else {
            showOpenDialog(from);
        }
    }

    @Override
    public final void onResult(final boolean success) {
        // All view work is posted to the main thread through ThreadPools, since Android views may
        // only be touched there.
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                // The refresh toast appears for success and failure alike, but only while the view
                // reports the feature enabled.
                if (view.isFeatureEnabled()) {
                    ToastUtils.showToast(AppContext.appContext, R.string.vmate_status_whatsapp_refresh, Toast.LENGTH_SHORT);
                }

                if (success) {
                    StatsReporter.reportFreshPage(1);
                    StatsReporter.reportStatusEntry("", "2", "", "unknow");
                    // On success the view gets the loader's own statuses list; on failure it gets
                    // a new empty list rather than null.
                    view.setStatusList(WhatsAppStatusLoader.LoaderHolder.getInstance().statuses);
                } else {
                    StatsReporter.reportFreshPage(2);
                    StatsReporter.reportStatusEntry("", "1", "", "unknow");
                    view.setStatusList(new ArrayList<StatusItem>(0));
                }
            }
        });
    }
}
