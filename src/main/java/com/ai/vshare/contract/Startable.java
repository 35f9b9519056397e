/*
 * Paired start and stop calls with no arguments or results.
 */
package com.ai.vshare.contract;

public interface Startable {
	void start();

	void stop();
}
