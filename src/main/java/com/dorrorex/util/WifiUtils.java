/*
 * Reduces a Wi-Fi scan list to one entry per network and tests whether a saved configuration
 * requires a key. filterScanResults first keeps the strongest result for each non-empty SSID, in
 * the order first seen. On API 17 and later it then keeps, for each non-empty BSSID, the result
 * with the later timestamp, and that second step returns the entries in hash-map order.
 */
package com.dorrorex.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: WifiUtils
 * @Description: Wifi工具类
 */
public final class WifiUtils {
    /**
     * 将重复 Wifi 热点（相同 SSID、BSSID）过滤掉，取最佳信号（强度、时间）
     * Collect one AP with the best signal levels with the same SSID from the multiple Ap with the same SSID
     *
     * @param results 包含重复 Wifi 热点的列表
     * @return 过滤后的列表
     */
    public static List<ScanResult> filterScanResults(List<ScanResult> results) {
        List<ScanResult> filteredResult = new ArrayList<>();
        HashMap<String, Integer> indexTable = new HashMap<>();
        ScanResult aResult;
        try {
            //SSID
            for (int i = 0; i < results.size(); i++) {
                aResult = results.get(i);
                // Entries with an empty SSID are dropped. indexTable maps each SSID to its slot,
                // so a stronger later entry replaces the earlier one in place; for example, levels
                // −70 and then −50 keep −50.
                if (!aResult.SSID.isEmpty()) {
                    if (!indexTable.containsKey(aResult.SSID)) {
                        filteredResult.add(aResult);
                        indexTable.put(aResult.SSID, filteredResult.size() - 1);
                    } else {
                        int idx = indexTable.get(aResult.SSID);
                        ScanResult better = filteredResult.get(idx);
                        if (better.level < aResult.level) {
                            filteredResult.set(idx, aResult);
                        }
                    }
                }
            }

            //BSSID
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                HashMap<String, ScanResult> bssidTable = new HashMap<>();
                for (int i = 0; i < filteredResult.size(); i++) {
                    aResult = filteredResult.get(i);
                    if (!aResult.BSSID.isEmpty()) {
                        if (!bssidTable.containsKey(aResult.BSSID)) {
                            bssidTable.put(aResult.BSSID, aResult);
                        } else {
                            ScanResult bssidResult = bssidTable.get(aResult.BSSID);
                            if (bssidResult.timestamp < aResult.timestamp) {
                                bssidTable.put(aResult.BSSID, aResult);
                            }
                        }
                    }
                }
                // If no result has a non-empty BSSID, the SSID-filtered list is returned
                // unchanged.
                if (bssidTable.size() > 0) {
                    return new ArrayList<>(bssidTable.values());
                }
            }

            return filteredResult;
        } catch (Exception e) {
            // Any exception, such as a null list or a null SSID, yields null rather than a partial
            // list.
            return null;
        }
    }

    public static boolean isSecuredNetwork(WifiConfiguration config) {
        // A null config counts as unsecured. Otherwise, the network is secured unless its key
        // management allows NONE.
        return config != null &&
                !config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
    }
}
