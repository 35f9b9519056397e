/*
 * Queue entry that orders by priority and reports whether it was cancelled.
 */
package com.dravavel.shareit.api.download;

public interface PriorityTask extends Comparable{

    boolean isCancelled();
}
