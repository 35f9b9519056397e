/*
 * Turns a set of named log fields into a flat string map under short keys and queues it for the
 * stat receiver. Callers set Builder fields directly or through its setters, then call send. send
 * builds a WaLog that copies every field, writes each non-empty one into params under its short
 * key, merges any addParam pairs and passes the map to the receiver. The WaLog object is not kept
 * after send; only its map is queued.
 */
package com.dorrorex.stat;

import java.util.HashMap;

/**
 * WaLog use for statistic
 */

public final class WaLog {
    /**
     * Builder.build fills this map; the constructor leaves it empty.
     */
    public HashMap<String, String> params = new HashMap<>();
    String logType = "";
    String module = "";
    String page = "";
    String action = "";
    String ckUrl = "";
    String position = "";
    String resType = "";
    String size = "";
    String time = "";
    String count = "";
    String error = "";
    String errorMsg = "";
    String meanRate = "";
    String serverRate = "";
    String fileType = "";
    String speed = "";
    String lid = "";
    String channel = "";
    String fileName = "";
    String originChannel = "";
    String folderType = "";
    String fileCount = "";
    String status = "";
    String errorName = "";
    String stackInfo = "";

    /**
     * Copies every named field from the builder but not its extra params, which build merges
     * afterwards.
     */
    public WaLog(Builder builder) {
        logType = builder.logType;
        module = builder.module;
        page = builder.page;
        action = builder.action;
        ckUrl = builder.ckUrl;
        position = builder.position;
        resType = builder.resType;
        size = builder.size;
        time = builder.time;
        count = builder.count;
        error = builder.error;
        errorMsg = builder.errorMsg;
        meanRate = builder.meanRate;
        serverRate = builder.serverRate;
        fileType = builder.fileType;
        speed = builder.speed;
        lid = builder.lid;
        channel = builder.channel;
        fileName = builder.fileName;
        originChannel = builder.originChannel;
        folderType = builder.folderType;
        fileCount = builder.fileCount;
        status = builder.status;
        errorName = builder.errorName;
        stackInfo = builder.stackInfo;
    }

    /**
     * Shows only some fields: meanRate, serverRate, speed, lid, channel, fileName, originChannel,
     * status, errorName, stackInfo and params do not appear.
     */
    @Override
    public final String toString() {
        return "WaLog{" +
                ", logType='" + logType + '\'' +
                ", module='" + module + '\'' +
                ", page='" + page + '\'' +
                ", action='" + action + '\'' +
                ", ckUrl='" + ckUrl + '\'' +
                ", position='" + position + '\'' +
                ", resType='" + resType + '\'' +
                ", size='" + size + '\'' +
                ", time='" + time + '\'' +
                ", count='" + count + '\'' +
                ", error='" + error + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", fileType='" + fileType + '\'' +
                ", folderType='" + folderType + '\'' +
                ", fileCount='" + fileCount + '\'' +
                '}';
    }

    /**
     * Fields without public (resType, meanRate, serverRate, fileName, channel, originChannel,
     * errorName) can be set from outside the package only through setters. fileName, channel and
     * originChannel have no setter at all.
     */
    public final static class Builder {
        public String logType = "";
        public String module = "";
        public String page = "";
        public String action = "";
        public String ckUrl = "";
        public String position = "";
        String resType = "";
        public String size = "";
        public String time = "";
        String meanRate = "";
        String serverRate = "";
        public String count = "";
        public String error = "";
        public String errorMsg = "";
        public String fileType = "";
        public String speed = "";
        public String lid = "";
        String fileName = "";
        String channel = "";
        String originChannel = "";
        public String folderType = "";
        public String fileCount = "";
        /** Outcome flag of a retried operation, e.g. "0" once retries are used up. */
        public String status = "";
        String errorName = "";
        /** Innermost and outermost stack frames of the error. */
        public String stackInfo = "";

        private HashMap<String, String> params = new HashMap<>();

        /**
         * An empty string becomes the literal "null", so build still emits suf. A null is kept as
         * null, and build also puts it into the map, because build skips only the empty string.
         */
        public final Builder setResourceType(String resourceType) {
            this.resType = resourceType;
            if ("".equals(resourceType)) {
                this.resType = "null";
            }
            return this;
        }

        /**
         * Stores the decimal text of the number: 2048 becomes "2048", and 0 gives "0", which is
         * non-empty and so is always emitted as m_rate.
         */
        public final Builder setMeanRate(long meanRate) {
            this.meanRate = String.valueOf(meanRate);
            return this;
        }

        public final Builder setServerRate(long serverRate) {
            this.serverRate = String.valueOf(serverRate);
            return this;
        }

        /**
         * Any int, including 0 or a negative, gives a non-empty string, so num is always emitted
         * once this is called.
         */
        public final Builder setCount(int count) {
            this.count = String.valueOf(count);
            return this;
        }

        /**
         * Simple class name of the exception behind the error.
         */
        public final Builder setErrorName(String errorName) {
            this.errorName = errorName;
            return this;
        }

        /**
         * Only the empty string is rejected for key or value. Null passes this check, unlike
         * StatEvent.Builder.addParam, which drops null values. A repeated key keeps the last
         * value.
         */
        public final Builder addParam(String key, String value) {
            if (!"".equals(key) && !"".equals(value)) {
                params.put(key, value);
            }
            return this;
        }

        /**
         * Builds the log and hands its params to the stat receiver.
         */
        @Deprecated
        public final void send() {
            // Each call builds a new WaLog and queues its map, so calling send twice queues two
            // events.
            StatReceiver.getInstance().receive(build().params);
        }

        /**
         * The order of writes decides which value wins. Named fields go in first, then the extra
         * params, which replace any field with the same key, then foldert and filec, which replace
         * any param with the same key. For example, page "a" with addParam("page", "b") gives
         * page=b, but folderType "x" with addParam("foldert", "y") gives foldert=x.
         */
        private WaLog build() {
            WaLog log = new WaLog(this);
            if (!"".equals(log.logType)) {
                log.params.put("ltype", log.logType);
            }
            if (!"".equals(log.module)) {
                log.params.put("mod", log.module);
            }
            if (!"".equals(log.page)) {
                log.params.put("page", log.page);
            }
            if (!"".equals(log.action)) {
                log.params.put("action", log.action);
            }
            if (!"".equals(log.ckUrl)) {
                log.params.put("ck_url", log.ckUrl);
            }
            if (!"".equals(log.position)) {
                log.params.put("pos", log.position);
            }
            // Several keys differ from the field names: resType goes under suf, time under dtime,
            // count under num, channel under chco and lid under l_id.
            if (!"".equals(log.resType)) {
                log.params.put("suf", log.resType);
            }
            if (!"".equals(log.size)) {
                log.params.put("size", log.size);
            }
            if (!"".equals(log.time)) {
                log.params.put("dtime", log.time);
            }
            if (!"".equals(log.count)) {
                log.params.put("num", log.count);
            }
            if (!"".equals(log.error)) {
                log.params.put("error", log.error);
            }
            if (!"".equals(log.errorMsg)) {
                log.params.put("err_m", log.errorMsg);
            }
            if (!"".equals(log.meanRate)) {
                log.params.put("m_rate", log.meanRate);
            }
            if (!"".equals(log.serverRate)) {
                log.params.put("s_rate", log.serverRate);
            }
            if (!"".equals(log.fileType)) {
                log.params.put("filet", log.fileType);
            }
            if (!"".equals(log.speed)) {
                log.params.put("speed", log.speed);
            }
            if (!"".equals(log.channel)) {
                log.params.put("chco", log.channel);
            }
            if (!"".equals(log.lid)) {
                log.params.put("l_id", log.lid);
            }
            if (!"".equals(log.fileName)) {
                log.params.put("fName", log.fileName);
            }
            if (!"".equals(log.originChannel)) {
                log.params.put("o_chco", log.originChannel);
            }
            if (!"".equals(log.status)) {
                log.params.put("status", log.status);
            }
            if (!"".equals(log.errorName)) {
                log.params.put("error_name", log.errorName);
            }
            if (!"".equals(log.stackInfo)) {
                log.params.put("stack_info", log.stackInfo);
            }
            if (!params.isEmpty()) {
                log.params.putAll(params);
            }
            if (!"".equals(log.folderType)) {
                log.params.put("foldert", log.folderType);
            }
            if (!"".equals(log.fileCount)) {
                log.params.put("filec", log.fileCount);
            }

            return log;
        }
    }
}
