package com.ai.vshare.home.sharecenter.status.vmate.status.endpoints;

/**
 * The endpoints are built once at class load. Reassigning baseUrl afterwards would not change
 * them.
 */
public final class ApiUrls {
    private static String baseUrl = "http://vapi.apk.vmate.in";
    public static String statusListUrl = baseUrl + "/v1/ugc/litestatus";
    public static String showUrl = baseUrl + "/v1/ugc/show";
    public static String playUrl = baseUrl + "/v1/ugc_play_video";
    public static String playCompleteUrl = baseUrl + "/v1/ugc/playcomplete";
    public static String shareUrl = baseUrl + "/v1/ugc/share";
    public static String likeUrl = baseUrl + "/v1/ugc_like_video";

}
