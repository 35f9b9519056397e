package com.ai.vshare.qr.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ai.vshare.qr.camera.CameraManager;
import com.ai.vshare.qr.camera.open.OpenCallback;
import com.ai.vshare.qr.scan.IdleFinisher;
import com.ai.vshare.qr.scan.ScanHandler;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ToastUtils;
import com.share.aio.R;

import java.io.IOException;

/**
 * QR scanner screen. It shows the camera preview and returns RESULT_OK with the decoded text in
 * the "result" extra; ScanHandler finishes it once a code is read.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Closes the screen after five idle minutes on battery.
     */
    public IdleFinisher scanWatcher;
    public ScanFeedback scanFeedback;
    /**
     * The scanned area in view pixels: a centred square of 60% of the shorter side.
     */
    public Rect scanRect = new Rect();

    private CameraManager cameraManager;
    private ScanHandler handler;
    private SurfaceView surfaceView;
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        scanWatcher = new IdleFinisher(this);
        scanFeedback = new ScanFeedback();
        CommonUtils.recordStartTime("qrScanStartTime", System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplicationContext());
        scanWatcher.start();
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            handler.state = ScanHandler.State.STOPPED;
            handler.decoder.getHandler().getLooper().quit();
            handler.removeMessages(R.id.decode_succeeded);
            handler.removeMessages(R.id.decode_failed);
            handler = null;
        }
        scanWatcher.stop();
        cameraManager.stopPreview();
        cameraManager.close();
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        scanWatcher.stop();
        scanFeedback.release();
        super.onDestroy();
    }

    public Handler getHandler() {
        return handler;
    }

    private void openCamera(SurfaceHolder holder) {
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openCamera(holder, new OpenCallback() {
                @Override
                public void onOpened(android.hardware.Camera camera) {
                    // The screen may have been paused while the camera was opening.
                    if (handler == null && !isFinishing() && hasSurface) {
                        handler = new ScanHandler(CaptureActivity.this, cameraManager);
                    }
                }

                @Override
                public void onFailed() {
                    showCameraError();
                }
            });
        } catch (IOException e) {
            showCameraError();
        }
    }

    private void showCameraError() {
        ToastUtils.showToast(this, R.string.qr_camera_unavailable, Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        scanRect.set(left, top, left + side, top + side);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * A short beep when a code is read.
     */
    public static final class ScanFeedback {
        private ToneGenerator tone;

        public void onScanSucceeded() {
            try {
                if (tone == null) {
                    tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
                }
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } catch (RuntimeException ignored) {
                // No audio output is available.
            }
        }

        void release() {
            if (tone != null) {
                tone.release();
                tone = null;
            }
        }
    }
}
