/*
 * Callbacks for one shared item's lifecycle: queued with a starting offset, started, progress
 * against a total, and failed with its cause.
 */
package com.dravavel.shareit.api.channel;

import com.dravavel.shareit.api.entity.ShareRecord;

public interface ShareItemListener {

    void onItemQueued(ShareRecord.ItemShareRecord item, long offset);

    void onItemStart(ShareRecord.ItemShareRecord item);

    void onItemProgress(ShareRecord.ItemShareRecord item, long total, long progress);

    void onItemFailed(ShareRecord.ItemShareRecord item, Exception error);
}
