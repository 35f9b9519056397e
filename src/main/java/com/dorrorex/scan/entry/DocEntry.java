package com.dorrorex.scan.entry;

/**
 * Document row (media type 6).
 */
public class DocEntry extends FileEntry {
}
