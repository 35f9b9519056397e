package com.ai.vshare.home.sharecenter.status.vmate.status.endpoints;

import android.text.TextUtils;

import com.dorrorex.data.SettingsPrefs;

/**
 * The endpoints are built once at class load. Reassigning baseUrl afterwards would not change
 * them.
 */
public final class ApiUrls {
    private static String baseUrl = baseUrl();
    public static String statusListUrl = baseUrl + "/v1/ugc/litestatus";
    public static String showUrl = baseUrl + "/v1/ugc/show";
    public static String playUrl = baseUrl + "/v1/ugc_play_video";
    public static String playCompleteUrl = baseUrl + "/v1/ugc/playcomplete";
    public static String shareUrl = baseUrl + "/v1/ugc/share";
    public static String likeUrl = baseUrl + "/v1/ugc_like_video";

    /**
     * The feed server's address. A setting (key "status_api_url"), so that runs can point it at
     * this machine; http://vapi.apk.vmate.in when unset.
     */
    private static String baseUrl() {
        String url = SettingsPrefs.getString("status_api_url");
        return TextUtils.isEmpty(url) ? "http://vapi.apk.vmate.in" : url;
    }
}
