/*
 * Pairs an ability name with a port; UserPresenceEntity.getAbilityPort looks ports up by name.
 */
package com.dravavel.shareit.api.entity;

public class AbilityEntity {
    public String name;
    public int port;

    public AbilityEntity() {
    }

    public AbilityEntity(String name, int port) {
        this.name = name;
        this.port = port;
    }
}
