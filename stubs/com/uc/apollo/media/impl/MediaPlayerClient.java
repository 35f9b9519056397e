// Stand-in for the Apollo player SDK's MediaPlayerClient (SDK not available): one user of a
// PlayerController, told of its events. Each callback does nothing unless overridden.
package com.uc.apollo.media.impl;

import android.net.Uri;

public abstract class MediaPlayerClient {
    protected Uri requestUri;
    protected PlayerController controller;

    /** Joins the controller of playerId (made on first use) for uri. */
    public PlayerController open(Uri uri, boolean play, int playerId) {
        requestUri = uri;
        controller = PlayerRegistry.obtainController(this, uri, play, playerId);
        return controller;
    }

    /** Leaves the controller; the last client to leave closes it. */
    public void close() {
        if (controller != null) {
            PlayerRegistry.releaseController(this, controller);
            controller = null;
        }
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onPrepared(int duration, int width, int height) {
    }

    public void onDurationChanged(int duration) {
    }

    public void onSeekComplete() {
    }

    public void onCompletion() {
    }

    public void onError(int what, int extra) {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onInfo(int what, int extra) {
    }

    public void onMessage(int what, int arg, Object obj) {
    }

    /** Returns whether the client took the option. */
    public boolean setOption(String key, String value) {
        return false;
    }

    public String getOption(String key) {
        return null;
    }

    public void changeRequestUri(Uri uri) {
        requestUri = uri;
    }

    /** There is no little-window mode here. */
    public static void exitLittleWinAnyway() {
    }
}
