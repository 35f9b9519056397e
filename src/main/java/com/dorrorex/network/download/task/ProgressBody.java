package com.dorrorex.network.download.task;

import java.io.IOException;

import b.h;
import b.l;

import okhttp3.aa;
import okhttp3.t;

/**
 * Wraps a response body and reports the cumulative bytes read; the other calls go to the wrapped
 * body.
 */
final class ProgressBody extends aa {

    aa body;
    ProgressListener listener;
    private b.e bufferedSource;

    ProgressBody(aa body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    public t a() {
        return body.a();
    }

    public long b() {
        return body.b();
    }

    public b.e c() {
        // Wrapped once and cached, so a second call does not reset the running count.
        if (bufferedSource == null) {
            b.e ee = body.c();
            bufferedSource = l.a(new h(ee) {

                long bytesReaded;

                public long a(b.c_2 sink, long byteCount) throws IOException {
                    long bytesRead = super.a(sink, byteCount);
                    if (bytesRead > 0) {
                        bytesReaded += bytesRead;
                    }
                    // Fires on every read, including zero-byte ones. A result of -1 marks the end
                    // and sends done = true with the final count.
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
