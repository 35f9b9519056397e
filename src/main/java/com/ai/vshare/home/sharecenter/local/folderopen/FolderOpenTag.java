package com.ai.vshare.home.sharecenter.local.folderopen;

/**
 * Listener that the folder viewer's select bars hand to each other; the callers call no member.
 */
public interface FolderOpenTag {
}
