/*
 * Builds one impression report for a list of status items and sends it through StatusRepository.
 * It joins the dates of visible items with "-", their 1-based list positions as "l<n>" joined with
 * ";", and their distinct thumb paths with "-". Each reported item is then marked hidden, so
 * running the task again over the same list skips it.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import android.text.TextUtils;

import com.ai.vshare.home.sharecenter.status.vmate.status.api.StatusRepository;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

import java.util.ArrayList;

public final class BatchReportTask implements Runnable {
    final ArrayList items;

    public BatchReportTask(ArrayList items) {
        this.items = items;
    }

    @Override
    public final void run() {
        StringBuilder date = new StringBuilder();
        StringBuilder pos = new StringBuilder();
        StringBuilder thumb = new StringBuilder();
        int size = items.size();

        for (int i = 0; i < size; i++) {
            StatusItem item = (StatusItem)items.get(i);
            // Null and already-hidden items add nothing to any of the three strings. Example:
            // [A(date d1, thumb t), null, B(date d2, thumb t)] gives date "d1-d2", pos "l1;l3",
            // thumb "t".
            if (item != null && !item.hidden) {
                if (!TextUtils.isEmpty(item.getDate())) {
                    date.append(item.getDate());
                    date.append("-");
                }

                // The position comes from the list index, so skipped entries still advance the
                // numbering, as with l3 above.
                pos.append(String.format("l%s", i + 1));
                pos.append(";");
                if (!TextUtils.isEmpty(item.getThumbPath())
                        && (thumb.length() <= 0 || thumb.indexOf(item.getThumbPath()) == -1)) {
                    thumb.append(item.getThumbPath());
                    thumb.append("-");
                }
                item.hidden = true;
            }
        }

        // Each string ends with one trailing separator after the loop, which is removed here;
        // strings left empty are sent as "".
        if (date.length() > 0) {
            date.deleteCharAt(date.length() - 1);
        }

        if (pos.length() > 0) {
            pos.deleteCharAt(pos.length() - 1);
        }

        if (thumb.length() > 0) {
            thumb.deleteCharAt(thumb.length() - 1);
        }

        final String realDate = date.toString();
        final String realPos = pos.toString();
        final String realThumb = thumb.toString();
        StatusRepository.getInstance().reportRecoImpression(realDate, realPos, realThumb);
    }
}
