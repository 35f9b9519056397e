package com.dorrorex.stat;

/**
 * Helpers for event and click logs.
 */

public final class StatEvents {

    /**
     * Event Log
     *
     * @param module   Module name
     * @param page     Page name
     * @param action   Behavior name
     * @param statInfo Extra key-value pairs: keys at even indexes, values after them.
     */
    public static void logEvent(String module, String page, String action, String... statInfo) {
        // statInfo holds pairs, e.g. ("k1","v1","k2","v2") adds k1=v1 and k2=v2.
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = module;
        builder.action = action;
        builder.page = page;
        fillParams(builder, statInfo);
        builder.send();

    }

    /**
     * CK Log
     *
     * @param module   Module name
     * @param ckUrl    Click url
     * @param page     Page name
     * @param statInfo Extra key-value pairs: keys at even indexes, values after them.
     */
    public static void logCk(String module, String page, String ckUrl, String... statInfo) {
        // A click log uses ltype=ck and sends ck_url in place of an action.
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "ck";
        builder.module = module;
        builder.ckUrl = ckUrl;
        builder.page = page;
        fillParams(builder, statInfo);
        builder.send();
    }

    /**
     * With an odd count, reading the last value throws and the loop stops. Pairs before it are
     * kept and nothing propagates.
     */
    private static void fillParams(WaLog.Builder builder, String... statInfo) {
        try {
            for (int i = 0; i < statInfo.length; i += 2) {
                builder.addParam(statInfo[i], statInfo[i + 1]);
            }
        } catch (Exception e) {
            try {
                throw new RuntimeException("wrong statInfo number");
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    /**
     * Logs an error event.
     *
     * @param event  action name
     * @param result error value
     */
    public static void logError(String event, String result) {
        // logError("x","y") gives ltype=event, mod=error, action=x, error=y. The empty page adds
        // no key.
        logEvent("error", "", event, "error", result);
    }
}
