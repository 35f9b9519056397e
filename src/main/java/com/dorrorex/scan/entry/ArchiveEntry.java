package com.dorrorex.scan.entry;

/**
 * Archive row (media type 5).
 */
public class ArchiveEntry extends FileEntry {
}
