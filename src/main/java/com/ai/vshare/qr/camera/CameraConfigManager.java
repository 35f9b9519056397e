package com.ai.vshare.qr.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Chooses the preview size that best matches the screen and applies it with a focus mode that
 * suits scanning.
 */
public final class CameraConfigManager {
    private final Context context;
    /**
     * Preview size in the camera's own (landscape) orientation; null until
     * initFromCameraParameters ran.
     */
    public Point cameraResolution;

    public CameraConfigManager(Context context) {
        this.context = context;
    }

    public void initFromCameraParameters(Camera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The camera reports sizes in landscape, so the screen is compared with its long side
        // first.
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size chosen = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            double screenRatio = (double) screenLong / screenShort;
            double bestScore = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int longSide = Math.max(size.width, size.height);
                int shortSide = Math.min(size.width, size.height);
                // Aspect ratio first, then closeness in size.
                double score = Math.abs((double) longSide / shortSide - screenRatio) * 10000
                        + Math.abs(longSide * shortSide - screenLong * screenShort) / 1000.0;
                if (score < bestScore) {
                    bestScore = score;
                    chosen = size;
                }
            }
        }
        cameraResolution = new Point(chosen.width, chosen.height);
    }

    public void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (cameraResolution != null) {
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        camera.setParameters(parameters);
        // The scanner screen is portrait, while the sensor is landscape.
        camera.setDisplayOrientation(90);
    }
}
