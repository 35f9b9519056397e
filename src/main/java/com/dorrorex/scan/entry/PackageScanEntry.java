package com.dorrorex.scan.entry;

/**
 * Video row (media type 2). primaryId is the MediaStore video id.
 */
public class PackageScanEntry extends FileEntry {
    public String album;
    public String artist;
    public long duration;
    public long dateTaken;
    public String resolution;
    public String tags;
    public String language;
    public String category;
    public double latitude;
    public double longitude;
    public int primaryId;
}
