package com.dorrorex.scan.entry;

/**
 * Audio row (media type 1).
 */
public class MediaScanEntry extends FileEntry {
    public String titleKey;
    public String album;
    public String albumKey;
    public String artist;
    public String artistKey;
    public int albumId;
    public String composer;
    public long duration;
}
