/*
 * Display helpers for status items: short count labels, a styled single-line label view, and image
 * loading from a remote URL or a local file.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorex.util.FileUtils;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;
import com.uc.base.image.ImageLoader;

public final class ViewUtils {
    /**
     * Values up to 9999 are printed as is. Larger values are divided into thousands or millions
     * with one truncated decimal: 12345 gives "12.3K", 12999 gives "12.9K", 10000 gives "10K" and
     * 1500000 gives "1.5M". Anything above 999999999 shows "999.9M+".
     */
    public static String formatCount(int count) {
        if (count <= 9999) {
            return String.valueOf(count);
        }
        if (count <= 999999) {
            return formatDecimal(count, 1000) + "K";
        }
        if (count <= 999999999) {
            return formatDecimal(count, 1000000) + "M";
        }
        return "999.9M+";
    }

    private static String formatDecimal(int value, int div) {
        int integerValue = value / div;
        // The remainder times ten, divided by `div`, gives the first decimal digit without
        // rounding; a zero digit is left out.
        int decValue = (value % div) * 10 / div;
        StringBuilder builder = new StringBuilder();
        builder.append(integerValue);
        if (decValue != 0) {
            builder.append(".");
            builder.append(decValue);
        }
        return builder.toString();
    }

    public static TextView createTextView(Context context) {
        TextView tv = new TextView(context);
        // Unit 0 sets the size in raw pixels, taken straight from the dimension resource.
        tv.setTextSize(0, context.getResources().getDimension(R.dimen.iflow_v_feed_action_text_size));
        tv.setSingleLine(true);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setShadowLayer(CommonUtils.dpToPx(1.0f), 0.0f, CommonUtils.dpToPx(1.0f), 503316480);
        tv.setTextColor(context.getResources().getColor(R.color.iflow_v_feed_text));
        return tv;
    }

    public static void loadImage(ImageView view, StatusItem item) {
        String imageUrl = item.getAuthor();
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.startsWith("http")) {
                loadUrl(view, imageUrl);
                return;
            }
            String path = imageUrl.replace("file://", "");
            if (FileUtils.fileExists(path)) {
                loadUrl(view, path);
            }
        }
    }

    private static void loadUrl(ImageView view, String url) {
        ImageLoader.getInstance().load(view.getContext(), url).load(view, null);
    }
}
