package com.ai.vshare.qr.camera.open;

import android.hardware.Camera;

/**
 * Outcome of an asynchronous CameraOpener.open call, delivered on the opening thread.
 */
public interface OpenCallback {
    void onOpened(Camera camera);

    void onFailed();
}
