package com.dorrorex.callback;

import com.dorrorex.bean.AvatarInfo;

/**
 * Item listener.
 */
public interface ItemCallback {
    /**
     * Overridden by the class which implements the interface.
     *
     * @param info avatar info
     */
    void onItem(AvatarInfo info);
}
