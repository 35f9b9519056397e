/*
 * Holds an ssid and a widi-support flag; clone copies both into a new instance, which
 * UserPresenceEntity.clone relies on.
 */
package com.dravavel.shareit.api.entity;

public class OrgNetworkEntity {
    public String ssid;
    public boolean support_widi;

    @Override
    public OrgNetworkEntity clone() {
        OrgNetworkEntity destination = new OrgNetworkEntity();
        destination.ssid = this.ssid;
        destination.support_widi = this.support_widi;
        return destination;
    }
}
