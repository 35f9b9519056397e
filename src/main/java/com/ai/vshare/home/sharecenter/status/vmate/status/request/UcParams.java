/*
 * Extends the common parameters with a random uuid, the two-letter keys listed in uc_param_str,
 * and thirteen named CommonParams values, then signs the whole set when converted to a map.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.request;

import com.ai.vshare.home.sharecenter.status.vmate.status.util.CommonParams;
import com.ai.vshare.home.sharecenter.status.vmate.status.util.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class UcParams extends DefaultParams {

    @Override
    public BaseParams buildCommon() {
        super.buildCommon();
        addExtraParam("uuid", String.valueOf(UUID.randomUUID()));
        Map<String, String> m = this.extraParams;
        Map<String, String> result = new HashMap();
        // 28 characters split into 14 two-letter keys; the string itself is also sent as
        // uc_param_str.
        String ucParamStr = "chcpfrlaminintpfprpvssvesvds";
        result.put("uc_param_str", ucParamStr);
        ArrayList<String> paramNameList = ParamUtils.splitPairs(ucParamStr);
        if (paramNameList != null && paramNameList.size() != 0) {
            for (String paramName : paramNameList) {
                result.put(paramName, ParamUtils.getParamValue(paramName));
            }
        }
        // Values from getParamValue are never null but may be empty, and putAll bypasses
        // addExtraParam's empty check, so these keys are sent even when empty.
        m.putAll(result);
        putAllParams("clientid", "appver", "network_type", "appid", "country", "osver", "language",
                "uid", "ticket", "gid", "location", "lat", "lon");

        return this;
    }

    private void putAllParams(String... keys) {
        // Reads exactly the first 13 keys; the call above passes 13.
        for (int i = 0; i < 13; ++i) {
            String key = keys[i];
            String value = CommonParams.getParam(key);
            if (value != null) {
                //去掉值中字面的 "\n" 字符序列
                addExtraParam(key, value.replace("\\n", ""));
            }
        }
    }


    @Override
    public Map<String, String> toParamMap() {
        // Removing any earlier sign keeps it out of the signed string, so calling toParamMap twice
        // gives the same sign.
        if (extraParams.containsKey("sign")) {
            extraParams.remove("sign");
        }
        String sap = buildQueryString();
        StringBuilder sb = new StringBuilder();
        sb.append(sap);
        // The sign is the MD5 of the sorted query string plus a fixed suffix; changing any
        // parameter afterwards requires calling toParamMap again.
        sb.append("&YOUR_SIGN_SECRET");
        String sign = Md5Utils.md5(sb.toString());
        extraParams.put("sign", sign);
        Map<String, String> params = new HashMap<>();
        params.putAll(baseParams);
        params.putAll(extraParams);
        return params;
    }
}
