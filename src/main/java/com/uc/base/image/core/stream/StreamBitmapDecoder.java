package com.uc.base.image.core.stream;

import android.graphics.Bitmap;

import com.d.a.c.b.a.b_2;
import com.d.a.c.b.s;
import com.d.a.c.d.a.l;
import com.d.a.c.d.a.p;
import com.d.a.c.j;
import com.d.a.c.k;
import com.d.a.i.c_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder over an InputStream that fails the decode with any IOException recorded while the stream
 * was read, even if a bitmap was produced.
 */
public final class StreamBitmapDecoder implements k
{
    private final BitmapDecoderEngine downsampler;
    private final b_2 bitmapPool;
	
	/**
	 * Accepts every input without looking at it.
	 */
	@Override
	public final boolean a(Object data, j options) {
        return true;
    }

    @Override
    public final s<Bitmap> a(Object data, int width, int height, j options) throws IOException {
        // The cast is unchecked; data that is not an InputStream fails here with
        // ClassCastException.
        InputStream is = (InputStream) data;
        return decodeStream(is, width, height, options);
    }

    public StreamBitmapDecoder(BitmapDecoderEngine downsampler, b_2 bitmapPool) {
        this.downsampler = downsampler;
        this.bitmapPool = bitmapPool;
    }

    private s<Bitmap> decodeStream(InputStream is, int width, int height, j options)
            throws IOException {
        p bufferedStream;
        boolean ownsBufferedStream;
        // A stream that is already a p belongs to the caller and is not released below; only one
        // created here is.
        if (is instanceof p) {
            bufferedStream = (p)is;
            ownsBufferedStream = false;
        } else {
            bufferedStream = new p(is, bitmapPool);
            ownsBufferedStream = true;
        }
        c_2 exceptionCatcher = c_2.a(bufferedStream);
        com.d.a.i.f invalidatingStream = new com.d.a.i.f(exceptionCatcher);
        DecodeCallbacks callbacks = new DecodeCallbacks(bufferedStream, exceptionCatcher);
        try {
            return downsampler.decode(invalidatingStream, width, height, options, callbacks);
        } finally {
            // Cleanup runs whether decode returns or throws, and its own exceptions are swallowed
            // so they never replace the decode result or its exception.
            try {
                exceptionCatcher.a();
                if (ownsBufferedStream) {
                    bufferedStream.b();
                }
            } catch (Exception ignored) {
            }
        }
    }
    
    static final class DecodeCallbacks implements l.a_2 {
        private final p stream;
        private final c_2 exceptionHolder;

        DecodeCallbacks(p stream, c_2 exceptionHolder) {
            this.stream = stream;
            this.exceptionHolder = exceptionHolder;
        }

        @Override
        public final void a() {
            stream.a();
        }

        @Override
        public final void a(com.d.a.c.b.a.e bitmapPool, Bitmap downsampled) {
            // A recorded IOException overrides a successful decode: any bitmap produced is passed
            // to the pool, then the exception is rethrown.
            IOException e = exceptionHolder.a;
            if (e != null) {
                if (downsampled != null) {
                    bitmapPool.a(downsampled);
                }
                throw rethrowUnchecked(e);
            }
        }

        // Throws a checked exception through a method that does not declare it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
