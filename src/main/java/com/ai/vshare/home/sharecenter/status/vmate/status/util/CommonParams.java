package com.ai.vshare.home.sharecenter.status.vmate.status.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ai.vshare.home.sharecenter.status.vmate.status.api.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The common request params of the status api (screen size, client id, app id, language,
 * country, device id...). Values are kept in memory and in SharedPreferences, so ids such as
 * clientid, utdid and uc_ds_new survive restarts.
 */
public final class CommonParams {
    private static final String PREFS = "vmate_common_params";
    private static CommonParams instance;

    /** Set by Bootstrap; nothing in the module reads it otherwise. */
    public static boolean localFirst = true;

    public Context context;
    private final Map<String, String> values = new HashMap<>();
    private SharedPreferences prefs;

    private CommonParams() {
        context = AppContext.context != null ? AppContext.context : com.dorrorex.util.AppContext.appContext;
        if (context != null) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
                values.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    public static synchronized CommonParams getInstance() {
        if (instance == null) {
            instance = new CommonParams();
        }
        return instance;
    }

    /** A missing key gives "". */
    public static String getParam(String key) {
        String value = getInstance().get(key);
        return value == null ? "" : value;
    }

    public static void putParam(String key, String value) {
        getInstance().put(key, value);
    }

    public static void putParam(String key, int value) {
        getInstance().put(key, String.valueOf(value));
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        if (prefs != null) {
            if (value == null) {
                prefs.edit().remove(key).apply();
            } else {
                prefs.edit().putString(key, value).apply();
            }
        }
    }
}
