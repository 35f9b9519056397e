// Stand-in for the Muse player SDK's base player (SDK not available; the obfuscated name is kept as
// the callers write it): holds the listeners that a subclass reports to, and tells the play-state
// listener of a stop. The subclass owns the playback itself (StatusPlayer hands it to its
// PagePlayer, which plays through the Apollo stand-in's VideoView).
package com.uc.muse.b;

import android.content.Context;

import com.uc.muse.player.MusePlayer;

public class a_2 {
    /** Told when the video is prepared. */
    public MusePlayer.PreparedListener j;
    /** Told of play, pause, resume and stop. */
    protected MusePlayer.PlayStateListener k;

    /** The base keeps no context: it plays nothing itself. */
    public a_2(Context context) {
    }

    /** Stop. */
    public void b() {
        if (k != null) {
            k.onStop();
        }
    }

    /** Release: the base holds nothing to free. */
    public void c() {
    }

    /** Reset: the base holds no playback state. */
    public void d() {
    }

    /** Whether a video plays: the base plays none. */
    public boolean e() {
        return false;
    }
}
