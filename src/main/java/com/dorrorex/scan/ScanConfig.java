package com.dorrorex.scan;

import java.util.Arrays;
import java.util.List;

/**
 * What a scan looks for. mediaType is the media code (0 file, 1 audio, 2 video, 3 image, 4 app,
 * 5 archive, 6 document, 7 text); sortColumn 0 path, 1 name, 2 date modified, 3 size; sortOrder
 * 0 ascending, 1 descending; minSize -1 turns the size test off.
 */
public final class ScanConfig {
    public int mediaType;
    /**
     * Roots: path prefixes for the indexed searchers, walk roots for the disk searchers.
     */
    public String[] paths;
    public int sortColumn = -1;
    public int sortOrder = -1;
    /**
     * Substring excludes.
     */
    public List<String> excludeKeywords;
    /**
     * Path substrings, at least one must match.
     */
    public List<String> pathKeywords;
    public List<String> pathSuffixes;
    public String[] nameKeywords;
    public long minSize = -1;
    public boolean skipHidden;
    /**
     * Folders only instead of files.
     */
    public boolean directoryOnly;

    public static final class ScanConfigBuilder {
        public int mode;
        public String[] folders;
        public int sortBy = -1;
        public int sortOrder = -1;
        public List<String> excludes;
        public List<String> includes;
        public List<String> suffixes;
        public String[] keywords;
        public long minSize = -1;
        public boolean skipHidden;
        public boolean certainType;

        public final ScanConfigBuilder extensions(String[] extensions) {
            suffixes = Arrays.asList(extensions);
            return this;
        }

        public final ScanConfigBuilder setFilterPaths(String... filterPaths) {
            keywords = filterPaths;
            return this;
        }

        public final ScanConfig build() {
            ScanConfig config = new ScanConfig();
            config.mediaType = mode;
            config.paths = folders;
            config.sortColumn = sortBy;
            config.sortOrder = sortOrder;
            config.excludeKeywords = excludes;
            config.pathKeywords = includes;
            config.pathSuffixes = suffixes;
            config.nameKeywords = keywords;
            config.minSize = minSize;
            config.skipHidden = skipHidden;
            config.directoryOnly = certainType;
            return config;
        }
    }
}
