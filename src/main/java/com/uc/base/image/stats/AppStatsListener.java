/*
 * Default StatsListener that adds the app state under the key ap to the given map, so the map must
 * be non-null and mutable.
 */
package com.uc.base.image.stats;

import com.uc.base.image.listener.StatsListener;
import com.uc.base.image.log.Loggers;
import com.uc.common.util.app.AppUtil;

import java.util.Map;

public final class AppStatsListener implements StatsListener {
	@Override
	public final void collectStats(Map<String, String> stats) {
		stats.put("ap", String.valueOf(AppUtil.getAppState()));
		Loggers.getStatsLogger();
	}
}
