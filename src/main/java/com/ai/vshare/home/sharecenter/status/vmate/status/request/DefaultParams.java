/*
 * Adds the app-wide parameters every request carries: fixed app identifiers, a millisecond
 * timestamp, and language, version and location values read from CommonParams, all into the extra
 * map. toParamMap merges base and extra, with extra winning on a shared key.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.request;

import com.ai.vshare.home.sharecenter.status.vmate.status.util.CommonParams;

import java.util.HashMap;
import java.util.Map;

public class DefaultParams extends BaseParams {

    public DefaultParams() {
    }

    public BaseParams buildCommon() {
        addExtraParam("app", "vmate_app");
        // Taken fresh on each build, so requests built at different times differ in this value and
        // in the sign computed over it.
        addExtraParam("_tm", String.valueOf(System.currentTimeMillis()));
        addExtraParam("lang", CommonParams.getParam("uc_lang"));
        addExtraParam("set_lang", CommonParams.getParam("uc_lang"));
        addExtraParam("ver", CommonParams.getParam("appver"));
        addExtraParam("sver", "beta");
        addExtraParam("ct_lang", CommonParams.getParam("uc_lang"));
        addExtraParam("entry", "app");
        // addExtraParam drops empty values, so this key and the other empty-valued ones here are
        // never sent; the same holds for CommonParams values that are null or empty.
        addExtraParam("entry1", "");
        addExtraParam("entry2", "");
        addExtraParam("appname", "vmate_app");
        addExtraParam("iflow_login", "0");

        addExtraParam("at1", "");
        addExtraParam("at2", "");
        addExtraParam("at2", "");
        addExtraParam("login_status", "0");
        addExtraParam("na", CommonParams.getParam("country"));
        addExtraParam("prov", CommonParams.getParam("admin"));
        addExtraParam("city", CommonParams.getParam("city"));
        addExtraParam("isp", "");

        addExtraParam("adapter", "vmate");
        addExtraParam("encrypt", "1");
        return this;
    }

    @Override
    public Map<String, String> toParamMap() {
        Map<String, String> map = new HashMap<>();
        map.putAll(baseParams);
        map.putAll(extraParams);
        return map;
    }
}
