/*
 * Chooses an avatar color for a name by hashing its first character into a fixed palette of twelve
 * color resources.
 */
package com.ai.vshare.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.share.aio.R;

public final class AvatarColors {
    public static int[] COLORS = {R.color.swof_color_head1, R.color.swof_color_head2, R.color.swof_color_head3, R.color.swof_color_head4, R.color.swof_color_head5, R.color.swof_color_head6, R.color.swof_color_head7, R.color.swof_color_head8, R.color.swof_color_head9, R.color.swof_color_head10, R.color.swof_color_head11, R.color.swof_color_head12};

    public static int getColorForName(String name, Context context) {
        if (!TextUtils.isEmpty(name)) {
            // Only the first character matters, so "Anna" and "Adam" match: "A".hashCode() is 65,
            // and 65 % 12 = 5, selecting swof_color_head6.
            return context.getResources().getColor(COLORS[Math.abs((new StringBuilder().append(name.charAt(0)).toString()).hashCode()) % COLORS.length]);
        }
        // A null or empty name yields 0 rather than a palette color.
        return 0;
    }
}
