/*
 * Holds one version number for the peer_cache feature, defaulting to 2.
 */
package com.dravavel.shareit.api.entity;

public class PeerCacheEntity {
    public int ver = 2;
}
