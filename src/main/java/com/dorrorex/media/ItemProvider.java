/*
 * Supplies a list of FileEntry subtypes together with their count.
 */
package com.dorrorex.media;

import com.dorrorex.scan.entry.FileEntry;

import java.util.List;

public interface ItemProvider<T extends FileEntry> {

    List<T> getItems();

    int getCount();
}
