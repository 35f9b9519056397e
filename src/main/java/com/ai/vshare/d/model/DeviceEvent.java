package com.ai.vshare.d.model;

import android.graphics.Bitmap;

/**
 * A change of this device's profile, sent to listeners through PeerDispatcher. avatar is null
 * when only the name or the preset avatar changed.
 */
public final class DeviceEvent {
    public String name;
    public Bitmap avatar;
}
