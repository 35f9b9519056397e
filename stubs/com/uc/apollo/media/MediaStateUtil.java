// Stand-in for the Apollo player SDK's state mapping (SDK not available): a player state code
// becomes the reported state (1 playing, 2 paused, 0 stopped).
package com.uc.apollo.media;

import com.uc.apollo.media.impl.PlayerState;

public final class MediaStateUtil {
    private MediaStateUtil() {
    }

    public static int toReportState(int stateCode) {
        if (stateCode == PlayerState.STARTED.code) {
            return 1;
        }
        return stateCode == PlayerState.IDLE.code ? 2 : 0;
    }
}
