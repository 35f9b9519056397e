package com.device.id.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device-id library (outside code that can't be had): a random id made on first
 * use and kept in the app's preferences, so it is stable for this install.
 */
public class ExternalStorage {

    public static synchronized String getIdentifier(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_id_store", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
