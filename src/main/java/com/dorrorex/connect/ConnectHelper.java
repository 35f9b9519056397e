/*
 * Static helpers for linking the phone with a PC over HTTP and for reading Wi-Fi state.
 * postWithRetry takes the id from a connect URL's query, stores it in ConnectConfig.currentIp, and
 * POSTs a JSON connect message that carries this device's server address and an index path,
 * retrying after one-second pauses. Other helpers check a request's origin against a fixed host
 * set, recognise QR connect URLs, and report the current SSID and whether Wi-Fi is the active
 * network.
 */
package com.dorrorex.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dorrorex.server.core.ServerHolder;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.IoUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.net.wifi.WifiApCompat;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class ConnectHelper {
    /**
     * Hosts whose origin header marks a request as coming from the PC side.
     */
    private static Set<String> localHosts = new HashSet<String>() {
        {
            add("pc.share-one.example");
            add("pc.share-two.example");
        }
    };

    private static String getHost2(String url) {
        String result = url;
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Looks up the key "origin" exactly, so the map must hold lowercase header names. Blank
     * origins are rejected before parsing.
     */
    public static boolean isFromPcOrigin(Map<String, String> headers) {
        String origin = headers.get("origin");
        boolean z = false;
        if (StringUtils.isBlank(origin)) {
            return false;
        }
        if (localHosts.contains(getHost2(origin))) {
            z = true;
        }
        return z;
    }

    // Tries up to five times; the fallback runs only if no attempt got a 200 response.
    public static void postWithRetry(String connectUrl, String indexPath, Runnable fallback) {
        if (StringUtils.isBlank(connectUrl)) {
            return;
        }
        OutputStreamWriter writer = null;
        for (int attempt = 1; attempt <= 5; attempt++) {
            try {
                URL url = new URL(connectUrl);
                // The query must contain id. A URL with no query makes parseQueryParams throw, and
                // that counts as a failed attempt followed by a pause.
                Map<String, String> params = parseQueryParams(url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(10000);
                // Reads time out after 2 seconds, while connects are allowed 10 seconds.
                connection.setReadTimeout(2000);
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setDoOutput(true);
                writer = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
                String pcId = params.get("id");
                ConnectConfig.getInstance().currentIp = pcId;
                String localAddress = buildUrl(ServerHolder.getInstance().getHost(), ServerHolder.getInstance().getPort());
                String json = buildConnectMessage(pcId, localAddress, indexPath);
                writer.write(json);
                writer.flush();
                // Any other status, or any exception, waits one second before the next attempt.
                if (connection.getResponseCode() == 200) {
                    return;
                }
                pauseRetry();
            } catch (Exception e) {
                pauseRetry();
            } finally {
                IoUtils.closeQuietly(writer);
            }
        }
        // fallback must be non-null whenever all five attempts fail.
        fallback.run();
    }

    private static void pauseRetry() {
        try {
            Thread.sleep(1000);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds {"header":{"encrypt":0,"type":"connect"},"body":"..."} in which body is the inner
     * JSON object serialised as a string, so the receiver must parse it a second time. An empty
     * string is returned if construction throws.
     */
    private static String buildConnectMessage(String id, String address, String indexPath) {
        try {
            JSONObject message = new JSONObject();
            JSONObject header = new JSONObject();
            message.put("header", header);
            header.put("encrypt", 0);
            header.put("type", "connect");
            JSONObject body = new JSONObject();
            body.put("id", id);
            body.put("address", address);
            body.put("indexPath", indexPath);
            message.put("body", body.toString());
            return message.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Keeps only pairs split into exactly two parts at '='. For example, id=7&x&y=a=b yields only
     * id=7. Values are not URL-decoded.
     */
    private static Map<String, String> parseQueryParams(URL url) {
        Map<String, String> params = new HashMap<>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                params.put(keyValue[0], keyValue[1]);
            }
        }
        return params;
    }

    public static String buildUrl(String host, int port) {
        return "http://" + host + ":" + port;
    }

    /**
     * Gives the hotspot's SSID when this device is the access point and its configuration is
     * readable; otherwise it gives the SSID of the joined network. The result is null if neither
     * is available or anything throws.
     */
    public static String getCurrentSsid() {
        try {
            if (WifiApCompat.isWifiApEnabled(WifiHelper.getInstance().wifiManager)) {
                WifiConfiguration config = WifiHelper.getInstance().getWifiApConfiguration();
                if (config != null) {
                    return stripQuotes(config.SSID);
                }
            }
            WifiInfo connectionInfo = ((WifiManager) AppContext.appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo();
            if (connectionInfo != null) {
                return stripQuotes(connectionInfo.getSSID());
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Removes one leading and one trailing double quote, so "Home" with quotes becomes Home; blank
     * input gives an empty string.
     */
    private static String stripQuotes(String value) {
        if (StringUtils.isBlank(value)) {
            return "";
        }
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            return value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Type 1 is ConnectivityManager.TYPE_WIFI, so the result is true only when the active network
     * is Wi-Fi and is available.
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            try {
                NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == 1) {
                    return networkInfo.isAvailable();
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public static boolean isQrConnectUrl(String s) {
        if (!StringUtils.isBlank(s)) {
            return s.startsWith("http://") && s.indexOf("&TO_PC_QR=WS") > 0 && s.indexOf("/channel?id=") > 0;
        }
        return false;
    }
}
