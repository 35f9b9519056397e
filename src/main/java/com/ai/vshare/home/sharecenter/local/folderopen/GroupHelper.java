package com.ai.vshare.home.sharecenter.local.folderopen;

import com.dorrorex.bean.TransportBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper for grouping file items into categories.
 */
public final class GroupHelper {

    /**
     * Ensure a group exists for the given key in the map.
     */
    static void ensureGroup(Map<Integer, List<TransportBean>> map, int key) {
        // Creates the list on demand, so a key with no matching file never appears in the map.
        if (map.get(key) == null) {
            map.put(key, new ArrayList<>());
        }
    }

}
