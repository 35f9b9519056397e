/*
 * Singleton that picks the app language once from a fixed list of four entries: init reads the
 * saved "language" common parameter, falls back to the device locale, selects the matching entry,
 * and writes its code back so later request building sees a listed value.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.locale;

import android.text.TextUtils;

import com.ai.vshare.home.sharecenter.status.vmate.status.util.CommonParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语言管理
 */
public final class LocaleManager {

    /**
     * The instance is created when Holder is first used, giving one shared object without locking.
     */
    public static final class Holder {
        private static LocaleManager INSTANCE = new LocaleManager();

        public static LocaleManager get() {
            return INSTANCE;
        }
    }

    private List<WeakReference<Object>> listeners;
    private List<LanguageItem>          languages = new ArrayList<LanguageItem>();

    /**
     * Stays 0 when no entry matches, so an unknown code selects the first entry.
     */
    private int                         selectedIndex;
    private boolean                     initialized;

    private LocaleManager() {
        languages.add(new LanguageItem("en", "English(IN)"));
        languages.add(new LanguageItem("in", "English(ID)"));
        languages.add(new LanguageItem("hi", "हिन्दी"));
        languages.add(new LanguageItem("pa", "ਪੰਜਾਬੀ"));
        listeners = new ArrayList<>();
    }

    public void init() {
        if (initialized) {
            return;
        }
        String code = CommonParams.getParam("language");
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getLanguage();//default
        }
        int size = languages.size();
        for (int i = 0; i < size; i++) {
            LanguageItem lang = languages.get(i);
            if (lang.code.equals(code)) {
                selectedIndex = i;
                break;
            }
        }
        // Example: a device language of "fr" matches nothing, the index stays 0, and "en" is
        // stored.
        CommonParams.putParam("language", languages.get(selectedIndex).code);
        initialized = true;
    }
}
