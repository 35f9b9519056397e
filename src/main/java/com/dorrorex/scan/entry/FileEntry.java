package com.dorrorex.scan.entry;

/**
 * One row found by a scan: the searchers fill it from the file_store provider, MediaStore or a
 * walk of the disk. The typed subclasses carry the extra columns of each media type.
 */
public class FileEntry {
    public String path;
    public String name;
    public String title;
    public String mimeType;
    public String mediaType;
    public long dateAdded;
    /**
     * In milliseconds.
     */
    public long dateModified;
    public long size;
}
