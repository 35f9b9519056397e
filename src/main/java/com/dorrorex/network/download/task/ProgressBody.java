/*
 * Wraps a response body so that reading it reports progress. Type and length pass through
 * unchanged, and source() returns a buffered source that adds each positive read to a running
 * total and calls the listener with that total and whether the end was reached.
 */
package com.dorrorex.network.download.task;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

final class ProgressBody extends ResponseBody {

    ResponseBody body;
    ProgressListener listener;
    private BufferedSource bufferedSource;

    ProgressBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so the running total survives repeated source() calls.
        if (bufferedSource == null) {
            BufferedSource ee = body.source();
            bufferedSource = Okio.buffer(new ForwardingSource(ee) {

                long bytesReaded;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    if (bytesRead > 0) {
                        bytesReaded += bytesRead;
                    }
                    // Called on every read, including the final -1 read that sets done.
                    listener.onProgress(bytesReaded, bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }

    public interface ProgressListener {
        void onProgress(long bytesReaded, boolean done);
    }
}
