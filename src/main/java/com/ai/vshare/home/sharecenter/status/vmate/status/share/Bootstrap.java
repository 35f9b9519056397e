/*
 * Sets up the share module once per process, then turns the server's video list into display
 * items. `init` fills `CommonParams` with the screen size, OS level, client id, app id and
 * version, language and country. It initialises layout and locale, starts a background id lookup
 * when needed, and installs an OkHttp form-POST client on the shared `StatusRepository`.
 * `getItems` asks that repository for videos and copies each one field by field into a
 * `StatusItem`. `init` is meant to run before `getItems`, since the repository's network client is
 * only set there.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ai.vshare.home.sharecenter.status.vmate.status.api.AppContext;
import com.ai.vshare.home.sharecenter.status.vmate.status.api.NetworkClient;
import com.ai.vshare.home.sharecenter.status.vmate.status.api.StatusPage;
import com.ai.vshare.home.sharecenter.status.vmate.status.api.StatusRepository;
import com.ai.vshare.home.sharecenter.status.vmate.status.api.UgcVideo;
import com.ai.vshare.home.sharecenter.status.vmate.status.locale.LocaleManager;
import com.ai.vshare.home.sharecenter.status.vmate.status.locale.Languages;
import com.ai.vshare.home.sharecenter.status.vmate.status.request.CountryNames;
import com.ai.vshare.home.sharecenter.status.vmate.status.request.ResponseHolder;
import com.ai.vshare.home.sharecenter.status.vmate.status.util.CommonParams;
import com.ai.vshare.home.sharecenter.status.vmate.status.util.LayoutConfig;
import com.ai.vshare.home.sharecenter.status.vmate.status.api.util.UtdidTask;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 分享模块的引导
 */
public final class Bootstrap {
    /**
     * Guards `init`; it is set before any setup step runs, so a failure part-way through is not
     * retried by a later call.
     */
    private static boolean initialized;

    /**
     * Static `synchronized` plus the flag means concurrent or repeated callers wait, and every
     * call after the first returns at once.
     */
    public static final synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        // The app context is read from one holder and copied into the `api.AppContext` holder,
        // which the following lines read through `AppContext.context`.
        Context context = com.dorrorex.util.AppContext.appContext;
        com.ai.vshare.home.sharecenter.status.vmate.status.api.AppContext.context = context;

        // The screen size is only recorded when display metrics are available; otherwise
        // `screen_height` and `screen_width` stay unset.
        if (AppContext.context.getResources().getDisplayMetrics() != null) {
            DisplayMetrics dm = AppContext.context.getResources().getDisplayMetrics();
            CommonParams.putParam("screen_height", dm.heightPixels);
            CommonParams.putParam("screen_width", dm.widthPixels);

            new StringBuilder("vmate 模块内获取的屏幕高度 ").append(dm.heightPixels).append(" 屏幕宽度 ").append(dm.widthPixels);
        }
        CommonParams commonParams = CommonParams.getInstance();
        CommonParams.localFirst = false;
        commonParams.put("osver", Integer.toString(Build.VERSION.SDK_INT));
        // A random UUID is made only when no `clientid` is present yet, so an existing id is kept.
        if (TextUtils.isEmpty(CommonParams.getParam("clientid"))) {
            CommonParams.putParam("clientid", UUID.randomUUID().toString());
        }

        final String APP_ID = "com.vmsdk.browser";
        if (!TextUtils.isEmpty(APP_ID)) {
            commonParams.put("appid", APP_ID.trim());
        } else {
            commonParams.put("appid", "com.uc.vmlite.app.website");
        }

        // The installed package's `versionName` becomes `appver`; any lookup failure stores "1.01"
        // instead.
        try {
            PackageManager pm = commonParams.context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(commonParams.context.getPackageName(), 0);
            CommonParams.putParam("appver", packageInfo.versionName);
        } catch (Exception e) {
            commonParams.put("appver", "1.01");
        }
        CommonParams.putParam("LanguageOS", Locale.getDefault().getLanguage());

        // `uc_lang` becomes the `in` language code only when the default locale's language,
        // lowercased, equals `in`; any other or empty language gives the `en` code.
        String lang = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            if (lang.toLowerCase().equals(Languages.Language.in.toString())) {
                CommonParams.putParam("uc_lang", Languages.Language.in.code);
            } else {
                CommonParams.putParam("uc_lang", Languages.Language.en.code);
            }
        } else {
            CommonParams.putParam("uc_lang", Languages.Language.en.code);
        }

        // The country follows `uc_lang`: the `in` code gives "ID" and anything else gives "IN",
        // and `uc_cp` combines the code and its name, as in "cc:ID;na:" followed by
        // `CountryNames.getCountryName("ID")`.
        if (CommonParams.getParam("uc_lang").equals(Languages.Language.in.code)) {
            CommonParams.putParam("uc_cc", "ID");
            CommonParams.putParam("uc_cp", "cc:" + "ID" + ";" + "na:" + CountryNames.getCountryName("ID"));
        } else {
            CommonParams.putParam("uc_cc", "IN");
            CommonParams.putParam("uc_cp", "cc:" + "IN" + ";" + "na:" + CountryNames.getCountryName("IN"));
        }

        LayoutConfig.init(context);
        LocaleManager.Holder.get().init();

        // The `utdid` lookup runs as an `AsyncTask` only while no value is stored, and launch
        // failures are ignored. From API 11 it goes to the thread-pool executor, so it is not
        // queued behind other serial tasks.
        if (TextUtils.isEmpty(CommonParams.getParam("utdid"))) {
            final UtdidTask task = new UtdidTask();
            if (Build.VERSION.SDK_INT >= 11) {
                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception ignored) {
                }
            } else {
                try {
                    task.execute();
                } catch (Exception ignored) {
                }
            }
        }

        // Each call builds a new client with a 15-second connect timeout and blocks the calling
        // thread until the response body is read.
        StatusRepository.getInstance().network = new NetworkClient() {
            @Override
            public final String request(final String url, final Map<String, String> params) {
                try {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.connectTimeout(15, TimeUnit.SECONDS);

                    OkHttpClient client = clientBuilder.build();
                    StringBuilder builder = new StringBuilder();
                    // Each pair is URL-encoded and joined with "&", then the trailing "&" is
                    // removed; for example {q: "a b"} becomes "q=a+b".
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        builder.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                        builder.append("=");
                        builder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                        builder.append("&");
                    }
                    // With an empty map there is no character to remove; the exception this throws
                    // is caught below, and the call returns null.
                    builder.deleteCharAt(builder.length() - 1);

                    MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                    String content = builder.toString();

                    byte[] contentBytes;
                    Charset charset = Charset.forName("utf-8");
                    // The parsed form type has no charset parameter, so this branch adds ";
                    // charset=utf-8" and the body bytes are encoded as UTF-8.
                    if (mediaType != null && (charset = mediaType.charset((Charset) null)) == null) {
                        charset = Charset.forName("utf-8");
                        mediaType = MediaType.parse(mediaType + "; charset=utf-8");
                    }

                    contentBytes = content.getBytes(charset);
                    RequestBody body = RequestBody.create(mediaType, contentBytes, 0, contentBytes.length);
                    // Any failure, including a null key or value in the map, a network error or an
                    // unreadable body, is caught and turned into a null return.
                    return client.newCall(new Request.Builder().url(url).method("POST", body).build()).execute().body().string();
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    /**
     * Calls the repository synchronously and always returns a list, never null. It is empty unless
     * the result is page 1 with data present.
     */
    public static List<StatusItem> getItems() {
        ResponseHolder.ApiResult apiResult = StatusRepository.getInstance().fetchUgcVideos();

        List<UgcVideo> videos = null;
        if (apiResult != null && apiResult.page == 1 && apiResult.data != null) {
            videos = ((StatusPage) apiResult.data).videos;
        }

        List<StatusItem> items = new ArrayList<>();
        if (videos != null) {
            int size = videos.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    UgcVideo ugcVideo = videos.get(i);
                    // Null entries are skipped; for every other entry, a null string field becomes
                    // an empty `ByteString` rather than a null field.
                    if (ugcVideo != null) {
                        StatusItem item = new StatusItem();
                        item.setTitle(ugcVideo.cover);
                        item.setUrl(ugcVideo.id);
                        if (ugcVideo.title == null) {
                            item.thumb = new com.dorrorex.protocol.ByteString("");
                        } else {
                            item.thumb = com.dorrorex.protocol.ByteString.fromString(ugcVideo.title);
                        }

                        if (ugcVideo.viewNum == null) {
                            item.summary = new com.dorrorex.protocol.ByteString("");
                        } else {
                            item.summary = com.dorrorex.protocol.ByteString.fromString(ugcVideo.viewNum);
                        }

                        item.width = parseCount(ugcVideo.shareNum);
                        item.count = parseCount(ugcVideo.channel);
                        item.setSummary(ugcVideo.url);
                        item.setAuthor(ugcVideo.poster);
                        item.favorite = ugcVideo.isAd;
                        item.setCover(ugcVideo.uploadTime);
                        item.visible = ugcVideo.hasLiked;
                        item.duration = ugcVideo.posterHeight;
                        item.position = ugcVideo.posterWidth;
                        if (ugcVideo.source == null) {
                            item.date = new com.dorrorex.protocol.ByteString("");
                        } else {
                            item.date = com.dorrorex.protocol.ByteString.fromString(ugcVideo.source);
                        }

                        // A missing `thumbnail` is filled with a random UUID string; this also
                        // writes it back into the `UgcVideo`, so `category` is never empty.
                        if (ugcVideo.thumbnail == null) {
                            ugcVideo.thumbnail = String.valueOf(UUID.randomUUID());
                        }
                        if (ugcVideo.thumbnail == null) {
                            item.category = new com.dorrorex.protocol.ByteString("");
                        } else {
                            item.category = com.dorrorex.protocol.ByteString.fromString(ugcVideo.thumbnail);
                        }

                        if (ugcVideo.format == null) {
                            item.thumbPath = new com.dorrorex.protocol.ByteString("");
                        } else {
                            item.thumbPath = com.dorrorex.protocol.ByteString.fromString(ugcVideo.format);
                        }

                        if (ugcVideo.shareUrl == null) {
                            item.filePath = new com.dorrorex.protocol.ByteString("");
                        } else {
                            item.filePath = com.dorrorex.protocol.ByteString.fromString(ugcVideo.shareUrl);
                        }

                        if (ugcVideo.resolution == null) {
                            item.extra = new com.dorrorex.protocol.ByteString("");
                        } else {
                            item.extra = com.dorrorex.protocol.ByteString.fromString(ugcVideo.resolution);
                        }

                        if (ugcVideo.uploaderUid == null) {
                            item.note = new com.dorrorex.protocol.ByteString("");
                        } else {
                            item.note = com.dorrorex.protocol.ByteString.fromString(ugcVideo.uploaderUid);
                        }
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /** A missing or non-numeric count reads as 0, so one bad entry does not drop the page. */
    private static int parseCount(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
