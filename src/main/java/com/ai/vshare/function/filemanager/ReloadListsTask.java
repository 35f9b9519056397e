package com.ai.vshare.function.filemanager;

/**
 * Reloads all lists of the given cache.
 */
final class ReloadListsTask implements Runnable {
    final FileListCache cache;

    ReloadListsTask(FileListCache cache) {
        this.cache = cache;
    }

    /**
     * Runs the reload on the executing thread, while listeners are still called on the main
     * thread.
     */
    @Override
    public void run() {
        FileListCache fileListCache = this.cache;
        fileListCache.reloadLists();
    }
}
