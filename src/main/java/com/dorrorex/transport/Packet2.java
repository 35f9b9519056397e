/*
 * Pairs a JSON header, a TransportMessage, with an optional byte body. Typed getters use the opt*
 * lookups, so a missing key yields 0, an empty string or, for arrays, null instead of throwing;
 * the putters swallow any exception.
 */
package com.dorrorex.transport;

import org.json.JSONArray;

public final class Packet2 {
    TransportMessage header = new TransportMessage();
    byte[] body = null;

    public final int getInt(String key) {
        return header.json.optInt(key);
    }

    public final String getString(String key) {
        return header.json.optString(key);
    }

    /**
     * Returns null both for a missing key and for an empty array, never a zero-length array.
     */
    public final int[] getIntArray(String key) {
        JSONArray jsonArray = header.json.optJSONArray(key);
        if (jsonArray != null && jsonArray.length() > 0) {
            int[] array = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                array[i] = jsonArray.optInt(i);
            }
            return array;
        }
        return null;
    }

    public final void putIntArray(String key, int[] arrayValue) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i : arrayValue) {
                jsonArray.put(i);
            }
            header.json.put(key, jsonArray);
        } catch (Exception e) {
        }
    }

    public final void putInt(String key, int value) {
        try {
            header.json.put(key, value);
        } catch (Exception e) {
        }
    }

    public final void putString(String key, String value) {
        try {
            header.json.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty body is stored as null with bodyLen 0, so bodyLen matches what the body
     * holds.
     */
    public final void setBody(final byte[] data) {
        if (data == null || data.length == 0) {
            putInt("bodyLen", 0);
            body = null;
        } else {
            putInt("bodyLen", data.length);
            body = data;
        }
    }
}
