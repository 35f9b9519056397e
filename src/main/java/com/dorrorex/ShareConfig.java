/*
 * Process-wide static settings for file sharing: directory paths built under the external storage
 * root, a flag for multi-core devices, and several lookup tables keyed by app display names.
 * Everything is computed once, when the class loads. The four tables do not share one key set, so
 * a lookup can return null for a name that another table holds. Callers must handle that case.
 */
package com.dorrorex;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public final class ShareConfig {
    /**
     * Read once at class load, and every path below is built from it by string concatenation. If
     * the storage root changes later, these paths do not follow.
     */
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String shareDir = externalStorageRoot + "/AllInOneShare";
    public static final String soDir = shareDir + "/so";
    /**
     * True only when four or more processors are reported. For example, 8 cores gives true and 2
     * gives false; it is fixed at class load.
     */
    public static final boolean multiCoreDevice = Runtime.getRuntime().availableProcessors() >= 4;
    public static String currentValue = "";

    /**
     * Filled by an instance initializer in an anonymous subclass. The reference is final, but the
     * map itself can still be changed.
     */
    public static final HashMap<String, String> packageNames = new HashMap<String, String>() {
        {
            put("VidMate", "com.nemo.vidmate.app.swof");
            put("Demo App", "demo");
            put("UC Browser", "jdoe@entertest20180129");
            put("9Apps", "ucshareqr");
            put("AllInOne Share", "vshare@swof");
            put("UC Mini", "ucshare@ucmini");
            put("UC Lite", "ucshare@uclite");
        }
    };

    /**
     * Uses the same seven keys as packageNames, each mapped to a one-character code. Codes are
     * case-sensitive, so V and v are distinct. The reference is not final and can be replaced.
     */
    public static Map<String, String> appIconCodes = new HashMap<String, String>() {
        {
            put("Demo App", "0");
            put("VidMate", "V");
            put("UC Browser", "B");
            put("9Apps", "9");
            put("AllInOne Share", "v");
            put("UC Mini", "M");
            put("UC Lite", "L");
        }
    };

    /**
     * Only five of the seven display names appear here, so get returns null for the other two.
     * Three of the present keys map to an empty string, so callers should treat null and empty
     * alike.
     */
    public static final HashMap<String, String> qrImageUrls = new HashMap<String, String>() {
        {
            put("VidMate", "http://res.videoapp.example/images/url_qrimage_swof.png");
            put("Demo App", "");
            put("UC Browser", "");
            put("9Apps", "https://download.appstore.example/group3/M01/0C/0D/4ZMEAFpyrayAOgUEAAADyKBgAWA731.png");
            put("AllInOne Share", "");
        }
    };

    public static final HashMap<String, String> tellFriendTexts = new HashMap<String, String>() {
        {
            put("VidMate", "Tell Friends:VidMate - ME - UC Share- Receive");
            put("Demo App", "Tell Friends: Swof - Receive");
            put("UC Browser", "Tell Friends:UC Browser- Menu- Downloads- Files- send");
            put("9Apps", "Tell Friends: 9Apps - Tools - UC Share - Receive");
            put("AllInOne Share", "Tell Friends: AllInOne Share - Receive");
        }
    };

    public static String transferMode = "nor";
}
