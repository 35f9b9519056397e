/*
 * Describes one file to fetch from a peer. It is built from an item share record, and it looks up
 * the sender's presence to form an HTTP download URL. It also keeps the expected size and the
 * local file name. The cancelled flag is atomic because cancel callers set it and the worker
 * thread running the transfer reads it. Every task compares equal to every other.
 */
package com.dravavel.shareit.api.download;

import com.dravavel.shareit.api.entity.Message;
import com.dravavel.shareit.api.entity.ShareRecord;
import com.dravavel.shareit.api.presence.ConnectStarter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadTask implements PriorityTask {
    /**
     * Not set by the constructor, so it must be assigned before the task runs, because the
     * executor passes it to prepareFile.
     */
    public File directory;
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Read inside the constructor while still false, so the URL and name built there are for the
     * raw file.
     */
    public boolean thumbnail = false;
    public ShareRecord record;
    public String recordId;
    public String url;
    public long fileSize;
    public String fileName;

    public DownloadTask(ShareRecord record) {
        this.record = record;
        this.recordId = record.record_id;
        // A collection record throws; any other record type leaves url and fileName null and
        // fileSize zero.
        if (this.record instanceof ShareRecord.ItemShareRecord) {
            ShareRecord.ItemShareRecord itemShareRecord = (ShareRecord.ItemShareRecord) this.record;
            this.url = buildItemDownloadUrl(itemShareRecord, thumbnail);
            this.fileSize = itemShareRecord.filesize;
            if (thumbnail) {
                this.fileName = itemShareRecord.record_id + "_thumbnail.jpg";
            } else {
                // For example, record id r1 with rawfile_ext mp4 gives r1.mp4.
                this.fileName = itemShareRecord.record_id + "." + itemShareRecord.rawfile_ext;
            }
        } else if (this.record instanceof ShareRecord.CollectionShareRecord) {
            throw new RuntimeException("not support collection yet!");
        }
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public final void cancel() {
        this.cancelled.set(true);
    }

    private static String buildItemDownloadUrl(ShareRecord.ItemShareRecord itemShareRecord, boolean isDownloadThumbnail) {
        String fromUin = itemShareRecord.from;
        // The sender's address comes from its current presence entry, looked up by the record's
        // from field.
        Message.UserPresenceEntity fromUser = ConnectStarter.findPresence(fromUin);
        String ip = fromUser.ip;
        String port = String.valueOf(fromUser.getStpPort());

        String recordId = itemShareRecord.record_id;
        String metaType = itemShareRecord.type;
        String fileType = isDownloadThumbnail ? "thumbnail" : "raw";

        String msgid = "";
        try {
            // Only the message id is URL-encoded; the record id and type are inserted as they are.
            msgid = URLEncoder.encode(itemShareRecord.id, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }

        // Locale.US keeps the formatting independent of the device locale.
        return String.format(Locale.US, "http://%s:%s/download?recordid=%s&metadatatype=%s&metadataid=%s&filetype=%s&msgid=%s",
                ip, port, recordId, metaType, msgid, fileType, recordId);
    }

    @Override
    public final int compareTo(Object o) {
        // all tasks share the same priority
        return 0;
    }

}
