/*
 * Small I/O helpers: a bounded read of a known number of bytes, and close methods that ignore null
 * and swallow any exception thrown while closing.
 */
package com.dorrorex.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.zip.ZipFile;

public final class IoUtils
{
    /**
     * Reads up to length bytes, in chunks of at most bufferSize (2048 when bufferSize is not
     * positive), into a new array of exactly length bytes. It returns null for a null stream or a
     * non-positive length. If the stream ends early the loop stops and the unread tail of the
     * array stays zero.
     */
    public static byte[] readFully(InputStream in, int length, int bufferSize) throws IOException
    {
        if ((in == null) || (length <= 0))
            return null;

        byte[] buffer = new byte[length];
        int readCount = 0;
        if (bufferSize <= 0)
            bufferSize = 2048;

        for (int offset = 0; offset < length; offset += readCount)
        {
            if (length - offset < bufferSize)
            {
                readCount = in.read(buffer, offset, length - offset);
            } else
            {
                readCount = in.read(buffer, offset, bufferSize);
            }
            if (readCount == -1)
            {
                break;
            }

        }
        return buffer;
    }

    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            } catch (Exception e)
            {
            }
        }
    }

    public static void closeQuietly(Socket socket)
    {
        if (socket != null)
        {
            try
            {
                socket.close();
            } catch (Exception e)
            {
            }
        }
    }

    public static void closeQuietly(ZipFile zipFile)
    {
        if (zipFile != null)
        {
            try
            {
                zipFile.close();
            } catch (Exception e)
            {
            }
        }
    }
}
