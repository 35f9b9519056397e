/*
 * Builds and inspects WifiConfiguration objects, both for a hotspot and for joining networks.
 * configureSecurity fills in a hotspot config whose key is derived from the SSID when PSK mode is
 * on. isConfigChanged reuses it to compare an existing config against that expected setup.
 * createConfiguration builds a client config from an SSID and a password, while findNetworkIds and
 * isSecuredSsid look networks up in saved configs and scan results. Both builders also try to fill
 * an mWifiApProfile field by reflection and ignore any failure there.
 */
package com.dorrorex.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class WifiConfigHelper {
    /**
     * Key management bit index used in PSK mode; it stays -1 until configureSecurity first
     * resolves it, and is then kept for the process.
     */
    private static int cachedKeyMgmt;
    private static final WifiConfigHelper INSTANCE;
    private static String logTag;
    private static boolean supportStateLoaded;
    /**
     * Either 0 or a value read from preferences; only 1 turns on PSK mode, see shouldUsePsk.
     */
    private int supportState;

    static {
        logTag = "WifiConfigurationHelper";
        supportStateLoaded = false;
        INSTANCE = new WifiConfigHelper();
        cachedKeyMgmt = -1;
    }

    public static WifiConfigHelper getInstance() {
        return INSTANCE;
    }

    private WifiConfigHelper() {
        this.supportState = 0;
    }

    /**
     * Sets the SSID as given, without quotes, then clears every security bit set before choosing
     * PSK or open settings, so no bit left from an earlier setup survives.
     */
    public final void configureSecurity(WifiConfiguration wifiConfiguration, String str) {
        wifiConfiguration.SSID = str;
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        if (shouldUsePsk()) {
            // The key is the djb2 hash of the SSID's first ten characters, so an SSID shorter than
            // ten characters throws StringIndexOutOfBoundsException here.
            String key = hashKey(str);
            wifiConfiguration.preSharedKey = key;
            wifiConfiguration.allowedAuthAlgorithms.set(0);
            wifiConfiguration.allowedProtocols.set(1);
            wifiConfiguration.allowedProtocols.set(0);
            wifiConfiguration.allowedPairwiseCiphers.set(2);
            wifiConfiguration.allowedPairwiseCiphers.set(1);
            wifiConfiguration.allowedGroupCiphers.set(3);
            wifiConfiguration.allowedGroupCiphers.set(2);
            int pskKeyMgmt;
            // Resolved only once. The index of the matching name in KeyMgmt.strings is the
            // fallback, and a public KeyMgmt field read by reflection wins when it exists. If no
            // name matches, the fallback equals the array length.
            if (cachedKeyMgmt == -1) {
                int i = 0;
                while (i < WifiConfiguration.KeyMgmt.strings.length) {
                    if (TextUtils.equals(WifiConfiguration.KeyMgmt.strings[i], "")) {
                        break;
                    }
                    i++;
                }
                pskKeyMgmt = i;
                try {
                    cachedKeyMgmt = ((Integer) WifiConfiguration.KeyMgmt.class.getField("").get(null)).intValue();
                } catch (Exception e) {
                    cachedKeyMgmt = pskKeyMgmt;
                }
            }
            pskKeyMgmt = cachedKeyMgmt;
            wifiConfiguration.allowedKeyManagement.set(pskKeyMgmt);
        } else {
            wifiConfiguration.allowedAuthAlgorithms.set(0);
            wifiConfiguration.allowedProtocols.set(1);
            wifiConfiguration.allowedProtocols.set(0);
            wifiConfiguration.allowedPairwiseCiphers.set(2);
            wifiConfiguration.allowedPairwiseCiphers.set(1);
            wifiConfiguration.allowedGroupCiphers.set(3);
            wifiConfiguration.allowedGroupCiphers.set(2);
            // Bit 0 is what the profile block below treats as open security.
            wifiConfiguration.allowedKeyManagement.set(0);
        }
        // Any Throwable from these reflective writes is swallowed, so the WifiConfiguration fields
        // set above are kept whether or not the profile step works.
        try {
            Object fieldValue = CommonUtils.getFieldValue(wifiConfiguration, "mWifiApProfile");
            CommonUtils.setFieldValue(fieldValue, "ipAddress", "");
            CommonUtils.setFieldValue(fieldValue, "dhcpSubnetMask", "");
            CommonUtils.setFieldValue(fieldValue, "startingIP", "");
            if (wifiConfiguration.allowedKeyManagement.get(0)) {
                CommonUtils.setFieldValue(fieldValue, "secureType", "open");
            } else {
                CommonUtils.setFieldValue(fieldValue, "secureType", "");
                CommonUtils.setFieldValue(fieldValue, "key", wifiConfiguration.preSharedKey);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Builds a client configuration with a quoted SSID and hiddenSSID set. A blank password gives
     * open settings with key management bit 0. Otherwise the quoted password becomes the
     * pre-shared key, key management bit 1 is set, protocols stay cleared and status is set to 2.
     */
    public static WifiConfiguration createConfiguration(String str, String str2) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.SSID = quote(str);
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        if (StringUtils.isBlank(str2)) {
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(0);
            wifiConfiguration.allowedProtocols.set(1);
            wifiConfiguration.allowedProtocols.set(0);
            wifiConfiguration.allowedPairwiseCiphers.set(2);
            wifiConfiguration.allowedPairwiseCiphers.set(1);
            wifiConfiguration.allowedGroupCiphers.set(3);
            wifiConfiguration.allowedGroupCiphers.set(2);
            wifiConfiguration.allowedKeyManagement.set(0);
        } else {
            wifiConfiguration.preSharedKey = quote(str2);
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(0);
            wifiConfiguration.allowedPairwiseCiphers.set(2);
            wifiConfiguration.allowedPairwiseCiphers.set(1);
            wifiConfiguration.allowedGroupCiphers.set(3);
            wifiConfiguration.allowedGroupCiphers.set(2);
            wifiConfiguration.allowedKeyManagement.set(1);
            wifiConfiguration.status = 2;
        }
        try {
            Object fieldValue = CommonUtils.getFieldValue(wifiConfiguration, "mWifiApProfile");
            CommonUtils.setFieldValue(fieldValue, "ipAddress", "");
            CommonUtils.setFieldValue(fieldValue, "dhcpSubnetMask", "");
            CommonUtils.setFieldValue(fieldValue, "startingIP", "");
            if (wifiConfiguration.allowedKeyManagement.get(0)) {
                CommonUtils.setFieldValue(fieldValue, "secureType", "open");
            } else {
                CommonUtils.setFieldValue(fieldValue, "secureType", "");
                CommonUtils.setFieldValue(fieldValue, "key", wifiConfiguration.preSharedKey);
            }
        } catch (Throwable th) {
        }
        return wifiConfiguration;
    }

    /**
     * Matches every saved network whose SSID equals either the quoted or the raw form, so "Cafe"
     * finds both "\"Cafe\"" and "Cafe". The list is empty when getConfiguredNetworks returns null.
     */
    public static List<Integer> findNetworkIds(WifiManager wifiManager, String str) {
        List<Integer> arrayList = new ArrayList<>();
        String quote = quote(str);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                if (CommonUtils.isStringEqual(quote, wifiConfiguration.SSID) || CommonUtils.isStringEqual(str, wifiConfiguration.SSID)) {
                    arrayList.add(Integer.valueOf(wifiConfiguration.networkId));
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns true for a null config. Otherwise it builds the expected config through
     * configureSecurity and reports a change when the SSID or the key management bits differ; no
     * other field is compared. The result follows the current PSK mode, which configureSecurity
     * checks again on each call.
     */
    public final boolean isConfigChanged(WifiConfiguration wifiConfiguration, String str) {
        if (wifiConfiguration == null) {
            return true;
        }
        WifiConfiguration wifiConfiguration2 = new WifiConfiguration();
        configureSecurity(wifiConfiguration2, str);
        return !wifiConfiguration.SSID.equals(wifiConfiguration2.SSID) || !wifiConfiguration.allowedKeyManagement.equals(wifiConfiguration2.allowedKeyManagement);
    }

    /**
     * Only the first scan result whose SSID matches decides the answer; no match, or a null scan
     * list, gives false.
     */
    public static boolean isSecuredSsid(WifiManager wifiManager, String str) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.equals(str)) {
                    return isSecuredCapabilities(scanResult.capabilities);
                }
            }
        }
        return false;
    }

    /**
     * Loads the stored value once per process, then sets it to 1 whenever the sec.swof file
     * exists. Nothing resets it, so one sighting of the file keeps PSK mode on until the process
     * ends.
     */
    private boolean shouldUsePsk() {
        if (!supportStateLoaded) {
            supportStateLoaded = true;
            this.supportState = SettingsPrefs.getInt("", this.supportState);
        }
        if (isSecFilePresent()) {
            this.supportState = 1;
        }
        if (this.supportState == 1) {
            return true;
        }
        return false;
    }

    public static String generateKey(String str) {
        return hashKey(str);
    }

    private static String hashKey(String str) {
        // Needs at least ten characters, and only the first ten affect the key, so SSIDs that
        // share that prefix get the same key.
        return String.valueOf(djb2Hash(str.substring(0, 10)));
    }

    /**
     * Starts at 5381 and folds in each char as hash * 33 + char, the shift-and-add being the
     * multiplication by 33. For "a" that is 5381 * 33 + 97 = 177670. Long arithmetic wraps on
     * overflow.
     */
    private static long djb2Hash(String str) {
        long j = 5381;
        for (int i = 0; i < str.length(); i++) {
            j = (j << 5) + j + ((long) str.charAt(i));
        }
        return j;
    }

    /**
     * Looks only at the root of external storage.
     */
    private static boolean isSecFilePresent() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        new StringBuilder("storageDir:").append(externalStorageDirectory);
        return new File(externalStorageDirectory, "sec.swof").exists();
    }

    private static boolean isSecuredCapabilities(String str) {
        return !TextUtils.isEmpty(str) && (str.contains("") || str.contains("") || str.contains("") || str.contains(""));
    }

    /**
     * String concatenation turns a null argument into the text null inside quotes.
     */
    private static String quote(String str) {
        return "\"" + str + "\"";
    }
}
