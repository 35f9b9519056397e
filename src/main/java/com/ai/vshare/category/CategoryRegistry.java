/*
 * Lazy singleton with no state: the holder class creates the one instance on first use, and
 * getInstance caches it in a static field.
 */
package com.ai.vshare.category;

public final class CategoryRegistry {
    private static CategoryRegistry instance;

    static final class InstanceHolder {
        public static final CategoryRegistry INSTANCE = new CategoryRegistry();
    }

    public static CategoryRegistry getInstance() {
        if (instance == null) {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }
}
