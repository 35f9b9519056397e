/*
 * Plain holder for device identifier strings, with no logic or defaults.
 */
package com.dravavel.shareit.api.entity;

public class ExtraDevInfoEntity {
    public String imei;
    public String android_id;
    public String mac;
    public String build;
    public String sharezone_id;
}
