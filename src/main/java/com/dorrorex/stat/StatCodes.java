/*
 * Turns a channel name, a version tag or a click id into a short numeric code string: "0" upward
 * for known values and "-1" for anything else.
 */
package com.dorrorex.stat;

import android.text.TextUtils;

/**
 * Code values for statistics
 */
public final class StatCodes {

    /**
     * Null and empty both give "-1". Matching is exact and case-sensitive, so a name with
     * different case or extra spaces also gives "-1".
     */
    public static String channelCode(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return "-1";
        }
        switch (channel) {
            case "AllInOne Share": // "AllInOne Share"
                return "0";
            case "UC Browser": // "UC Browser"
                return "1";
            case "UC Mini": // "UC Mini"
                return "2";
            case "VidMate":
                return "3";
            case "9Apps": // "9Apps"
                return "4";
            case "UC Lite": // "UC Lite"
                return "5";
            default:
                return "-1";
        }
    }

    /**
     * The tags are single characters and case matters, so "v" gives "0" while "V" gives "3".
     */
    public static String versionCode(String version) {
        if (TextUtils.isEmpty(version)) {
            return "-1";
        }
        switch (version) {
            case "v":
                return "0";
            case "B":
                return "1";
            case "M":
                return "2";
            case "V":
                return "3";
            case "9":
                return "4";
            case "L":
                return "5";
            default:
                return "-1";
        }
    }

    /**
     * Unlike the other two methods, this one has no empty check. A null click_id throws
     * NullPointerException from the String switch, and "" gives "-1".
     */
    public static String clickIdCode(String click_id) {
        switch (click_id) {
            case "UMT:click_id=`pub=jdoe@sharetoproduct#vshare_uc`subpub=vshare_uc":
                return "0";
            case "UMT:click_id=`pub=jdoe@sharetoproduct#vshare_ap`subpub=vshare_ap":
                return "1";
            case "UMT:click_id=`pub=jdoe@sharetoproduct#vshare_bp`subpub=vshare_bp":
                return "2";
            default:
                return "-1";
        }
    }
}
