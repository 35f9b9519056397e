/*
 * Drives the QR scan loop through Handler messages. The constructor starts a DecodeThread and the
 * camera preview and asks for the first frame, and the decoder answers with success or failure
 * messages. On success the result text and scan-rectangle size go back through setResult and the
 * CaptureActivity finishes; on failure another frame goes straight to the decoder. state keeps
 * requestDecode from asking for a frame while one is being decoded.
 */
package com.ai.vshare.qr.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;

import com.ai.vshare.qr.activity.CaptureActivity;
import com.ai.vshare.qr.camera.CameraManager;
import com.ai.vshare.qr.decode.DecodeThread;
import com.share.aio.R;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;

public final class ScanHandler extends Handler {


    private final CaptureActivity activity;
    public final DecodeThread decoder;
    public int state;
    public final CameraManager camera;

    public ScanHandler(CaptureActivity activity, CameraManager cameraManager) {
        this.activity = activity;
        decoder = new DecodeThread(activity);
        decoder.start();
        state = State.READY;
        camera = cameraManager;
        camera.startPreview();
        requestDecode();
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            requestDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // Message.getData creates an empty Bundle when none was attached, so the extras added
            // below always have a Bundle to go into.
            state = State.READY;
            Bundle bundle = message.getData();
            CaptureActivity activity = this.activity;
            Result rawResult = (Result) message.obj;
            activity.scanWatcher.startTimeout();
            activity.scanFeedback.onScanSucceeded();
            Intent data = new Intent();

            bundle.putInt("width", activity.scanRect.width());
            bundle.putInt("height", activity.scanRect.height());
            bundle.putString("result", rawResult.getText());

            data.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, data);

            // A start time above -1 means one was recorded under qrScanStartTime; only then is the
            // elapsed time, in seconds, sent as a stat event.
            long startTime = CommonUtils.getElapsedTime("qrScanStartTime", System.currentTimeMillis());
            if (startTime > -1) {
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "event";
                builder.module = "qrs";
                builder.action = "s_o";
                builder.time = CommonUtils.formatMillisToSeconds(startTime);
                builder.page = "pqr";
                builder.send();
            }

            activity.finish();
        } else if (message.what == R.id.decode_failed) {
            // Unlike requestDecode, this path skips the READY check and asks for the next frame
            // directly.
            state = State.DECODING;
            camera.requestPreviewFrame(decoder.getHandler());

        } else if (message.what == R.id.return_scan_result) {
            activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
            activity.finish();

        }

    }


    /**
     * Requests the next preview frame for decoding when ready.
     */
    private void requestDecode() {
        // Frames are requested only from READY, so a restart_preview message during a decode does
        // nothing.
        if (state == State.READY) {
            state = State.DECODING;
            camera.requestPreviewFrame(decoder.getHandler());
        }
    }

    public static final class State {
        public static final int DECODING = 1;
        public static final int READY = 2;
        public static final int STOPPED = 3;

        private static final int[] VALUES = {DECODING, READY, STOPPED};

        protected State() {
        }
    }


}
