/*
 * Model of one card on the clean screen. create derives the title, description, priority and
 * subtitle from the integer type using app string resources. refreshSubtitle switches on type:
 * type 6 shows a permission prompt until usage-stats access exists, type 2 shows the invite text,
 * and the rest show the freed size of junkInfo. create never sets junkInfo, so its first subtitle
 * reports size 0, and calling refreshSubtitle after attaching a group updates it.
 */
package com.ai.vshare.function.clean.category;

import android.content.res.Resources;

import com.share.aio.R;
import com.dorrorex.junkclean.AppContext;
import com.dorrorex.junkclean.group.JunkGroup;
import com.dorrorex.junkclean.util.FileInfoFactory;
import com.dorrorex.util.FileUtils;

public final class CleanCardItem {
    public int badgeCount;
    public String description;
    public JunkGroup junkInfo;
    /**
     * Stays -1 for types with no priority mapping, such as 2 or any unknown value.
     */
    public int priority = -1;
    public String subtitle;
    public String title;
    public int type;

    public static CleanCardItem create(int type) {
        CleanCardItem item = new CleanCardItem();
        item.title = titleFor(type);
        Resources res = AppContext.getAppContext().getResources();
        // Only types 3 and 1 get a description; every other type gets an empty string.
        item.description = (type == 3)
                ? res.getString(R.string.clean_card_item_desc_useless_apk)
                : ((type == 1) ? res.getString(R.string.clean_card_item_desc_junk_file) : "");
        item.type = type;
        // Mapping: type 1 to 0, 3 to 1, then 4 through 7 to 2 through 5, so type 5 gets priority
        // 3.
        int priority = -1;
        if (type == 1) priority = 0;
        else if (type == 3) priority = 1;
        else if (type == 4) priority = 2;
        else if (type == 5) priority = 3;
        else if (type == 6) priority = 4;
        else if (type == 7) priority = 5;
        item.priority = priority;
        // junkInfo is still null here, so a size subtitle formats 0.
        item.refreshSubtitle();
        return item;
    }

    public static String titleFor(int type) {
        Resources res = AppContext.getAppContext().getResources();
        switch (type) {
            case 2:
                return res.getString(R.string.clean_card_item_title_invite_friends);
            case 3:
                return res.getString(R.string.clean_card_item_title_useless_apk);
            case 4:
                return res.getString(R.string.clean_card_item_title_duplicate_file);
            case 5:
                return res.getString(R.string.clean_card_item_title_large_file);
            case 6:
                return res.getString(R.string.clean_card_item_title_unused_app);
            case 7:
                return res.getString(R.string.clean_card_item_title_download_files);
            // Covers type 1 as well as any unlisted type, which all get the junk file title.
            default:
                return res.getString(R.string.clean_card_item_title_junk_file);
        }
    }

    public final void refreshSubtitle() {
        Resources res = AppContext.getAppContext().getResources();
        switch (type) {
            case 6:
                // The permission is checked on every refresh, so the subtitle switches to the size
                // text once access is granted.
                subtitle = FileInfoFactory.hasUsageStatsPermission(AppContext.getAppContext())
                        ? sizeText(res)
                        : res.getString(R.string.text_request_permission);
                break;
            case 2:
                subtitle = res.getString(R.string.invite_friend);
                break;
            default:
                subtitle = sizeText(res);
                break;
        }
    }

    private String sizeText(Resources res) {
        // A null group counts as 0 bytes, so the card still shows a formatted size.
        long size = junkInfo == null ? 0 : junkInfo.totalSize;
        return res.getString(R.string.free_file_size, FileUtils.formatSize(size));
    }
}
