/*
 * Receives a map of string stats entries collected for a load.
 */
package com.uc.base.image.listener;

import java.util.Map;

public interface StatsListener {
	void collectStats(Map<String, String> stats);
}
