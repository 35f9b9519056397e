/*
 * Holds statistics settings as public mutable fields with defaults and no behavior. The nested
 * Builder keeps its own separate set of the same fields.
 */
package com.dorrorex.stat;

import com.dorrorex.image.ImageMarker;

/**
 * Fields start with the same defaults as the Builder's, except subChannel, which is null here
 * and "" in the Builder.
 */
public final class StatConfig {
    public String source = "";
    public String tag = "";
    public ImageMarker info = null;
    public String page = "";
    /**
     * event and result start as "invalid" rather than empty, so an unset value is still a
     * non-empty string.
     */
    public String event = "invalid";
    public String result = "invalid";
    public String language = "";
    public String country = "";

    public String userId = "";

    public String deviceId = "";
    public String buildSeq = "";

    /**
     * Call category
     */
    public String category = "em";

    public String subChannel;
    public String sessionId = "";

    public boolean enabled = false;

    /**
     * Has no methods, and its fields are separate from any StatConfig's, so setting one changes
     * nothing in the other.
     */
    public static final class Builder {
        public String source = "";
        public String tag = "";
        public ImageMarker info = null;
        public String page = "";
        public String event = "invalid";
        public String result = "invalid";
        public String language = "";
        public String country = "";

        public String userId = "";

        public String deviceId = "";
        public String buildSeq = "";

        /**
         * Call category
         */
        public String category = "em";

        public String subChannel = "";
        public String sessionId = "";

        public boolean enabled = false;
    }
}
