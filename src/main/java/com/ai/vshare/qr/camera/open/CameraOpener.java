package com.ai.vshare.qr.camera.open;

import android.hardware.Camera;

import com.dorrorex.thumb.ThreadPools;

/**
 * Opens a camera on a worker thread, since Camera.open can block for a while.
 */
public final class CameraOpener {
    private CameraOpener() {
    }

    /**
     * Opens the first back-facing camera, or camera 0 when there is none.
     */
    public static void open(OpenCallback callback) {
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        open(id, callback);
    }

    public static void open(final int cameraId, final OpenCallback callback) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                Camera camera = null;
                try {
                    if (cameraId < Camera.getNumberOfCameras()) {
                        camera = Camera.open(cameraId);
                    }
                } catch (RuntimeException ignored) {
                    // The camera is in use or the permission is missing.
                }
                if (camera != null) {
                    callback.onOpened(camera);
                } else {
                    callback.onFailed();
                }
            }
        });
    }
}
