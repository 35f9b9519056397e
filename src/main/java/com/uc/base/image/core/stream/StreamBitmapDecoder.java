/*
 * Decodes an image byte stream into a pooled Bitmap resource through Glide's Downsampler.
 * decodeStream wraps the input in a buffered stream, then an exception-catching layer, then a
 * mark-enforcing layer. It passes DecodeCallbacks, which share the buffered stream and the
 * exception holder with those wrappers. The Downsampler calls onObtainBounds after reading the
 * dimensions and onDecodeComplete after decoding, and a read failure swallowed by the catching
 * layer is raised again there. The wrappers are released after every decode, whether it returns or
 * throws.
 */
package com.uc.base.image.core.stream;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ExceptionCatchingInputStream;
import com.bumptech.glide.util.MarkEnforcingInputStream;

import java.io.IOException;
import java.io.InputStream;

public final class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap>
{
    private final Downsampler downsampler;
    private final ArrayPool bitmapPool;
	
	@Override
	public final boolean handles(InputStream data, Options options) {
        return true;
    }

    @Override
    public final Resource<Bitmap> decode(InputStream data, int width, int height, Options options) throws IOException {
        InputStream is = data;
        return decodeStream(is, width, height, options);
    }

    public StreamBitmapDecoder(Downsampler downsampler, ArrayPool bitmapPool) {
        this.downsampler = downsampler;
        this.bitmapPool = bitmapPool;
    }

    private Resource<Bitmap> decodeStream(InputStream is, int width, int height, Options options)
            throws IOException {
        RecyclableBufferedInputStream bufferedStream;
        boolean ownsBufferedStream;
        // A stream that is already a RecyclableBufferedInputStream belongs to the caller and is not released below; only one
        // created here is.
        if (is instanceof RecyclableBufferedInputStream) {
            bufferedStream = (RecyclableBufferedInputStream) is;
            ownsBufferedStream = false;
        } else {
            // The pool passed in supplies the byte buffer for the new buffered stream, so buffers
            // can be reused across decodes.
            bufferedStream = new RecyclableBufferedInputStream(is, bitmapPool);
            ownsBufferedStream = true;
        }
        // The catching layer records an IOException from the buffered stream instead of throwing
        // it mid-decode, and DecodeCallbacks reads it back afterwards.
        ExceptionCatchingInputStream exceptionCatcher = ExceptionCatchingInputStream.obtain(bufferedStream);
        // Mark enforcement stops reads past the mark, so the Downsampler can reset to the image
        // start after probing its bounds.
        MarkEnforcingInputStream invalidatingStream = new MarkEnforcingInputStream(exceptionCatcher);
        DecodeCallbacks callbacks = new DecodeCallbacks(bufferedStream, exceptionCatcher);
        try {
            return downsampler.decode(invalidatingStream, width, height, options, callbacks);
        } finally {
            // Release errors are swallowed so they never replace the decode's result or its
            // exception.
            try {
                exceptionCatcher.release();
                if (ownsBufferedStream) {
                    bufferedStream.release();
                }
            } catch (Exception ignored) {
            }
        }
    }
    
    static final class DecodeCallbacks implements Downsampler.DecodeCallbacks {
        private final RecyclableBufferedInputStream stream;
        private final ExceptionCatchingInputStream exceptionHolder;

        DecodeCallbacks(RecyclableBufferedInputStream stream, ExceptionCatchingInputStream exceptionHolder) {
            this.stream = stream;
            this.exceptionHolder = exceptionHolder;
        }

        @Override
        public final void onObtainBounds() {
            // Pins the mark limit once the header has been read, so the reset back to the start
            // for the full decode stays within the buffered bytes.
            stream.fixMarkLimit();
        }

        @Override
        public final void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled) {
            // A non-null exception means the stream failed partway and the bitmap may be
            // incomplete, so the bitmap goes back to the pool and the original IOException is
            // thrown.
            IOException e = exceptionHolder.getException();
            if (e != null) {
                if (downsampled != null) {
                    bitmapPool.put(downsampled);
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
