// Stand-in for UC's common FileUtils (not available): creates a file with its parent folders.
package com.uc.common.util.io;

import java.io.File;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    /** Returns true when the file exists afterwards. */
    public static boolean createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        return file.createNewFile() || file.isFile();
    }
}
