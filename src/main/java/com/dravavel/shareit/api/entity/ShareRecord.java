/*
 * Base for item and collection records decoded from message payloads, holding common string, time
 * and type fields. The base recordType, shareType and status fields are excluded from JSON, and
 * status starts as WAITING. ItemShareRecord adds per-item details and a local cancel flag, and
 * CollectionShareRecord wraps a CollectionEntity. Each enum converts to and from ints by position.
 */
package com.dravavel.shareit.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

public abstract class ShareRecord {

    public String from;
    public String user_name;
    public String sid;
    public String subtype;
    public String type;
    public long time;
    public String mimetype;
    public String url;
    public String sender;
    public int record_type;
    public boolean autoopen;

    /**
     * Excluded from output, so a record parsed back from its own JSON has these at their initial
     * values: recordType and shareType null, status WAITING.
     */
    @JSONField(serialize = false)
    public RecordType recordType;
    @JSONField(serialize = false)
    public ShareType shareType;
    public String record_id;
    public String cookie;
    public long timestamp;

    @JSONField(serialize = false)
    public Status status = Status.WAITING;

    /**
     * Sets from and user_name together; ContentItemsEntity.parseObject applies it to each decoded
     * record.
     */
    public final void setUser(final String sender, final String name) {
        this.from = sender;
        this.user_name = name;
    }

    public static class ItemShareRecord extends ShareRecord {
        public String name;
        public String filename;
        public String filepath;
        public long filesize;
        public String packagename;
        public int category;
        public int appmask;
        public String versionname;
        public String versioncode;
        public String rawfilename;
        public String thumbnailpath;
        public int photoid;
        public String artist;
        public String album;
        public String albumname;
        public long albumid;
        public int musicid;
        public long duration;
        public String fileid;
        public String format;
        public long datemodified;
        public int contactid;
        public String showname;
        public boolean has_item;
        public boolean has_thumbnail;
        public String contact_name;
        public boolean is_enabled;
        public boolean is_system_app;
        public String appname;
        public String ver;
        public int location;
        public int orientation;
        public String rawfile_ext;
        public long last_time;

        @JSONField(serialize = false)
        public ShareRecord.RecordType recordType = ShareRecord.RecordType.ITEM;
        public String id;

        /**
         * Local cancel state: false until setCancel(true) is called.
         */
        @JSONField(serialize = false)
        private boolean isCanceled;

        public boolean isCanceled() {
            return isCanceled;
        }

        public void setCancel(boolean cancel) {
            isCanceled = cancel;
        }
    }

    public static class CollectionShareRecord extends ShareRecord {

        public CollectionEntity collection;
        public ShareRecord.RecordType recordType = ShareRecord.RecordType.COLLECTION;

    }

    /**
     * Each value equals its ordinal, which lets fromInt index values() directly; reordering the
     * constants would break that match.
     */
    public static enum Status {
        WAITING(0),
        PROCESSING(1),
        COMPLETED(2),
        ERROR(3);

        int value;

        Status(int value) {
            this.value = value;
        }

        public final int toInt() {
            return value;
        }

        /**
         * fromInt(2) returns COMPLETED; values outside 0..3 throw ArrayIndexOutOfBoundsException.
         */
        public static Status fromInt(int value) {
            return values()[value];
        }
    }

    public static enum ShareType {
        SEND(0),
        RECEIVE(1);

        int value;

        ShareType(int value) {
            this.value = value;
        }

        public final int toInt() {
            return value;
        }

        /**
         * Same positional lookup: fromInt(1) is RECEIVE, and any value other than 0 or 1 throws.
         */
        public static ShareType fromInt(int value) {
            return values()[value];
        }
    }

    public static enum RecordType {
        ITEM(0),
        COLLECTION(1);

        int value;

        RecordType(int value) {
            this.value = value;
        }

        public final int toInt() {
            return value;
        }

        /**
         * fromInt(0) is ITEM and fromInt(1) is COLLECTION; other values throw.
         */
        public static RecordType fromInt(int value) {
            return values()[value];
        }
    }

}
