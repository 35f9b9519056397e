/*
 * When an exposure ends, reports how long it lasted, sending the milliseconds as the "stay_tm"
 * value of an internal stats event.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main;

import com.ai.vshare.home.sharecenter.status.vmate.stat.ExposureTracker;
import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;

public final class StayTimeReporter implements ExposureTracker.ExposureCallback {

    @Override
    public void onExposureEnd(long timeMillis) {
        StatsReporter.reportInternalEvent("1242.status.0.0", "stay_tm", String.valueOf(timeMillis));
    }
}
