/*
 * Holds per-network-type video preload rules, parsed from a built-in JSON string once, when
 * ConfigHolder is first used. canPreload decides from the current network type whether a preload
 * may start. getSizeBytes and getTimeoutMillis give PreloadManager the limits for a network type,
 * or 0 when that type has no rule.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.preload;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频预加载配置
 */
public final class PreloadConfig {

    private PreloadConfig() {
        loadConfig();
    }

    static final class ConfigHolder {
        static PreloadConfig INSTANCE = new PreloadConfig();
    }

    static final class PreloadRule {
        public int count;
        public long bytes;
        public long timeoutMillis;

        private PreloadRule() {}
    }

    private HashMap<String, PreloadRule> rules = new HashMap<>();

    private void loadConfig() {
        // Two rules, WIFI and 4G. Only the JSONObject constructor can throw here, so a parse
        // failure leaves the map empty and canPreload then answers false.
        String config = "{WIFI:{kb:320,timeout:60,num:3},4G:{kb:320,timeout:60,num:3}}";

        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject jsonItem = json.optJSONObject(key);
                    if (jsonItem != null) {
                        PreloadRule rule = new PreloadRule();
                        // Missing fields fall back to these same defaults. kb 320 gives 320 * 1024
                        // = 327,680 bytes, and timeout 60 gives 60,000 ms.
                        rule.bytes = jsonItem.optInt("kb", 320) * 1024;
                        rule.timeoutMillis = jsonItem.optInt("timeout", 60) * 1000;
                        rule.count = jsonItem.optInt("num", 3);
                        rules.put(key, rule);
                    }
                }
            } catch (JSONException e) {
                //parse error
            }
        }
    }

    /**
     * ruleKey matters only when it is "WIFI", which then requires the device to be on WIFI. In
     * every other case the answer is whether the actual network type has a rule, so ruleKey "4G"
     * while on WIFI returns true.
     */
    public final boolean canPreload(String ruleKey) {
        String actualNetType = com.uc.common.util.net.NetworkUtil.getNetworkType();

        //ruleKey是 WIFI，但是实际上不是WIFI，不下载
        if ("WIFI".equals(ruleKey) && !"WIFI".equals(actualNetType)) {
            return false;
        }

        // Off WIFI the rule table is checked too, so a network type without a rule gets no preload.
        if (!"WIFI".equals(actualNetType)) {
            return rules.containsKey(actualNetType);
        }

        //检测配置
        return rules.containsKey(actualNetType);
    }

    public final long getSizeBytes(String netType) {
        PreloadRule rule = rules.get(netType);
        if(rule != null) {
            return rule.bytes;
        } else {
            return 0;
        }
    }

    public final long getTimeoutMillis(String netType) {
        PreloadRule rule = rules.get(netType);
        if(rule != null) {
            return rule.timeoutMillis;
        } else {
            return 0;
        }
    }

}
