/*
 * Plain holder of extra info strings plus a nested ExtraDevInfoEntity, with no logic.
 */
package com.dravavel.shareit.api.entity;

public class ExtraInfoEntity {
    public String channel_opts;
    public String extra_feature;
    public String traffic_monitor_feature;

    public ExtraDevInfoEntity extra_dev_info_entity;

    public String extra_dev_info;
}
