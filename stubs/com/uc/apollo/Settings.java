// Stand-in for the Apollo SDK's settings store (SDK not available): no setting is present.
package com.uc.apollo;

public final class Settings {
    private Settings() {
    }

    public static String getStringValue(String key) {
        return null;
    }
}
