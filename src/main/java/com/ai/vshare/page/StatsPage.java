package com.ai.vshare.page;

/**
 * A page that names itself for the statistics logs.
 */
public interface StatsPage {
    String getTitle();

    String getSubtitle();

    String getHint();

    String getTip();
}
