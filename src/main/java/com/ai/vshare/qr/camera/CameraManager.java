/*
 * Opens the camera asynchronously, attaches it to a preview surface with configured parameters,
 * and hands single preview frames to a Handler. openCamera passes a wrapped callback to
 * CameraOpener. That callback moves to the main thread and takes the instance lock, and keeps the
 * camera only if close() has not run since the request. configureCamera sets the preview display
 * and applies parameters through the shared CameraConfigManager, which PreviewFrameHandler also
 * reads for the frame size. The expected order is openCamera, startPreview, then
 * requestPreviewFrame once per wanted frame, with stopPreview and close undoing them. Every public
 * method locks the instance.
 */
package com.ai.vshare.qr.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.ai.vshare.qr.camera.open.CameraOpener;
import com.ai.vshare.qr.camera.open.OpenCallback;
import com.share.aio.R;
import com.dorrorex.thumb.ThreadPools;

import java.io.IOException;

public class CameraManager {
    private static final String TAG = "c";
    public Camera camera;
    private boolean configured;
    private final CameraConfigManager configManager;
    private final Context context;
    /**
     * -1 makes openCamera use CameraOpener's default-camera overload; a value of 0 or more is
     * passed as an explicit camera id.
     */
    private int cameraId = -1;
    private final PreviewFrameHandler previewCallback;
    private Previewer previewer;
    private boolean previewing;
    /**
     * Generation counter that close() increments; an open result that captured an older value is
     * released instead of kept.
     */
    private int openRequest;

    public CameraManager(Context context) {
        this.context = context;
        this.configManager = new CameraConfigManager(context);
        this.previewCallback = new PreviewFrameHandler(this.configManager);
    }

    public final synchronized void openCamera(final SurfaceHolder surfaceHolder, final OpenCallback openCallback) throws IOException {
        if (this.camera == null) {
            // The request number is captured now so a close() that happens before the asynchronous
            // result arrives can invalidate this open.
            final int request = this.openRequest;
            OpenCallback wrappedCallback = new OpenCallback() {
                @Override
                public final void onOpened(final Camera camera) {
                    ThreadPools.postToMain(new Runnable() {
                        public final void run() {
                            synchronized (CameraManager.this) {
                                // Example: the open captures 0, then close() raises openRequest to
                                // 1 before the callback runs; 0 != 1, so the late camera is
                                // released and never stored.
                                if (request != CameraManager.this.openRequest) {
                                    camera.release();
                                    return;
                                }
                                // If an earlier open already stored a camera, that one is kept and
                                // the newly delivered duplicate is released; configuration then
                                // runs on the kept camera.
                                if (CameraManager.this.camera == null) {
                                    CameraManager.this.camera = camera;
                                } else {
                                    camera.release();
                                }
                                try {
                                    CameraManager.this.configureCamera(surfaceHolder, CameraManager.this.camera);
                                    openCallback.onOpened(CameraManager.this.camera);
                                } catch (IOException e) {
                                    openCallback.onFailed();
                                } catch (Exception ignored) {
                                    openCallback.onFailed();
                                }
                            }
                        }
                    });
                }

                @Override
                public final void onFailed() {
                    ThreadPools.postToMain(new Runnable() {
                        public final void run() {
                            openCallback.onFailed();
                        }
                    });
                }
            };
            if (this.cameraId >= 0) {
                CameraOpener.open(this.cameraId, wrappedCallback);
            } else {
                CameraOpener.open(wrappedCallback);
            }
        } else {
            // Already open: only the surface is reattached and the parameters reapplied, with no
            // callback invoked.
            configureCamera(surfaceHolder, this.camera);
        }
    }

    private void configureCamera(SurfaceHolder surfaceHolder, Camera camera) throws IOException {
        if (camera == null) {
            // A null camera surfaces as IOException, which the open callback turns into onFailed.
            throw new IOException();
        }
        camera.setPreviewDisplay(surfaceHolder);
        // Initialisation from the camera's own parameters runs once per manager, even across close
        // and reopen.
        if (!this.configured) {
            this.configured = true;
            this.configManager.initFromCameraParameters(camera);
        }
        Camera.Parameters parameters = camera.getParameters();
        // The current parameters are saved as a flattened string so they can be restored if
        // applying the desired ones throws.
        String flatten = parameters == null ? null : parameters.flatten();
        try {
            this.configManager.setDesiredCameraParameters(camera);
        } catch (RuntimeException e) {
            // Restore the previous parameters and try once more
            if (flatten != null) {
                Camera.Parameters restored = camera.getParameters();
                restored.unflatten(flatten);
                try {
                    // Restore the saved parameters, then try the desired ones a second time; a
                    // second failure is ignored and the camera keeps whatever parameters it then
                    // has.
                    camera.setParameters(restored);
                    this.configManager.setDesiredCameraParameters(camera);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    public final boolean isOpen() {
        boolean open;
        synchronized (this) {
            open = this.camera != null;
        }
        return open;
    }

    public final synchronized void close() {
        // Incremented even when no camera is open, so an open still in flight is discarded when it
        // completes.
        this.openRequest++;
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    public final synchronized void startPreview() {
        if (this.camera != null && !this.previewing) {
            this.camera.startPreview();
            this.previewing = true;
            // A new Previewer is created per started preview; stopPreview stops and drops it.
            this.previewer = new Previewer(this.camera);
        }
    }

    public final synchronized void stopPreview() {
        if (this.previewer != null) {
            this.previewer.stop();
            this.previewer = null;
        }
        if (this.camera != null && this.previewing) {
            this.camera.stopPreview();
            // Clearing the handler means a frame that arrives after stopping is not posted
            // anywhere.
            this.previewCallback.setHandler(null, 0);
            this.previewing = false;
        }
    }

    public final synchronized void requestPreviewFrame(Handler handler) {
        if (this.camera != null && this.previewing) {
            // The callback is one-shot, so each call yields at most one frame; the caller must
            // request again for the next one.
            this.previewCallback.setHandler(handler, R.id.decode);
            this.camera.setOneShotPreviewCallback(this.previewCallback);
        }
    }
}
