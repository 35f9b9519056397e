/*
 * Fieldless type held in FeaturesEntity.peer_update; fastjson writes it as an empty object.
 */
package com.dravavel.shareit.api.entity;

public class PeerUpdateEntity {
}
