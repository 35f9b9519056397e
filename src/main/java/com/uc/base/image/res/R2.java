/*
 * Groups int id constants under the nested class id, each fixed for the life of the process.
 */
package com.uc.base.image.res;

public final class R2 {
    public static final class id {
        public static final int action_container = 2131230740;
        public static final int action_divider = 2131230741;
        public static final int action_image = 2131230742;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230763;
        public static final int blocking = 2131230769;
        public static final int chronometer = 2131230818;
        public static final int forever = 2131230923;
        public static final int glide_target_id;
        public static final int icon = 2131230949;
        public static final int icon_group = 2131230952;
        public static final int info = 2131230966;
        public static final int italic = 2131230970;
        public static final int line1 = 2131231008;
        public static final int line3 = 2131231009;
        public static final int normal = 2131231078;
        public static final int notification_background = 2131231079;
        public static final int notification_main_column = 2131231080;
        public static final int notification_main_column_container = 2131231081;
        public static final int right_icon = 2131231159;
        public static final int right_side = 2131231161;
        public static final int text = 2131231371;
        public static final int text2 = 2131231372;
        public static final int time = 2131231382;
        public static final int title = 2131231383;

        static {
            // Because glide_target_id is assigned in a static initializer, it is not a constant
            // expression like the other fields: code in other classes reads it when id is
            // initialized instead of having the number copied in where it is used.
            glide_target_id = 2131230927;
        }
    }
}
