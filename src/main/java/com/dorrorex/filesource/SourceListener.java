/*
 * Change callback; the shown callers pass operation 1 for added and 2 for removed.
 */
package com.dorrorex.filesource;

public interface SourceListener {
    void onSourceChanged(int operation, int fileType, String filePath);
}
