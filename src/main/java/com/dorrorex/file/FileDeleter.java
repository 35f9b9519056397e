package com.dorrorex.file;

import android.content.Context;
import android.net.Uri;

import com.dorrorex.event.EventDispatcher;
import com.dorrorex.sync.ContentResolverHolder;
import com.dorrorex.sync.MediaSync;
import com.dorrorex.file2.FileUtils;
import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.file2.LogHolder;

import java.io.File;

/**
 * 文件删除器
 * 执行删除接口，执行数据库同步，通知路径变更
 */
public final class FileDeleter {

    private static String TAG = "FileOperator";

    /**
     * Deletes from disk first and returns false without touching the media store if that fails. A
     * media store failure is only logged, and the method still returns true.
     */
    public static boolean deleteFile(File file) {
        boolean result = deleteRecursively(file);
        if (!result) {
            return false;
        }
        int deleteSize = 0;
        Context context = GlobalConfig.getContext();
        Uri uri = FileUtils.baseUriForType(0);
        try {
            // Matches the exact absolute path. For a directory only its own row matches, not the
            // rows of files inside it.
            deleteSize = context.getContentResolver()
                    .delete(uri, "_data = ? ",
                            new String[]{file.getAbsolutePath()});
        } catch (Throwable e) {
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        }
        "delete:".concat(String.valueOf(deleteSize));
        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
        // Syncing and notifying happen only after the disk deletion succeeded.
        MediaSync.syncPath(ContentResolverHolder.getInstance(), file.getAbsolutePath());
        String target = file.getAbsolutePath();
        EventDispatcher.getInstance().dispatchEventMessage(FileUtils.typeOf(target), target);
        return true;
    }

    /**
     * Children are deleted before their directory because a non-empty directory cannot be removed.
     * Stops at the first failure, so files deleted before it stay deleted. A null or missing file
     * returns false.
     */
    private static boolean deleteRecursively(File targetFile) {
        if (targetFile == null || !targetFile.exists()) {
            return false;
        }
        if (targetFile.isDirectory()) {
            File[] files = targetFile.listFiles();
            // When listFiles returns null, the directory itself is still attempted.
            if (files != null) {
                for (File file : files) {
                    if (!deleteRecursively(file)) {
                        return false;
                    }
                }
            }
        }
        return targetFile.delete();
    }
}
