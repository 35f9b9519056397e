package com.dravavel.shareit.api.entity;

/**
 * Work mode letter that opens a hotspot SSID. It must be one of the leading letters that
 * SsidHelper.isValidSsid accepts.
 */
public enum WorkMode {
    P2P("A");

    private final String letter;

    WorkMode(String letter) {
        this.letter = letter;
    }

    @Override
    public String toString() {
        return letter;
    }
}
