package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import com.ai.vshare.home.sharecenter.status.vmate.status.api.StatusRepository;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.dorrorex.thumb.ThreadPools;

/**
 * Reports that a status item was shared to WhatsApp, running the report on a background pool so
 * callers on the UI thread do not block.
 */
public final class StatusReporter {
  public static void reportWhatsAppShare(final StatusItem item) {
    if (item == null) {
      // A null item sends nothing.
      return;
    }
    ThreadPools.execute(new Runnable() {
      @Override
      public void run() {
        final String path = item.getUrl();
        final String duration = item.getDate();
        final String likeCount = item.getCategory();
        final String comment = item.getThumbPath();
        StatusRepository.getInstance().reportShare(path, "WhatsApp", duration, likeCount, comment);
      }
    });
  }
}
