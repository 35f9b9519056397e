package com.ai.vshare.home.sharecenter.local.folderopen;

import java.util.Map;

/**
 * Hands the grouped map to the listener. It is posted to the main thread.
 */
final class GroupHelper$2 implements Runnable {
final OnFilesLoadedListener listener;
final Map groups;

GroupHelper$2(OnFilesLoadedListener listener, Map groups) {
    this.listener = listener;
    this.groups = groups;
}

@Override
public final void run() {
    listener.onFilesLoaded(groups);
}
}
