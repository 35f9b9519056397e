/*
 * Pairs a language code with its display label; code is package-visible so LocaleManager can match
 * it.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.locale;

public final class LanguageItem {

    String code;
    private String label;

    public LanguageItem(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
