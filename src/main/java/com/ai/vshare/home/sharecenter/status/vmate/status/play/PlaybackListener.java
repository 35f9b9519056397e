/*
 * Keeps the presenter as a MusePlayer info listener; the class declares no callback methods.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import com.uc.muse.player.MusePlayer;

final class PlaybackListener implements MusePlayer.InfoListener {

    private final StatusPlayPresenter presenter;

    PlaybackListener(StatusPlayPresenter p) {
        presenter = p;
    }
}
