/*
 * Wraps a JSONObject as a protocol message and frames it on a stream as a 4-byte big-endian length
 * followed by the JSON text. send writes one frame; receive reads the length with readHeaderLength
 * and then the body with readMessage. Action and response code live under the "action" and
 * "responsecode" keys, and device maps are stored as a nested object keyed like the map.
 */
package com.dorrorex.transport;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransportMessage {
    JSONObject json = null;

    public TransportMessage() {
        this.json = new JSONObject();
    }

    public TransportMessage(final JSONObject json) {
        this.json = json;
    }

    final void setAction(int action) throws JSONException {
        json.put("action", action);
    }

    /**
     * getInt throws JSONException when the key is missing or cannot be read as an int, unlike the
     * opt* getters.
     */
    final int getAction() throws JSONException {
        return json.getInt("action");
    }

    final void setResponseCode(int code) throws JSONException {
        json.put("responsecode", code);
    }

    final int getResponseCode() throws JSONException {
        return json.getInt("responsecode");
    }

    public final void putDevices(String key, Map<String, DeviceInfo> devices) throws JSONException {
        JSONObject jsonObjectDevices = new JSONObject();
        for (Map.Entry<String, DeviceInfo> entry : devices.entrySet()) {
            jsonObjectDevices.put(entry.getKey(), entry.getValue().toJson());
        }
        json.put(key, jsonObjectDevices);
    }

    public static Map<String, DeviceInfo> parseDevices(final JSONObject jsonDevices) throws JSONException {
        // A HashMap, so the result does not keep the JSON's key order.
        Map<String, DeviceInfo> devices = new HashMap<String, DeviceInfo>();
        Iterator<String> iter = jsonDevices.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            devices.put(key, DeviceInfo.fromJson(jsonDevices.getString(key)));
        }
        return devices;
    }

    /**
     * Static synchronized, so two threads sending on one stream cannot interleave their frames.
     * E.g. a 300-byte body gets the head 00 00 01 2C.
     */
    static synchronized void send(OutputStream out, TransportMessage msg) throws IOException {
        // Encoded with the platform default charset, which readMessage also uses to decode.
        byte[] bytes = (msg.json.toString()).getBytes();
        int ll = bytes.length;
        byte[] head = new byte[]{(byte) ((ll >> 24) & 0xFF), (byte) ((ll >> 16) & 0xFF), (byte) ((ll >> 8) & 0xFF), ((byte) ((ll >> 0) & 0xFF))};
        out.write(head);
        out.write(bytes);
        out.flush();
    }

    static int readHeaderLength(final InputStream input) throws IOException {
        byte[] buffer = IoUtils.readFully(input, 4, 4);
        // Masking with 0xFF keeps each byte unsigned before shifting; a first byte of 0x80 or more
        // yields a negative length.
        int headerLen = (((buffer[0] & 0xFF) << 24) + ((buffer[1] & 0xFF) << 16) + ((buffer[2] & 0xFF) << 8) + ((buffer[3] & 0xFF) << 0));
        return headerLen;
    }

    static TransportMessage readMessage(final InputStream input, final int headerLen) throws IOException {
        // Lengths outside 0 to 10 MiB (10,485,760 bytes) are rejected with a RuntimeException, not
        // an IOException, as is malformed JSON below.
        if (headerLen < 0 || headerLen > 10 * 1024 * 1024) {
            throw new RuntimeException(("Error head length:" + headerLen));
        }
        final boolean isSmall = headerLen <= 1024;
        final byte[] headerBuffer = IoUtils.readFully(input, headerLen, isSmall ? headerLen : 1024);
        try {
            final JSONObject json = new JSONObject(new String(headerBuffer));
            return new TransportMessage(json);
        } catch (JSONException e) {
            throw new RuntimeException("Json parse error, head length:" + headerLen + ", " + new String(headerBuffer));
        }
    }

    static TransportMessage receive(final InputStream input) throws IOException {
        return readMessage(input, readHeaderLength(input));
    }

    /**
     * @return 获取swof版本号
     */
    public final String getSwofVersion() {
        try {
            return json.optString("SwofVersion");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 获取最小swof版本号
     */
    public final String getMinSwofVersion() {
        try {
            return json.optString("minSwofVersion");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 比较两个版本号
     * @param sourceVersion 源版本号
     * @param targetVersion 目标版本号
     * @return 如果source比target版本高，返回1， 如果底，返回-1, 如果一样高，0
     */
    public static int compareVersions(String sourceVersion, String targetVersion) {
        // Only one null side is decided here; when both are null the split below throws and the
        // catch returns 0.
        if (sourceVersion == null && targetVersion != null) {
            return -1;
        } else if (sourceVersion != null && targetVersion == null) {
            return 1;
        }
        try {
            String[] sourceVStrings = sourceVersion.split("\\.");
            String[] targetVStrings = targetVersion.split("\\.");
            int s = 0, t = 0;

            // Compares numerically part by part over the shorter length, then the version with
            // more parts wins: "1.2.3" vs "1.10" gives -1 at 2 < 10, and "1.2" vs "1.2.0" gives -1
            // on length.
            for (int i = 0; i < Math.min(sourceVStrings.length, targetVStrings.length); i++) {
                s = Integer.parseInt(sourceVStrings[i]);
                t = Integer.parseInt(targetVStrings[i]);
                if (t < s) {
                    return 1;
                } else if (t > s) {
                    return -1;
                }
            }
            if (sourceVStrings.length > targetVStrings.length) {
                return 1;
            } else if (sourceVStrings.length < targetVStrings.length) {
                return -1;
            }
        } catch (Exception e) {
            // Any non-numeric part met before a difference, including an empty string, makes the
            // versions compare equal.
            return 0;
        }
        return 0;
    }
}
