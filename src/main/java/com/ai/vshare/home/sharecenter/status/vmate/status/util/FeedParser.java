package com.ai.vshare.home.sharecenter.status.vmate.status.util;

import com.ai.vshare.home.sharecenter.status.vmate.status.api.StatusPage;
import com.ai.vshare.home.sharecenter.status.vmate.status.api.UgcVideo;
import com.ai.vshare.home.sharecenter.status.vmate.status.request.ResponseHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Reads a feed response of the status api:
 * <pre>
 * {"status":"1","page":1,"pageSize":20,
 *  "data":{"&lt;slot&gt;":{"cursor":"..","page":1,"total":2,"requestId":"..",
 *          "videos":[{"id":"..","url":"..","poster":"..","shareNum":"3",...}]}}}
 * </pre>
 * Each video object carries the public fields of UgcVideo under their own names; "tags" is a
 * list of {"key","value"}.
 */
public final class FeedParser {

    /** Throws JSONException for a null or malformed response, or when status is not "1". */
    public static ResponseHolder.ApiResult<StatusPage> parseFeed(String json, String slot) throws JSONException {
        if (json == null) {
            throw new JSONException("no response");
        }
        JSONObject root = new JSONObject(json);
        if (!"1".equals(root.optString("status"))) {
            throw new JSONException("status " + root.optString("status"));
        }
        ResponseHolder.ApiResult<StatusPage> result = new ResponseHolder.ApiResult<>();
        result.page = root.optInt("page");
        result.pageSize = root.optInt("pageSize");
        JSONObject data = root.optJSONObject("data");
        JSONObject pageJson = data == null ? null : data.optJSONObject(slot);
        if (pageJson == null) {
            return result;
        }
        StatusPage page = new StatusPage();
        page.cursor = pageJson.optString("cursor", null);
        page.page = pageJson.optInt("page", result.page);
        page.total = pageJson.optInt("total");
        page.requestId = pageJson.optString("requestId", "");
        page.errorMsg = pageJson.optString("errorMsg", null);
        page.score = pageJson.optDouble("score", 0);
        page.videos = new ArrayList<>();
        JSONArray videos = pageJson.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject v = videos.optJSONObject(i);
            page.videos.add(v == null ? null : parseVideo(v));
        }
        result.data = page;
        return result;
    }

    static UgcVideo parseVideo(JSONObject json) throws JSONException {
        UgcVideo video = new UgcVideo();
        for (Field field : UgcVideo.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()) || json.isNull(field.getName())) {
                continue;
            }
            String name = field.getName();
            try {
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(video, json.getString(name));
                } else if (type == int.class) {
                    field.setInt(video, json.getInt(name));
                } else if (type == boolean.class) {
                    field.setBoolean(video, json.getBoolean(name));
                } else if ("tags".equals(name)) {
                    JSONArray tags = json.getJSONArray(name);
                    video.tags = new ArrayList<>();
                    for (int i = 0; i < tags.length(); i++) {
                        JSONObject t = tags.getJSONObject(i);
                        UgcVideo.Tag tag = new UgcVideo.Tag();
                        tag.key = t.optString("key", null);
                        tag.value = t.optString("value", null);
                        video.tags.add(tag);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return video;
    }
}
