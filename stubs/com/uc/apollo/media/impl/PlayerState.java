// Stand-in for the Apollo player SDK's PlayerState (SDK not available). Codes below IDLE are
// stopped states; IDLE is paused.
package com.uc.apollo.media.impl;

public enum PlayerState {
    ERROR(-1),
    STOPPED(0),
    IDLE(1),
    INITIALIZED(2),
    PREPARED(3),
    STARTED(4),
    COMPLETED(5);

    public final int code;

    PlayerState(int code) {
        this.code = code;
    }

    public static PlayerState fromCode(int code) {
        for (PlayerState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return ERROR;
    }
}
