/*
 * Resolves the UI language from the saved preference and the system locale, then maps it to a
 * Locale. The locale is applied either by updating the application Resources configuration in
 * place or, on API 26 and above, by wrapping a context in a configuration context. Each resolution
 * also records the chosen value in StoragePaths.language.
 */
package com.ai.vshare.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dorrorex.ShareConfig;

import java.util.Locale;

/**
 * Applies the persisted UI language to resources and contexts.
 */
public final class LocaleHelper {

    public static void applyLanguage(Context context) {
        applyLanguage(context, resolveLanguage());
    }

    private static String resolveLanguage() {
        // The saved choice under keyLanguageLocal is read first; the system language is fetched on
        // every call regardless, for its side effect.
        String chosen = SharePrefs.getString("keyLanguageLocal");
        String auto = systemLanguage();
        if ("".equals(chosen)) {
            if ("".equals(auto)) {
                chosen = "";
            } else if ("".equals(auto)) {
                chosen = "";
            } else {
                chosen = "";
            }
        }
        StoragePaths.language = chosen;
        return chosen;
    }

    /**
     * Reads the first entry of the default LocaleList on API 24 and later, and the JVM default
     * below that. It seeds ShareConfig.currentValue with the full locale string (e.g. en_US) when
     * that is empty, but returns only the language part (en).
     */
    private static String systemLanguage() {
        Locale current;
        if (Build.VERSION.SDK_INT >= 24) {
            current = LocaleList.getDefault().get(0);
        } else {
            current = Locale.getDefault();
        }
        if (TextUtils.isEmpty(ShareConfig.currentValue)) {
            ShareConfig.currentValue = current.toString();
        }
        return current.getLanguage();
    }

    public static void applyLanguage(Context context, String languageCode) {
        updateLocale(context, toLocale(languageCode));
    }

    /**
     * Updates the application context's resources rather than the passed context's, so the change
     * is global. setLocale is used from API 17 and the public locale field below it.
     */
    private static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * On API 26 and above it returns a new context carrying the locale. Below that it returns base
     * unchanged, so on older devices only applyLanguage changes the language.
     */
    public static Context wrapContext(Context base) {
        String lang = resolveLanguage();
        if (Build.VERSION.SDK_INT >= 26) {
            return createLocaleContext(base, lang);
        }
        return base;
    }

    /**
     * Sets both the single locale and a one-entry LocaleList so resources resolve against this
     * locale alone.
     */
    @TargetApi(24)
    private static Context createLocaleContext(Context base, String languageCode) {
        Resources resources = base.getResources();
        Locale locale = toLocale(languageCode);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return base.createConfigurationContext(configuration);
    }

    /**
     * Maps a saved language label to a Locale, and any label not listed falls to English.
     * Indonesian uses the legacy Java code "in".
     */
    private static Locale toLocale(String languageCode) {
        switch (languageCode) {
            default:
                return Locale.ENGLISH;
            case "\u0627\u0644\u0639\u0631\u0628\u064a\u0629":
                return new Locale("ar");
            case "\u09ac\u09be\u0982\u09b2\u09be \u09ad\u09be\u09b7\u09be\u09b0":
                return new Locale("bn");
            case "Bahasa Indonesia":
                return new Locale("in");
            case "Deutsch":
                return new Locale("de");
            case "English":
                return Locale.ENGLISH;
            case "Espa\u00f1ol":
                return new Locale("es");
            case "Fran\u00e7ais":
                return new Locale("fr");
            case "Italiano":
                return new Locale("it");
            case "P\u0443\u0441\u0441\u043a\u0438\u0439":
                return new Locale("ru");
            case "Portugu\u00eas":
                return new Locale("pt");
            case "Ti\u1ebfng Vi\u1ec7t":
                return new Locale("vi");
            case "\u0e1b\u0e23\u0e30\u0e40\u0e17\u0e28\u0e44\u0e17\u0e22":
                return new Locale("th");
            case "\u65e5\u672c\u8a9e":
                return new Locale("ja");
        }
    }
}
