package com.dorrorex.file2;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Caches the file names of directories to answer existence checks.
 */
public final class FileExistenceCache {
    /**
     * Keyed by the normalized path. A cached listing is never refreshed, so names created or
     * deleted later are misreported until clear().
     */
    private Map<String, Set<String>> dirCache = new HashMap<>();

    /**
     * Detects file existence using the cached listing of its directory.
     *
     * @param filepath path
     * @return true if path exists
     */
    public final boolean exists(String filepath) {
        String dirPath = FileUtils.parentPath(filepath);
        Set<String> filenameSet = dirCache.get(dirPath);

        // Non-directories and empty or null listings are not cached, so each such call hits the
        // file system again.
        if (filenameSet == null) {
            filenameSet = new HashSet<>();
            File dirFile = new File(dirPath);
            if (dirFile.isDirectory()) {
                String[] nameArray = dirFile.list();
                // list() may return null; fall back to a direct check.
                if (nameArray == null) {
                    return FileUtils.exists(filepath);
                }
                filenameSet.addAll(Arrays.asList(nameArray));
            }

            // 空目录不放入cache
            if (filenameSet.size() > 0) {
                dirCache.put(dirPath, filenameSet);
            }
        }

        return filenameSet.contains(FileUtils.fileName(filepath));
    }

    /**
     * Clear cache.
     */
    public final void clear() {
        for (Set<String> set : dirCache.values()) {
            set.clear();
        }
        dirCache.clear();
    }
}
