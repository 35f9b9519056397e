/*
 * Routes DecoderManager events to the owning MsePlayer. Ready is reported to the listener as
 * completion, info goes straight to the listener, and end and generic messages are posted through
 * the player's handler. On error the decoder is released before the listener hears of it.
 */
package com.uc.apollo.media.impl;

import com.uc.apollo.media.impl.decoder.DecoderManager;

final class MseDecoderCallback implements DecoderManager.Listener {
    final MsePlayer player;

    MseDecoderCallback(MsePlayer player) {
        this.player = player;
    }

    @Override
    public void onDecoderReady() {
        player.listener.onCompletion(player.getPlayerId());
    }

    @Override
    public void onDecoderEnded() {
        player.postPlaybackEnded();
    }

    @Override
    public void onDecoderError(int what, int extra) {
        player.releaseDecoder();
        player.listener.onError2(player.getPlayerId(), what, extra);
    }

    @Override
    public void onDecoderInfo(int what, int extra) {
        player.listener.onInfo2(player.getPlayerId(), what, extra);
    }

    @Override
    public void onDecoderMessage(int what, int arg, Object obj) {
        player.postMessage(what, arg, obj);
    }
}
