// Stand-in for the Apollo player SDK's player type names (SDK not available).
package com.uc.apollo.media.impl;

public final class PlayerType {
    public static final String MSE = "MSE";

    private PlayerType() {
    }
}
