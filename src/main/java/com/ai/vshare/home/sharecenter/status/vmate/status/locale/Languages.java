/*
 * Two-constant enum whose code field holds a lowercase language name per constant.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.locale;

public final class Languages {

    public enum Language {
        in("indonesian"), en("english");

        public final String code;

        Language(String code) {
            this.code = code;
        }
    }

}
