/*
 * Fans PlayerListener callbacks from one player out to every MediaPlayerClient registered on its
 * PlayerController, and updates the controller's stats and playback state around each dispatch.
 * Most callbacks walk controller.clients by index, so a client removed during that loop can shift
 * the remaining entries. onCompletion instead walks a clone and checks that each client is still
 * registered. onMessage2 first lets the controller, or its transport controls when present,
 * consume playback commands, and only messages that are not consumed reach clients.
 */
package com.uc.apollo.media.impl;

import android.util.SparseArray;

import com.UCMobile.Apollo.Apollo;
import com.UCMobile.Apollo.MediaPlayer;
import com.uc.apollo.media.MediaPlayerController;
import com.uc.apollo.media.MediaStateUtil;
import com.uc.apollo.media.base.PlaybackHelper;
import com.uc.apollo.media.base.Statistic;
import com.uc.apollo.media.service.MediaService;

import java.util.HashMap;

/*
 * 事件中继，将播放器事件分发到各个MediaPlayerClient
 */
final class MediaPlayerEventRelay implements PlayerListener {

    /**
     * Shared with the controller: its clients, stats, player, phase and flags are read and changed
     * from every callback.
     */
    final PlayerController controller;

    MediaPlayerEventRelay(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onVideoSizeChanged2(int playerId, int width, int height) {
        for (int i = 0, size = controller.clients.size(); i < size; i++) {
            MediaPlayerClient client = controller.clients.valueAt(i);
            client.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onPrepared2(int playerId, int duration, int width, int height) {
        controller.stats.setDuration(duration);

        // Player type 4 skips the version capture and the status refresh; the version is recorded
        // here only while the state code is 5.
        if (controller.player.getPlayerType() != 4) {
            if (controller.player.getStateCode() == 5) {
                controller.stats.setVersion(MediaPlayer.getVersionString());
            }
            controller.refreshStatus();
        }

        // Playback info is synced after the stats update and before clients are told the player is
        // prepared.
        PlayerController.syncPlaybackInfo(controller);

        for (int i = 0, size = controller.clients.size(); i < size; i++) {
            MediaPlayerClient client = controller.clients.valueAt(i);
            client.onPrepared(duration, width, height);
        }

        // 播放器准备完毕后，执行挂起的播放命令
        if (controller.phase == PlayerController.Phase.STARTING) {
            controller.startPlayback();
        }
    }

    @Override
    public void onDurationChanged2(int playerId, int duration) {
        for (int i = 0, size = controller.clients.size(); i < size; i++) {
            MediaPlayerClient client = controller.clients.valueAt(i);
            client.onDurationChanged(duration);
        }
    }

    @Override
    public void onSeekComplete2(int playerId) {
        // The controller's seek bookkeeping runs before clients hear of the seek, and playback
        // state is refreshed after all of them.
        PlayerController.onSeekDone(controller);

        for (int i = 0, size = controller.clients.size(); i < size; i++) {
            MediaPlayerClient client = controller.clients.valueAt(i);
            client.onSeekComplete();
        }
        controller.updatePlaybackState();
    }

    @Override
    public void onCompletion(int playerId) {
        controller.stats.onCompleted();

        if (controller.player != null) {
            // The position is captured before any client callback runs.
            controller.lastPosition = controller.player.getPosition();
        }

        // Iterating a copy keeps indexes stable if a client unregisters during its callback;
        // clear() then drops the copy's references.
        SparseArray<MediaPlayerClient> clone = controller.clients.clone();

        for (int i = 0, size = clone.size(); i < size; i++) {
            MediaPlayerClient client = clone.valueAt(i);
            // 回调期间客户端可能已被移除，需要检查下
            if (controller.clients.indexOfValue(client) >= 0) {
                client.onCompletion();
            }
        }
        clone.clear();

        // 播放结束时，更新播放状态
        controller.updatePlaybackState();
    }

    @Override
    public boolean onError2(int playerId, int what, int extra) {
        controller.stats.onError();

        for (int i = 0, size = controller.clients.size(); i < size; i++) {
            MediaPlayerClient client = controller.clients.valueAt(i);
            client.onError(what, extra);
        }

        // Once every client has seen the error, the active client is cleared and the transport
        // controls, if any, are paused; this method always returns true.
        controller.setClient(null);

        MediaPlayerController transportControls = controller.getMediaController();
        if (transportControls != null) {
            transportControls.pause();
        }

        return true;
    }

    @Override
    public void onStateChanged(int playerId, PlayerState oldState, PlayerState newState) {
        if (oldState == newState) {
            return;
        }

        // New state codes below IDLE reach clients as a stop and IDLE itself as a pause; codes
        // above IDLE notify no client.
        if (newState.code < PlayerState.IDLE.code) {
            for (int i = 0, size = controller.clients.size(); i < size; i++) {
                MediaPlayerClient client = controller.clients.valueAt(i);
                client.onStop();
            }
        } else if (newState.code == PlayerState.IDLE.code) {
            for (int i = 0, size = controller.clients.size(); i < size; i++) {
                MediaPlayerClient client = controller.clients.valueAt(i);
                client.onPause();
            }
        }

        new StringBuilder("on state changed old/new ").append(oldState).append("/").append(newState);
    }

    @Override
    public void onStatisticUpdate(int playerId, int type, HashMap<String, String> statistics) {
        // When sssEnabled is set, the map is tagged with as_sss=1 before it is passed on to
        // Statistic.
        if (controller.sssEnabled) {
            statistics.put("as_sss", "1");
            PlayerController.markSssStat(controller);
        }
        Statistic.onStatisticUpdate(controller.statId, type, statistics);
    }

    @Override
    public void onInfo2(int playerId, int what, int extra) {
        // Info code 3 also marks render start in the stats before clients see it.
        if (what == 3) {
            controller.stats.onRenderStart();
        }

        for (int i = 0, size = controller.clients.size(); i < size; i++) {
            MediaPlayerClient client = controller.clients.valueAt(i);
            client.onInfo(what, extra);
        }
    }

    @Override
    public void onMessage2(int playerId, int what, int arg, Object obj) {
        MediaPlayerController transportControls = controller.getMediaController();
        boolean isConsumed;

        // First pass, for commands the controller handles itself. Codes 1 and 3 go to the
        // transport controls when present and to the controller otherwise; code 2 pauses the
        // transport controls if present and always pauses the controller.
        switch (what) {
            case 1:
                if (transportControls != null) {
                    transportControls.start();
                } else {
                    controller.startPlayback();
                }
                isConsumed = true;
                break;
            case 2:
                if (transportControls != null) {
                    transportControls.pause();
                }
                controller.pausePlayback();
                isConsumed = true;
                break;
            case 3:
                if (transportControls != null) {
                    transportControls.seekTo(arg);
                } else {
                    controller.seekInternal(null, arg);
                }
                isConsumed = true;
                break;
            case 71:
                // With arg 5 the obj is a string map whose version entry is recorded both in the
                // stats and in MediaService.
                if (arg == 5) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> stats = (HashMap<String, String>)obj;
                    String version = stats.get("version");
                    controller.stats.setVersion(version);
                    MediaService.getInstance().setVersion(version);
                    MediaService.getInstance().setBuildSeq(Apollo.getBuildSeq());
                }
                // Every code 71, whatever its arg, reports the player's current state to
                // MediaService and refreshes the status.
                MediaService.getInstance().reportState(MediaStateUtil.toReportState(controller.player.getStateCode()));
                controller.refreshStatus();
                isConsumed = true;
                break;
            case 8:
                // Code 8 is left unconsumed, so clients still receive it after
                // exitLittleWinAnyway.
                MediaPlayerClient.exitLittleWinAnyway();
                isConsumed = false;
                break;
            case 76:
                // Code 76 is consumed only when there are no transport controls, and then arg 0
                // also pauses playback.
                if (transportControls == null) {
                    if (arg == 0) {
                        controller.pausePlayback();
                    }
                    isConsumed = true;
                } else {
                    isConsumed = false;
                }
                break;
            case 87:
                PlayerController.applyDeviceFlag(this.controller, arg);
                isConsumed = true;
                break;
            default:
                isConsumed = false;
                break;
        }

        // 若控制器消费了消息，MediaPlayerClient无需处理了
        if (isConsumed) {
            return;
        }

        // Second pass, only for unconsumed codes; it runs before the fan-out to clients.
        switch (what) {
            // 记录消息参数及其时间
            case 54:
                controller.lastArg = arg;
                // lastTime is stored one second ahead of now: a current time of 10000 ms is saved
                // as 11000.
                controller.lastTime = System.currentTimeMillis() + 1000;
                break;
            case 75:
                // Code 75 starts auto-play only when the controller is not released and autoPlay
                // is set.
                if (!controller.released && controller.autoPlay) {
                    PlaybackHelper.autoPlay(controller);
                }
                break;
        }

        // 分发给所有客户端
        for (int i = 0, size = controller.clients.size(); i < size; i++) {
            MediaPlayerClient client = controller.clients.valueAt(i);
            client.onMessage(what, arg, obj);
        }
    }
}
