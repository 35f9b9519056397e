package com.ai.vshare.qr.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps refocusing while the preview runs, for cameras in auto or macro focus mode, which only
 * focus on request.
 */
public final class Previewer implements Camera.AutoFocusCallback {
    private static final long INTERVAL_MS = 2000L;
    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean useAutoFocus;
    private boolean stopped;
    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            requestFocus();
        }
    };

    public Previewer(Camera camera) {
        this.camera = camera;
        String mode = camera.getParameters().getFocusMode();
        useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
        requestFocus();
    }

    private synchronized void requestFocus() {
        if (!useAutoFocus || stopped) {
            return;
        }
        try {
            camera.autoFocus(this);
        } catch (RuntimeException e) {
            // Focusing failed this time; try again later.
            handler.postDelayed(focusTask, INTERVAL_MS);
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        if (!stopped) {
            handler.postDelayed(focusTask, INTERVAL_MS);
        }
    }

    public synchronized void stop() {
        stopped = true;
        handler.removeCallbacks(focusTask);
        if (useAutoFocus) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException ignored) {
                // The camera may already be released.
            }
        }
    }
}
