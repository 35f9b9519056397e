/*
 * Supplies values for the two-letter parameter keys that UcParams sends: splitPairs cuts a key
 * string into pairs and getParamValue maps each pair to a constant, a CommonParams value or a
 * device value. getParamValue always returns a non-null string, empty when nothing is available.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.request;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ai.vshare.home.sharecenter.status.vmate.status.api.AppContext;
import com.ai.vshare.home.sharecenter.status.vmate.status.util.AesCipher;
import com.ai.vshare.home.sharecenter.status.vmate.status.util.CommonParams;
import com.k.storage.StoragePathHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

public final class ParamUtils {

    static String getParamValue(String key) {
        String defaultValue = null;
        // The first seven keys and "ds"/"ni" match ignoring case; the later keys need an exact
        // lowercase match.
        if (key.equalsIgnoreCase("fr")) {
            defaultValue = "android";
        } else if (key.equalsIgnoreCase("ve")) {
            defaultValue = CommonParams.getParam("appver");
        } else if (key.equalsIgnoreCase("cp")) {
            defaultValue = CommonParams.getParam("uc_cp");
            if (!TextUtils.isEmpty(defaultValue)) {
                // Percent-encodes the value but restores ':' and ';', e.g. "a:b c" becomes
                // "a:b%20c".
                defaultValue = Uri.encode(defaultValue).replaceAll("%3A", ":").replaceAll("%3B", ";");
            }
        } else if (key.equalsIgnoreCase("mi")) {
            // An encoding failure leaves the value null, which becomes "" at the end.
            try {
                defaultValue = URLEncoder.encode(Build.MODEL, "UTF8");
            } catch (Exception e) {
            }
        } else if (key.equalsIgnoreCase("nt")) {
            defaultValue = CommonParams.getParam("network_type");
        } else if (key.equalsIgnoreCase("ch")) {
            defaultValue = CommonParams.getParam("appid");
        } else if (key.equalsIgnoreCase("sv")) {
            defaultValue = "beta";
        } else if ("ds".equalsIgnoreCase(key) || key.equalsIgnoreCase("ni")) {
            // Fallback chain: cached encrypted value, else utdid, else a storage path looked up
            // with AppContext.context.
            defaultValue = CommonParams.getParam("uc_ds_new");
            if (TextUtils.isEmpty(defaultValue)) {
                defaultValue = CommonParams.getParam("utdid");
                if (TextUtils.isEmpty(defaultValue)) {
                    defaultValue = StoragePathHelper.getStoragePath(AppContext.context);
                }
                // The encrypted result is cached under uc_ds_new so later calls skip the fallback
                // and encryption; if encryption gives nothing, the plain value is sent and nothing
                // is cached.
                String encrypted = AesCipher.encrypt(defaultValue);
                if (!TextUtils.isEmpty(encrypted)) {
                    CommonParams.putParam("uc_ds_new", encrypted);
                    defaultValue = encrypted;
                }
            }
        } else if ("pf".equals(key)) {
            defaultValue = "199";
        } else if ("pr".equals(key)) {
            defaultValue = "Tudoo";
        } else if ("la".equals(key)) {
            defaultValue = CommonParams.getParam("language");
        } else if ("pv".equals(key)) {
            defaultValue = "3.1";
        } else if ("ss".equals(key)) {
            String width = CommonParams.getParam("screen_width");
            String height = CommonParams.getParam("screen_height");
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                // Set only when both sizes are known, e.g. 720 and 1280 give "720x1280".
                defaultValue = width + "x" + height;
            }
        }

        // Unknown keys and missing values both end here as the empty string.
        if (TextUtils.isEmpty(defaultValue))
            defaultValue = "";
        return defaultValue;
    }

    /**
     * split key to pair
     */
    static ArrayList<String> splitPairs(String chars) {

        // Null for empty or odd-length input; e.g. "abcd" gives [ab, cd], "abc" gives null.
        if (TextUtils.isEmpty(chars))
            return null;//empty
        int length = chars.length();
        if (length % 2 != 0)
            return null;//invalid string

        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < length / 2; i++) {
            keys.add(chars.substring(i * 2, i * 2 + 2));
        }

        return keys;
    }
}
