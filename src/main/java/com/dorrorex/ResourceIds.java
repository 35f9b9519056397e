/*
 * Holds fixed integer view identifiers in a nested Id class, for code that looks views up by
 * number.
 */
package com.dorrorex;

public final class ResourceIds {

    public static final class Id {
        public static final int image_id = 2131230958;
        public static final int item_content = 2131230973;
        public static final int phone_clone_select_all = 2131231109;
        public static final int swof_disk_cache_task = 2131231277;
        public static final int view_data = 2131231475;
    }
}
