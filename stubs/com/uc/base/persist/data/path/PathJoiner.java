// Stand-in for UC's persistence path helper (not available): joins path parts as given, with
// repeated separators folded into one.
package com.uc.base.persist.data.path;

public final class PathJoiner {
    private PathJoiner() {
    }

    public static String join(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            path.append(part);
        }
        return path.toString().replaceAll("/{2,}", "/");
    }
}
