/*
 * Serves a shared file to HTTP GET requests, choosing the file through the record named by the
 * "recordid" query parameter and honouring a single byte Range header. handle checks the query,
 * the record, its cancel flag and the file, then asks parseRange for inclusive bounds. It sets the
 * headers and a 200 or 206 status, then copies the bytes in 64 KiB chunks from a RandomAccessFile
 * to the response stream. Registered listeners hear the start offset, each chunk written, and then
 * completion or failure. cancel and onRemoteError set the record's cancel flag, which the copy
 * loop checks before each chunk.
 */
package com.dravavel.shareit.api.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.dravavel.shareit.api.channel.ShareItemListener;
import com.dravavel.shareit.api.entity.ShareRecord.ItemShareRecord;
import com.dravavel.shareit.api.error.ApiException;
import com.dravavel.shareit.api.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileHandler extends RequestHandler {

    /**
     * Copy-on-write, so listeners can be added or removed while a transfer is iterating over the
     * list; each notification walks a snapshot.
     */
    public final List<ShareItemListener> listeners = new CopyOnWriteArrayList<ShareItemListener>();

    public FileHandler(Context context) {
        super(context);
    }

    /**
     * An unknown record id is ignored; otherwise the flag stops handle's copy loop for that record
     * before its next chunk.
     */
    public final void cancel(String recordId) {
        ItemShareRecord entity = findRecord(recordId);
        if (entity != null) {
            entity.setCancel(true);
        }
    }

    /**
     * Besides cancelling, this reports an "remote error" IOException to every listener at once,
     * without waiting for the copy loop to notice the flag.
     */
    public final void onRemoteError(String recordId) {
        ItemShareRecord entity = findRecord(recordId);
        if (entity != null) {
            entity.setCancel(true);
            notifyError(entity, new IOException("remote error"));
        }
    }

    @Override
    public final void handle(HttpRequest request, ResponseWriter response) {
        OutputStream stream;
        String fileName;
        ItemShareRecord entity = null;
        File file;
        long start;
        long end;
        long contentLength;
        long length;

        new StringBuilder("GET request: ").append(request.getPath());

        Map<String, String> map = request.getQueryParams();
        // getQueryParams returns null when the path has no query string, so the error is reported
        // with a null record.
        if (map == null) {
            notifyError(entity, new IOException("share record not exist!"));
            return;
        }
        // Thumbnail requests are neither answered nor reported to listeners.
        if (TextUtils.equals(map.get("filetype"), "thumbnail")) {
            new StringBuilder("unsupport thumbnail type: ").append(request.getPath());
        } else {
            entity = findRecord(map.get("recordid"));
            if (entity == null) {
                notifyError(entity, new IOException("share record not exist!"));
            } else if (entity.isCanceled()) {
                notifyError(entity, new ApiException("task cancel"));
            } else {
                file = new File(entity.filepath);
                if (!file.exists()) {
                    notifyError(entity, new IOException("share file not exist!"));
                } else {
                    fileName = file.getName();

                    start = 0;
                    length = file.length();
                    // end is an inclusive index, so a 1000-byte file gives 0..999 and an empty
                    // file gives end -1 and a content length of 0.
                    end = length - 1;

                    String range = request.headers.get("Range");
                    if (!TextUtils.isEmpty(range)) {
                        // parseRange returns null for unreadable or unsatisfiable ranges, and the
                        // whole file is then sent with status 200.
                        Pair<Long, Long> rangePair = parseRange(range, end);
                        if (rangePair != null) {
                            start = rangePair.first;
                            end = rangePair.second;
                        }
                    }
                    // Both bounds are inclusive: the range 100..199 gives 100 bytes.
                    contentLength = (end - start) + 1;
                    // Tells listeners the offset the transfer starts from, through onItemQueued.
                    notifyProgress(entity, start);
                    // This default is kept when the name has no extension; for an unknown
                    // extension MimeTypeMap returns null, so the content type can end up null.
                    String mimeType = "text/plain; charset=UTF-8";
                    if (file.exists() && file.isFile()) {
                        String extension = SystemUtils.getFileExtension(file.getName());
                        if (!TextUtils.isEmpty(extension)) {
                            if ("html".equalsIgnoreCase(extension) || "htm".equalsIgnoreCase(extension)) {
                                mimeType = "text/html; charset=UTF-8";
                            } else {
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            }
                        }
                    }
                    long writeLength = 0l;
                    RandomAccessFile randomFile = null;
                    try {
                        response.contentType = mimeType;
                        response.contentLength = contentLength;
                        response.addHeader("Accept-Ranges", "bytes");
                        response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
                        // Status 206 is used only when the range skips the start or the end of the
                        // file, e.g. "bytes 100-199/1000" for a 1000-byte file; a range covering
                        // the whole file stays 200.
                        if (start > 0 || end < length - 1) {
                            response.addHeader("Content-Range",
                                    String.format("bytes %d-%d/%d", start, end, length));
                            response.status = 206;
                        } else {
                            response.status = 200;
                        }
                        stream = response.getOutputStream();

                        randomFile = new RandomAccessFile(file, "r");
                        randomFile.seek(start);
                        int bufferLength = 64 * 1024;
                        byte[] buffer = new byte[bufferLength];
                        // left counts the bytes still owed; the read length is shrunk to it so the
                        // last read never runs past the range end, e.g. contentLength 100 reads
                        // just 100 bytes.
                        long left = contentLength;
                        if (left < bufferLength) {
                            bufferLength = (int) left;
                        }
                        int read = 0;
                        // Runs until the range is fully written or the record is cancelled; a read
                        // may return fewer bytes than asked, so progress is counted from read.
                        while (!entity.isCanceled() && writeLength < contentLength) {
                            // A -1 here means the file ended before the range did, which leaves
                            // writeLength short and is reported as "file incomplete!" below.
                            if ((read = randomFile.read(buffer, 0, bufferLength)) != -1) {
                                stream.write(buffer, 0, read);
                                left -= read;
                                writeLength = writeLength + read;
                                if (left < bufferLength) {
                                    bufferLength = (int) left;
                                }
                                new StringBuilder("GET request writeLength:").append(writeLength)
                                        .append(", contentLength:").append(contentLength);
                                // Reports the cumulative byte count against the total after every
                                // chunk.
                                notifyWritten(entity, writeLength, contentLength);
                            } else {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // After this report the byte count is still short, so listeners then also
                        // get the cancel or "file incomplete!" error below.
                        notifyError(entity, e);
                    } finally {
                        SystemUtils.closeQuietly(randomFile);
                    }
                    // Exactly one outcome is reported from here: completion when every byte went
                    // out, otherwise cancellation if the flag is set, otherwise an incomplete
                    // file.
                    if (writeLength >= contentLength) {
                        notifyComplete(entity);
                    } else {
                        if (entity.isCanceled()) {
                            notifyError(entity, new ApiException("task cancel"));
                        } else {
                            notifyError(entity, new IOException("file incomplete!"));
                        }
                    }
                }
            }
        }
    }

    /**
     * maxLength is the last valid index. With maxLength 999: "bytes=100-199" gives (100,199),
     * "bytes=-100" gives (900,999), "bytes=500-" gives (500,999), "bytes=0-5000" gives (0,999),
     * and "bytes=2000-" gives null. Parse failures such as "bytes=-" return null.
     */
    private static Pair<Long, Long> parseRange(String range, long maxLength) {
        try {
            // Any header containing "bytes" is accepted; everything up to the last '=' is then
            // dropped.
            if (range == null || (range.indexOf("bytes") < 0)) {
                return null;
            }
            int pos = range.lastIndexOf('=');
            if (pos >= 0) {
                range = range.substring(pos + 1);
                // Bounds that the header leaves out default to the whole file, 0..maxLength.
                long start = 0, end = maxLength;
                pos = range.indexOf('-');
                // A '-' with digits on both sides means an explicit start and end; a non-digit
                // side becomes 0, and a number too large for a long throws and yields null.
                if (pos > 0 && pos < range.length() - 1) {
                    // 解析类型为：bytes=start-end
                    String startString = range.substring(0, pos);
                    String endString = range.substring(pos + 1);
                    if (TextUtils.isDigitsOnly(startString)) {
                        start = Long.parseLong(startString);
                    } else {
                        start = 0L;
                    }
                    if (TextUtils.isDigitsOnly(endString)) {
                        end = Long.parseLong(endString);
                    } else {
                        end = 0L;
                    }
                } else if (pos == 0) {
                    // 解析类型为：bytes=-shift
                    String shiftString = range.substring(pos + 1);
                    if (TextUtils.isDigitsOnly(shiftString)) {
                        // A suffix larger than the file makes start negative, which is clamped to
                        // 0 below: with maxLength 999, "bytes=-5000" gives (0,999).
                        start = maxLength - Long.parseLong(shiftString) + 1;
                    }
                } else if (pos == range.length() - 1) {
                    // 解析类型为：bytes=start-
                    String startString = range.substring(0, pos);
                    if (TextUtils.isDigitsOnly(startString)) {
                        start = Long.parseLong(startString);
                    } else {
                        start = 0L;
                    }
                } else {
                    // Reached only when there is no '-', so "bytes=100" becomes (0,0), a single
                    // byte.
                    end = 0L;
                }

                if (start < 0) {
                    start = 0L;
                }
                // Clamps an end past the file, so a larger end is cut to the last index.
                if (end > maxLength) {
                    end = maxLength;
                }
                if (start > end) {
                    return null;
                }
                return new Pair<Long, Long>(start, end);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Passes the start offset to each listener's onItemQueued; each listener's exception is caught
     * so the others and the transfer still go on.
     */
    public final void notifyProgress(ItemShareRecord task, long writeLength) {
        for (ShareItemListener listener : listeners) {
            try {
                listener.onItemQueued(task, writeLength);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Signals a finished transfer through each listener's onItemStart, catching any listener's
     * exception.
     */
    public final void notifyComplete(ItemShareRecord task) {
        for (ShareItemListener listener : listeners) {
            try {
                listener.onItemStart(task);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Calls onItemFailed on each listener, possibly with a null record when none was found.
     */
    private void notifyError(ItemShareRecord task, Exception e) {
        for (ShareItemListener listener : listeners) {
            try {
                listener.onItemFailed(task, e);
            } catch (Exception e1) {
                e1.getMessage();
            }
        }
    }

    /**
     * Calls onItemProgress with bytes written so far and the total for the range.
     */
    private void notifyWritten(ItemShareRecord task, long writeLength, long contentLength) {
        for (ShareItemListener listener : listeners) {
            try {
                listener.onItemProgress(task, writeLength, contentLength);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }
}
