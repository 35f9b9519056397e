package com.dorrorex.callback;

import android.os.SystemClock;
import android.view.View;

/**
 * DebouncedClickListener which call onDebouncedClick no more than once every second.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        // Uptime is monotonic, so wall-clock changes cannot block or release clicks.
        long currentTime = SystemClock.uptimeMillis();
        // Needs strictly more than 1000 ms since the last accepted click. E.g. clicks at 5000,
        // 5800 and 6001 fire, drop and fire.
        if ((currentTime - lastClickTime) > 1000) {
            lastClickTime = currentTime;
            onDebouncedClick();
        }
    }

    /**
     * Callback method of click.
     */
    public abstract void onDebouncedClick();
}
