package com.dorrorex.scan.entry;

/**
 * Text or saved web page row (media type 7).
 */
public class DownloadEntry extends FileEntry {
}
