/*
 * Converts a TransferTask to and from QR text in three formats behind LinkCodec: JSON with an
 * encrypted body, a link on a fixed web prefix with sid and ps parameters, and a link on a host
 * taken from the ucshare_link string resource. parse tries the resource-link, JSON and web-link
 * decoders in that order and returns the first non-null result, so each decoder must return null
 * for text it does not recognise. Decoders set priority 1 for the web link and 0 for the other
 * two.
 */
package com.ai.vshare.qr.encode;

import android.net.Uri;
import android.text.TextUtils;

import com.ai.vshare.d.model.TransferTask;
import com.ai.vshare.util.FormatUtils;
import com.dravavel.shareit.api.util.SsidHelper;
import com.share.aio.R;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.PayloadCipher;
import com.dorrorex.util.StringUtils;
import com.dorrorex.wifi.WifiConfigHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * qr 对象的解析
 */
public final class ShareLinkCodec {
    public interface LinkCodec {
        String encode(TransferTask info);

        TransferTask decode(String value);
    }

    public static final class JsonCodec
            implements LinkCodec {

        private JsonCodec() {}

        public JsonCodec(byte b) {
            this();
        }

        /**
         * Builds {"h": header, "b": encrypted body}; e=1 tells decode the body is encrypted, t=1
         * is the only type decode accepts, and v is compared with 1.0.0. A JSONException is
         * swallowed, so the returned string may lack fields.
         */
        @Override
        public final String encode(TransferTask info) {
            JSONObject jsonObj = new JSONObject();
            try {
                JSONObject header = new JSONObject();
                header.put("e", 1);
                header.put("v", "1.0.0");
                header.put("t", 1);

                JSONObject body = new JSONObject();
                body.put("s", info.url);
                body.put("u", info.filePath);
                body.put("c", info.paused);

                jsonObj.put("h", header);
                jsonObj.put("b", PayloadCipher.encrypt(body
                        .toString()));
            } catch (JSONException e) {

            }
            return jsonObj.toString();
        }

        @Override
        public final TransferTask decode(String value) {
            try {
                // Non-JSON text, such as either link format, throws here and returns null, letting
                // parse move on.
                JSONObject jsonObj = new JSONObject(value);
                JSONObject header = jsonObj.optJSONObject("h");
                if (header == null) {
                    return null;
                }
                // A readable header with another type yields TransferTask(2), and a version above
                // 1.0.0 yields TransferTask(1), instead of null, so parse stops here rather than
                // trying the web-link decoder.
                if (header.optInt("t") != 1) {

                    return new TransferTask(2);
                }
                String version = header.optString("v");
                if (FormatUtils.isVersionNewer(version, "1.0.0")) {
                    return new TransferTask(1);
                }
                String b = jsonObj.optString("b");
                // e selects the body encoding: 1 decrypts, 0 keeps it as plain JSON, and any other
                // value blanks it so the JSONObject parse below throws and null is returned.
                int e = header.optInt("e");
                if (e == 1) {
                    b = PayloadCipher.decrypt(b);
                } else if (e != 0) {
                    b = "";
                }

                JSONObject body = new JSONObject(b);
                TransferTask taskInfo = new TransferTask();
                taskInfo.url = body.optString("s");
                taskInfo.filePath = body.optString("u");
                taskInfo.paused = body.optBoolean("c");
                taskInfo.priority = 0;
                // mimeType is filled only when the c flag is true, and it is derived from the url
                // by WifiConfigHelper.generateKey rather than read from the body.
                if (taskInfo.paused) {
                    taskInfo.mimeType = WifiConfigHelper.generateKey(taskInfo.url);
                }
                return taskInfo;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public static final class WebUrlCodec
            implements LinkCodec {

        private WebUrlCodec() {}

        public WebUrlCodec(byte b) {
            this();
        }

        @Override
        public final String encode(TransferTask info) {
            // A null url gives null; otherwise the link carries fixed t=1 and d=1, sid set to the
            // url and, when mimeType is not empty, ps holding its UTF-8 bytes in SsidHelper's
            // base64 form.
            if (info.url == null) {
                return null;
            }
            Uri.Builder builder = Uri.parse("http://ushareit.com/").buildUpon();

            builder.appendQueryParameter("t", Integer.toString(1));
            builder.appendQueryParameter("d", Integer.toString(1));
            builder.appendQueryParameter("sid", info.url);

            if (!TextUtils.isEmpty(info.mimeType)) {
                try {
                    byte bytes[] = info.mimeType.getBytes("utf-8");
                    if (bytes != null && bytes.length > 0) {
                        String cog = SsidHelper.toBase64(bytes);
                        if (!TextUtils.isEmpty(cog)) {
                            builder.appendQueryParameter("ps", cog);
                        }
                    }
                } catch (UnsupportedEncodingException e) {

                }
            }
            return builder.build().toString();
        }

        @Override
        public final TransferTask decode(String content) {
            // Only text starting with the exact http prefix used by encode is accepted; an https
            // form of the same link is refused.
            if (content == null || !content.startsWith("http://ushareit.com/")) {
                return null;
            }

            TransferTask webTaskInfo = new TransferTask();
            Uri uri = Uri.parse(content);
            String ss = uri.getQueryParameter("sid");
            if (!TextUtils.isEmpty(ss)) {
                webTaskInfo.url = ss;

                // A sid passing SsidHelper.isValidSsid gives filePath its decoded form, otherwise
                // the raw sid; a missing sid leaves url and filePath null but a task is still
                // returned.
                if (SsidHelper.isValidSsid(ss)) {
                    webTaskInfo.filePath = SsidHelper.decodeSsid(ss);
                } else {
                    webTaskInfo.filePath = ss;
                }
            }
            String ps = uri.getQueryParameter("ps");
            if (!TextUtils.isEmpty(ps)) {
                try {
                    byte[] bytes = SsidHelper.fromBase64(ps);
                    if (bytes != null && bytes.length > 0) {
                        webTaskInfo.mimeType = new String(bytes, "utf-8");
                        // paused is set only when ps decodes to at least one byte, so a true
                        // paused always comes with a mimeType.
                        webTaskInfo.paused = true;
                    }
                } catch (UnsupportedEncodingException e) {

                }
            }

            webTaskInfo.priority = 1;
            return webTaskInfo;
        }
    }

    public static final class UcShareCodec
            implements LinkCodec {

        private UcShareCodec() {}

        public UcShareCodec(byte b) {
            this();
        }

        @Override
        public final String encode(TransferTask info) {
            String linkUri = AppContext.appContext.getString(R.string.ucshare_link);
            if (!linkUri.startsWith("http") && !linkUri.startsWith("https")) {
                linkUri = "http://" + linkUri;
            }
            Uri.Builder builder = Uri.parse(linkUri).buildUpon();
            builder.scheme("http");
            builder.appendQueryParameter("t", Integer.toString(1));
            builder.appendQueryParameter("s", info.url);
            builder.appendQueryParameter("u", info.filePath);
            builder.appendQueryParameter("c", info.mimeType);
            builder.appendQueryParameter("p", String.valueOf(info.state));
            builder.appendQueryParameter("hc", info.title);
            return builder.build().toString();
        }

        @Override
        public final TransferTask decode(String text) {
            boolean match = false;
            Uri uri = Uri.parse(text);
            String link = AppContext.appContext.getString(R.string.ucshare_link);

            String s = uri.getScheme();
            if (s != null && (s.equalsIgnoreCase("http") || s.equalsIgnoreCase("https"))) {
                String command = uri.getQueryParameter("t");
                if (!StringUtils.isBlank(link)) {
                    // A match needs an http or https scheme, t equal to 1 and a host equal to the
                    // raw resource string, so links round-trip only when that resource is a bare
                    // host name.
                    if (link.equals(uri.getHost()) && !StringUtils.isBlank(command) && command.equals
                            (Integer.toString(1))) {
                        match = true;
                    }
                }
            }
            if (match) {
                TransferTask info = new TransferTask();
                info.url = uri.getQueryParameter("s");
                info.filePath = uri.getQueryParameter("u");
                info.mimeType = uri.getQueryParameter("c");
                // p is read through StringUtils.toIntOrDefault with -1 as the default.
                info.state = StringUtils.toIntOrDefault(uri.getQueryParameter("p"), -1);
                info.title = uri.getQueryParameter("hc");
                info.priority = 0;
                return info;
            } else {
                return null;
            }
        }
    }

    public static TransferTask parse(String content) {
        TransferTask webTaskInfo = new UcShareCodec((byte) 0).decode(content);
        if (webTaskInfo == null) {
            webTaskInfo = new JsonCodec((byte) 0).decode(content);
        }

        if (webTaskInfo == null) {
            webTaskInfo = new WebUrlCodec((byte) 0).decode(content);
        }
        return webTaskInfo;
    }
}
