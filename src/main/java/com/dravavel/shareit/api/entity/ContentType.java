package com.dravavel.shareit.api.entity;

/**
 * Kind of a shared item. toString() is the wire "type" of a record and the metadatatype of its
 * download URL.
 */
public enum ContentType {
    VIDEO("video"),
    PHOTO("photo"),
    MUSIC("music"),
    APP("app"),
    FILE("file");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
