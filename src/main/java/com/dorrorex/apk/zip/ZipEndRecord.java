package com.dorrorex.apk.zip;

/** The end-of-central-directory record of a zip file: where it starts in the file. */
public final class ZipEndRecord {
    public final Long offset;

    ZipEndRecord(long offset) {
        this.offset = offset;
    }
}
