package com.dorrorex.stat;

import com.dorrorex.image.ImageMarker;

/**
 * Fields start with the same defaults as the Builder's, except extra, which is null here and "" in
 * the Builder.
 */
public final class StatConfig {
    public String source = "";
    public String tag = "";
    public ImageMarker info = null;
    public String page = "";
    /**
     * event and result default to "invalid", not to an empty string.
     */
    public String event = "invalid";
    public String result = "invalid";
    public String data = "";
    public String detail = "";

    public String extraInfo = "";

    public String target = "";
    public String name = "";

    /**
     * Call category
     */
    public String category = "em";

    public String extra;
    public String message = "";

    public boolean enabled = false;

    public static final class Builder {
        public String source = "";
        public String tag = "";
        public ImageMarker info = null;
        public String page = "";
        public String event = "invalid";
        public String result = "invalid";
        public String data = "";
        public String detail = "";

        public String extraInfo = "";

        public String target = "";
        public String name = "";

        /**
         * Call category
         */
        public String category = "em";

        public String extra = "";
        public String message = "";

        public boolean enabled = false;
    }
}
