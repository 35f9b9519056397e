package com.dorrorex.sync.filter;

import com.dorrorex.scan.ScanConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Disk-walk filter built from a ScanConfig. Folders pass unless excluded or hidden, so the walk
 * descends into them; files must also pass the size, suffix, path and name tests that the
 * indexed searchers apply in SQL.
 */
public class DataFileFilter implements FileFilter {

    protected final ScanConfig config;

    public DataFileFilter(ScanConfig config) {
        this.config = config;
    }

    @Override
    public boolean accept(File file) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        if (config.skipHidden && name.startsWith(".")) {
            return false;
        }
        if (config.excludeKeywords != null) {
            for (String keyword : config.excludeKeywords) {
                if (path.contains(keyword)) {
                    return false;
                }
            }
        }
        if (file.isDirectory()) {
            return true;
        }
        if (config.minSize > -1 && file.length() <= config.minSize) {
            return false;
        }
        return matchesAny(path.toLowerCase(), config.pathSuffixes, true)
                && matchesAny(path, config.pathKeywords, false)
                && (config.nameKeywords == null || matchesAny(name.toLowerCase(), java.util.Arrays.asList(config.nameKeywords), false));
    }

    /**
     * True when the list is empty or one entry matches, as a suffix or as a part.
     */
    private static boolean matchesAny(String text, List<String> parts, boolean suffix) {
        if (parts == null || parts.isEmpty()) {
            return true;
        }
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            String p = part.toLowerCase();
            if (suffix ? text.endsWith(p) : text.toLowerCase().contains(p)) {
                return true;
            }
        }
        return false;
    }
}
