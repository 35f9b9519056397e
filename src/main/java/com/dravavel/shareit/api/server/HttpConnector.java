/*
 * Declares a client-side contract: resolve turns a URI into a RangeRequest with byte bounds
 * starting at -1 and extra header pairs, and request executes it, returning a ResponseBody with
 * stream, status code and length.
 */
package com.dravavel.shareit.api.server;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface HttpConnector {

    RangeRequest resolve(String uri);

    abstract class RangeRequest {

        long rangeStart = -1;
        long rangeEnd   = -1;

        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();

        public abstract void send();
    }

    ResponseBody request(RangeRequest request) throws IOException;

    abstract class ResponseBody {

        protected Map<String, String> headers;

        public abstract InputStream getStream();

        public abstract int getStatusCode();

        public abstract long getLength();
    }
}
