package com.dorrorex.scan.entry;

/**
 * Image row (media type 3).
 */
public class ApkScanEntry extends FileEntry {
    public String description;
    public long dateTaken;
    public long orientation;
    public double latitude;
    public double longitude;
    public int width;
    public int height;
    public String bucketId;
    public String bucketDisplayName;
    public int picCount;
    public int picFlag;
    /**
     * The MediaStore image id.
     */
    public int primaryId;
}
