/*
 * Holds a listed file's absolute path and its length in bytes.
 */
package com.ai.vshare.files;

public final class FileEntry {
    String path;
    long size;
}
