package com.ai.vshare.home.sharecenter.status.vmate.status.request;

import java.util.Locale;

public final class CountryNames {

    /** English name of an ISO country code, e.g. "IN" gives "India". */
    public static String getCountryName(String cc) {
        if (cc == null || cc.length() == 0) {
            return "";
        }
        return new Locale("", cc).getDisplayCountry(Locale.ENGLISH);
    }
}
