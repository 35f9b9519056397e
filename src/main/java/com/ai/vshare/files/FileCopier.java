/*
 * Copies a file or a whole directory tree into a target directory, choosing new names rather than
 * overwriting what is already there. For a single file, copyInto picks a free name and copies the
 * bytes. For a directory, it picks a free top-level name, uses scanFiles to list every regular
 * file below it, and calls itself for each file with the matching subfolder under that name.
 * createDirs and uniquePath then rebuild directories that hold no files, because the file copies
 * only create the folders they need.
 */
package com.ai.vshare.files;

import com.dorrorex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class FileCopier {
    // Breadth-first walk collecting every file below the given directory
    private static List<FileEntry> scanFiles(String path) {
        ArrayList arrayList = new ArrayList();
        File file = new File(path);
        if (file.exists()) {
            LinkedList linkedList = new LinkedList();
            File[] listFiles = file.listFiles();
            // listFiles returns null for a path that exists but is not a directory or cannot be
            // read, so the result is an empty list.
            if (listFiles == null) {
                return arrayList;
            }
            for (File child : listFiles) {
                if (child.isDirectory()) {
                    linkedList.add(child);
                } else {
                    addFileEntry(arrayList, child);
                }
            }
            // Directories waiting to be visited are taken from the front and added at the back.
            // Files therefore come out level by level, shallowest first.
            while (!linkedList.isEmpty()) {
                File[] subFiles = ((File) linkedList.removeFirst()).listFiles();
                if (subFiles != null) {
                    for (File child : subFiles) {
                        if (child.isDirectory()) {
                            linkedList.add(child);
                        } else {
                            addFileEntry(arrayList, child);
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    private static void addFileEntry(List<FileEntry> list, File file) {
        FileEntry fileEntry = new FileEntry();
        fileEntry.size = file.length();
        fileEntry.path = file.getAbsolutePath();
        list.add(fileEntry);
    }

    /**
     * Does nothing when the source is missing. Failures from creating or copying a file are thrown
     * to the caller, and CopyTask turns them into stop().
     */
    public static void copyInto(String sourcePath, String targetDir) throws IOException {
        File file = new File(sourcePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Only the top-level folder name is made unique. For example, copying /a/photos into
            // /t when /t/photos already exists gives /t/photos-1.
            String uniquePath = uniquePath(file, targetDir, true);
            for (FileEntry fileEntry : scanFiles(sourcePath)) {
                String parentPath = FileUtils.getParentPath(fileEntry.path);
                // The subfolder is the part of the file's parent path after sourcePath. For source
                // /a/photos and file /a/photos/x/y.jpg, the parent /a/photos/x leaves /x, so y.jpg
                // lands under uniquePath in x. A file directly in the source leaves an empty
                // remainder and lands in uniquePath itself.
                copyInto(fileEntry.path, uniquePath + File.separator + parentPath.substring(parentPath.indexOf(sourcePath) + sourcePath.length()));
            }
            if (file.listFiles().length == 0) {
                createDirs(file, uniquePath, true);
            }
            // File copies only create folders that hold files, so each child directory is walked
            // to create the empty ones. Child names are not made unique because their parent
            // folder already is.
            for (File child : file.listFiles()) {
                createDirs(child, uniquePath, false);
            }
            return;
        }
        String fileName = FileUtils.getFileName(sourcePath);
        String stripExtension = FileUtils.stripExtension(fileName);
        String fileSuffix = FileUtils.getFileSuffix(fileName, true);
        String targetPath = targetDir + File.separator + fileName;
        // Tries up to 99 numbered names, with the counter placed between the stripped name and the
        // suffix. The base name stays in use if it is free.
        int i = 1;
        while (i < 100 && new File(targetPath).exists()) {
            targetPath = targetDir + File.separator + stripExtension + "-" + i + fileSuffix;
            i++;
        }
        // When all 99 numbered names are taken, the current time in milliseconds is used as the
        // counter instead.
        if (new File(targetPath).exists()) {
            targetPath = targetDir + File.separator + stripExtension + "-" + System.currentTimeMillis() + fileSuffix;
        }
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        // Parent folders are created first so that createNewFile can succeed for a file going into
        // a subfolder that does not exist yet.
        FileUtils.ensureParentDir(targetPath);
        targetFile.createNewFile();
        FileUtils.copyFile(file, targetFile);
    }

    /**
     * Recurses into child directories and creates, with mkdirs, only the directories that have no
     * entries at all. mkdirs also builds any missing parents along the way.
     */
    private static void createDirs(File dir, String parentDir, boolean makeUnique) {
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        String uniquePath = uniquePath(dir, parentDir, makeUnique);
        File[] listFiles = dir.listFiles();
        for (File child : listFiles) {
            if (child.isDirectory()) {
                createDirs(child, uniquePath, false);
            }
        }
        if (listFiles.length == 0) {
            File emptyDir = new File(uniquePath);
            if (!emptyDir.exists()) {
                emptyDir.mkdirs();
            }
        }
    }

    /**
     * Returns parentDir plus the file's name. With makeUnique it tries name-1 up to name-99 while
     * the path is taken, then a millisecond-timestamp suffix. Without makeUnique, the plain path
     * is returned even if it exists.
     */
    private static String uniquePath(File file, String parentDir, boolean makeUnique) {
        String fileName = FileUtils.getFileName(file.getAbsolutePath());
        String path = parentDir + File.separator + fileName;
        if (makeUnique) {
            int i = 1;
            while (i < 100 && new File(path).exists()) {
                path = parentDir + File.separator + fileName + "-" + i;
                i++;
            }
            if (new File(path).exists()) {
                return parentDir + File.separator + fileName + "-" + System.currentTimeMillis();
            }
        }
        return path;
    }
}
