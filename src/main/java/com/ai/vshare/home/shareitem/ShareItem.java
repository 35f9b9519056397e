/*
 * Mutable row model for the share list, filled field by field by ShareItemLoader and
 * createTeamItem.
 */
package com.ai.vshare.home.shareitem;

public final class ShareItem {
    public String name;
    public int type;
    public String detail;
    public String path;
    public long size;
    public boolean checked;
    public int state;
    public boolean selected = false;
    /**
     * 未读信息数量
     */
    public int unreadCount = 0;
}
