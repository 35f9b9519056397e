/*
 * Holds one version string for peer_update_appver, preset to a fixed default.
 */
package com.dravavel.shareit.api.entity;

public class PeerUpdateAppverEntity {
    public String peer_update_appver = "4040729";


}
