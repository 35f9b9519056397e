/*
 * Describes a peer device and converts it to and from a JSON string. toJson writes eleven fields
 * and fromJson reads the same keys with defaults, so lastSeen, extra, isOnline and appVersion do
 * not travel in this form.
 */
package com.dorrorex.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo implements Serializable {
    public String utdid;
    public String name;
    public String ip;
    public String model;
    public String brand;
    public int headColorIndex;
    public boolean isServer;
    public int androidVer;
    public long lastSeen = 0;
    /**
     * -1 means no server port is known, and fromJson uses the same default.
     */
    public int serverPort = -1;

    public int avatarIndex;
    public long features;

    public String extra;
    public boolean isOnline;
    /** The peer app's version code from its share-channel presence. */
    public int appVersion;

    public final String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("utdid", utdid);
        json.put("ip", ip);
        json.put("name", name);
        json.put("model", model);
        json.put("brand", brand);
        json.put("headColorIndex", headColorIndex);
        json.put("isServer", isServer);
        json.put("serverPort", serverPort);
        json.put("avatarIndex", avatarIndex);
        json.put("features", features);
        json.put("androidVer", androidVer);
        return json.toString();
    }

    public static DeviceInfo fromJson(String str) throws JSONException {
        DeviceInfo foundDevice = new DeviceInfo();
        JSONObject json = new JSONObject(str);

        foundDevice.ip = json.optString("ip");
        foundDevice.name = json.optString("name");
        foundDevice.model = json.optString("model");
        foundDevice.brand = json.optString("brand");
        foundDevice.headColorIndex = json.optInt("headColorIndex");
        foundDevice.isServer = json.optBoolean("isServer");
        foundDevice.utdid = json.optString("utdid");

        // optString returns an empty string for a missing key, so model and brand are non-null
        // here. An empty utdid is rebuilt from them: model "M1" with brand "B" gives "M1B", and
        // with both absent it stays empty.
        if (TextUtils.isEmpty(foundDevice.utdid)) {
            if (foundDevice.model != null || foundDevice.brand != null) {
                foundDevice.utdid = "" + foundDevice.model + foundDevice.brand;
            }
        }
        // An empty name falls back to the model.
        if (TextUtils.isEmpty(foundDevice.name)) {
            foundDevice.name = foundDevice.model;
        }

        // Absent numbers default to -1 for serverPort and to 0 for the rest.
        foundDevice.serverPort = json.optInt("serverPort", -1);
        foundDevice.avatarIndex = json.optInt("avatarIndex", 0);
        foundDevice.features = json.optLong("features");
        foundDevice.androidVer = json.optInt("androidVer", 0);
        return foundDevice;
    }
}
