/*
 * Null-safe emptiness check: a null collection counts as empty.
 */
package com.uc.a.a.collection;

import java.util.Collection;

public final class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
