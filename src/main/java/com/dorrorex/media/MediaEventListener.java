/*
 * Callbacks for media events, each carrying an integer type code.
 */
package com.dorrorex.media;

public interface MediaEventListener {

    void onMediaChanged(int type);

    void onPathChanged(int type, String path);

    void onMediaRemoved(int type);

    void onMediaUpdated(int type);
}
