package com.ai.vshare.home.sharecenter.status.vmate.status.main.friend;

import com.ai.vshare.home.sharecenter.status.vmate.status.data.WhatsAppStatusLoader;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

import java.util.List;

/**
 * Tells whether the WhatsApp loader holds a newer status list than the one seen last time: each
 * refresh of the loader replaces its list object.
 */
public final class StatusWatcher {
    private List<StatusItem> seen;

    public boolean hasChanged() {
        List<StatusItem> current = WhatsAppStatusLoader.LoaderHolder.getInstance().statuses;
        boolean changed = current != null && current != seen;
        seen = current;
        return changed;
    }
}
