/*
 * Forwards a preview frame to the registered Handler as one message: what is the stored message
 * code, arg1 and arg2 are the camera resolution's x and y, and obj is the raw frame bytes.
 */
package com.ai.vshare.qr.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

public class PreviewFrameHandler implements Camera.PreviewCallback {
    private static final String TAG = "d";
    private final CameraConfigManager configManager;
    private Handler handler;
    private int message;

    public PreviewFrameHandler(CameraConfigManager cameraConfigManager) {
        this.configManager = cameraConfigManager;
    }

    public final void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point point = this.configManager.cameraResolution;
        Handler target = this.handler;
        if (point != null && target != null) {
            target.obtainMessage(this.message, point.x, point.y, data).sendToTarget();
            // Clearing the handler limits each setHandler call to one delivered frame; frames are
            // dropped while no handler is set or the resolution is still null.
            this.handler = null;
        }
    }
}
