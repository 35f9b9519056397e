/*
 * Forwards each loading callback to a wrapped listener when one is present, and measures the time
 * from load start. onLoadingStarted records the start with SystemClock.uptimeMillis. reportStats
 * later turns the gap into an ltm entry, adds fixed type markers and hands the map to the config's
 * StatsListener, so it relies on onLoadingStarted having run first.
 */
package com.uc.base.image.defaults;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.uc.base.image.listener.ImageRequestConfig;
import com.uc.base.image.listener.LoadingListener;
import com.uc.base.image.log.Loggers;

import java.util.HashMap;
import java.util.Map;

public final class TimedLoadingListener implements LoadingListener {
	private final ImageRequestConfig config;
    private Map<String, String> stats;
    private long startTime;

    protected LoadingListener delegate;

    public TimedLoadingListener(LoadingListener delegate, ImageRequestConfig config) {
      this.delegate = delegate;
      this.config = config;
    }

    @Override
    public final boolean onLoadingStarted(String url, View view) {
      if (delegate != null) {
    	  delegate.onLoadingStarted(url, view);
      }

      startTime = SystemClock.uptimeMillis();
      // Returns false whatever the delegate returned from its start callback.
      return false;
    }

    @Override
    public final boolean onLoadingComplete(final String url, final View view,
                                           Drawable drawable, Bitmap bitmap) {
    	if (delegate != null) {
    		return delegate.onLoadingComplete(url, view, drawable, bitmap);
        }
    	return false;
    }

    @Override
    public final boolean onLoadingFailed(String oldUrl, View view, String failUrl) {
    	if (delegate != null) {
            return delegate.onLoadingFailed(oldUrl, view, failUrl);
        }
    	return false;
    }

    public final void reportStats(Map<String, String> stats) {
    	// Elapsed milliseconds since onLoadingStarted; if start never ran, startTime is 0 and this
    	// is the whole uptime.
    	long localTime = SystemClock.uptimeMillis() - startTime;
    	this.stats = stats;
        // A null map is replaced so the entries can still be added and passed on.
        if (this.stats == null) {
        	this.stats = new HashMap<String, String>();
        }
        this.stats.put("ltm", String.valueOf(localTime));
        this.stats.put("load_tp", "1");
        Map<String, String> target = this.stats;
        Loggers.getNetworkMonitor();
        target.put("net_tp", String.valueOf("1"));
        notifyStats(this.stats);
    }

    private void notifyStats(Map<String, String> stats) {
        // Stats are dropped when there is no config or no StatsListener.
        if (config != null && config.getStatsListener() != null) {
            config.getStatsListener().collectStats(stats);
        }
    }
}
