/*
 * Talks to the video status service through a caller-supplied NetworkClient: fetchUgcVideos
 * downloads the first feed page and hands the JSON to FeedParser, and the report methods send
 * impression, play, share and like events. Every call builds its parameters with
 * BaseParams.create(), which adds the shared common parameters, then adds endpoint-specific ones
 * and converts them to a signed map for the request. The network field must be set on the
 * singleton before any call, otherwise each method throws. Report methods return true only for a
 * JSON reply whose status is the string "1".
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.api;

import android.text.TextUtils;

import com.ai.vshare.home.sharecenter.status.vmate.status.endpoints.ApiUrls;
import com.ai.vshare.home.sharecenter.status.vmate.status.request.BaseParams;
import com.ai.vshare.home.sharecenter.status.vmate.status.request.ResponseHolder;
import com.ai.vshare.home.sharecenter.status.vmate.status.util.CommonParams;
import com.ai.vshare.home.sharecenter.status.vmate.status.util.FeedParser;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusRepository {
    /**
     * Lazily created by getInstance and shared by all callers.
     */
    private static StatusRepository INSTANCE;
    public NetworkClient network; //网络服务实现，需要repository使用方提供

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both passed the first check from each creating one.
     */
    public static StatusRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (StatusRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new StatusRepository();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Requests page 1 of the UGCVideoStatus slot with API version 4 and returns the parsed page,
     * or null when parsing throws; the raw reply is not checked for emptiness before parsing.
     */
    public final ResponseHolder.ApiResult<StatusPage> fetchUgcVideos() {
        if (network == null) {
            throw new RuntimeException("implemente INetWork");
        }
        // Must run before BaseParams.create(), because UcParams copies the "location" common
        // parameter into the request while it is being built; moving it later would leave the
        // value out of this request.
        CommonParams.putParam("location", "ALL");
        BaseParams baseParams = BaseParams.create();
        baseParams.addIntParam("page", 1);
        baseParams.addIntParam("apiver", 4);
        baseParams.addBaseParam("refresh_flag", "normal");
        baseParams.addBaseParam("slot", "UGCVideoStatus");
        // Blocking call on the caller's thread; toParamMap also computes and adds the sign over
        // all other parameters.
        String json = network.request(ApiUrls.statusListUrl, baseParams.toParamMap());

        ResponseHolder.ApiResult<StatusPage> apiResult = null;
        try {
            apiResult = FeedParser.parseFeed(json, "UGCVideoStatus");
        } catch (Exception e) {
            //do nothing
        }

        // Null when the parser threw, so callers must check.
        return apiResult;
    }

    /**
     * 上报展示的视频
     */
    public final boolean reportRecoImpression(String recoIdVids, String pos, String cdata) {
        if (network == null) {
            throw new RuntimeException("implemente INetWork");
        }
        // Null or empty arguments are dropped by addBaseParam, so the request simply omits those
        // keys.
        BaseParams baseParams = BaseParams.create();
        baseParams.addBaseParam("reco_id_vids", recoIdVids);
        baseParams.addBaseParam("pos", pos);
        baseParams.addBaseParam("cdata", cdata);
        baseParams.addBaseParam("slot", "UGCVideoStatus");
        // A null or empty reply counts as failure.
        String response = network.request(ApiUrls.showUrl, baseParams.toParamMap());
        if (TextUtils.isEmpty(response)) {
            return false;
        }

        String status = "";
        // A reply that is not a JSON object, or whose status is missing (optString gives "") or
        // anything other than "1", yields false.
        try {
            JSONObject obj = new JSONObject(response);
            status = obj.optString("status");
            if ("1".equals(status)) {
                return true;
            }
        } catch (JSONException e) {
            //do nothing
        }
        return false;
    }

    /**
     * 上报开始播放
     */
    public final boolean reportPlayStart(String id, String recoId, String mediaRateS,
                                         String playId,
                                         String cdata) {
        // Same request-and-status pattern as reportRecoImpression; start_way is always sent as
        // click.
        if (network == null) {
            throw new RuntimeException("implemente INetWork");
        }
        BaseParams baseParams = BaseParams.create();
        baseParams.addBaseParam("id", id);
        baseParams.addBaseParam("reco_id", recoId);
        baseParams.addBaseParam("media_rate_s", mediaRateS);
        baseParams.addBaseParam("play_id", playId);
        baseParams.addBaseParam("start_way", "click");
        baseParams.addBaseParam("cdata", cdata);
        String response = network.request(ApiUrls.playUrl, baseParams.toParamMap());
        if (TextUtils.isEmpty(response)) {
            return false;
        }

        String status = "";
        try {
            JSONObject obj = new JSONObject(response);
            status = obj.optString("status");
            if ("1".equals(status)) {
                return true;
            }
        } catch (JSONException e) {
            //do nothing
        }
        return false;
    }

    /**
     * 上报结束播放
     */
    public final boolean reportPlayEnd(String id, String recoId, String zipper, String mediaRateE,
                                       String playId,
                                       String duration, String endTs, String loadTimeS,
                                       String loadTimeA, String playTime, String stuckNum, String exitWay, String cdata) {
        // Sends the end-of-play metrics as given; every value is a string so the caller formats
        // numbers, and any empty one is left out of the request.
        if (network == null) {
            throw new RuntimeException("implemente INetWork");
        }
        BaseParams baseParams = BaseParams.create();
        baseParams.addBaseParam("id", id);
        baseParams.addBaseParam("zipper", zipper);
        baseParams.addBaseParam("reco_id", recoId);
        baseParams.addBaseParam("play_id", playId);
        baseParams.addBaseParam("cdata", cdata);

        baseParams.addBaseParam("duration", duration);
        baseParams.addBaseParam("end_ts", endTs);
        baseParams.addBaseParam("load_time_s", loadTimeS);
        baseParams.addBaseParam("load_time_a", loadTimeA);
        baseParams.addBaseParam("play_time", playTime);
        baseParams.addBaseParam("media_rate_e", mediaRateE);
        baseParams.addBaseParam("stuck_num", stuckNum);
        baseParams.addBaseParam("exit_way", exitWay);
        // Success again means a JSON reply with status "1".
        String response = network.request(ApiUrls.playCompleteUrl, baseParams.toParamMap());
        if (TextUtils.isEmpty(response)) {
            return false;
        }

        String status = "";
        try {
            JSONObject obj = new JSONObject(response);
            status = obj.optString("status");
            if ("1".equals(status)) {
                return true;
            }
        } catch (JSONException e) {
            //do nothing
        }
        return false;
    }

    /**
     * 上报分享
     */
    public final boolean reportShare(String id, String shareTo, String recoId, String playId,
                                     String cdata) {
        if (network == null) {
            throw new RuntimeException("implemente INetWork");
        }
        BaseParams baseParams = BaseParams.create();
        baseParams.addBaseParam("share_to", shareTo);
        // Fixed at 2 and stored with the other base parameters, so it is covered by the sign.
        baseParams.addIntParam("shareType", 2);
        baseParams.addBaseParam("id", id);
        baseParams.addBaseParam("reco_id", recoId);
        baseParams.addBaseParam("play_id", playId);
        baseParams.addBaseParam("cdata", cdata);
        String response = network.request(ApiUrls.shareUrl, baseParams.toParamMap());
        if (TextUtils.isEmpty(response)) {
            return false;
        }

        String status = "";
        try {
            JSONObject obj = new JSONObject(response);
            status = obj.optString("status");
            if ("1".equals(status)) {
                return true;
            }
        } catch (JSONException e) {
            //do nothing
        }
        return false;
    }

    /**
     * 上报点赞
     */
    public final boolean reportLike(String id, String uploaderUid, String recoId, String playId,
                                    String cdata) {
        // Same pattern: true only when the like endpoint replies with status "1".
        if (network == null) {
            throw new RuntimeException("implemente INetWork");
        }
        BaseParams baseParams = BaseParams.create();
        baseParams.addBaseParam("id", id);
        baseParams.addBaseParam("uploader_uid", uploaderUid);
        baseParams.addBaseParam("reco_id", recoId);
        baseParams.addBaseParam("play_id", playId);
        baseParams.addBaseParam("cdata", cdata);
        String response = network.request(ApiUrls.likeUrl, baseParams.toParamMap());
        if (TextUtils.isEmpty(response)) {
            return false;
        }

        String status = "";
        try {
            JSONObject obj = new JSONObject(response);
            status = obj.optString("status");
            if ("1".equals(status)) {
                return true;
            }
        } catch (JSONException e) {
            //do nothing
        }
        return false;
    }

}
