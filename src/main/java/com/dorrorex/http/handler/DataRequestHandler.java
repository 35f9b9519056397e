/*
 * Takes a JSON message from a GET query string or a POST field named postData and turns each
 * object in its data array into one log event, using the object's keys and string values as
 * parameters. It always answers with the shared ok status.
 */
package com.dorrorex.http.handler;

import com.dorrorex.protocol.bean.DataMessage;
import fi.iki.elonen.NanoHTTPD.Method;
import com.dorrorex.server.http.HttpServer.Response;
import com.dorrorex.server.http.HttpServer.Session;
import com.dorrorex.stat.WaLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataRequestHandler {

    public static Response handleRequest(Session session) {
        Method method = session.getMethod();
        // Stays empty for methods other than GET and POST, or when body parsing throws.
        String jsonStr = "";
        if (Method.GET.equals(method)) {
            jsonStr = session.getQueryString();
        } else if (Method.POST.equals(method)) {
            try {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                jsonStr = files.get("postData");
            } catch (Exception e) {
                // do nothing
            }
        }

        DataMessage rootJson = new DataMessage();
        rootJson.parseFromString(jsonStr);
        saveRecords(rootJson);
        // The reply does not depend on what saveRecords did, so malformed input still gets
        // okResult.
        DataMessage resultJson = new DataMessage();
        resultJson.state = Responses.okResult;

        return Responses.jsonResponse(resultJson.toString());
    }

    private static void saveRecords(DataMessage rootJson) {
        String dataString = null;
        if (rootJson.data != null) {
            dataString = rootJson.data.toString();
        }
        // A missing data field, a non-array value or a failing entry ends the loop silently, and
        // records already sent stay sent; for example, a failure at index 2 leaves entries 0 and 1
        // logged.
        try {
            JSONArray jsonArray = new JSONArray(dataString);
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Iterator<String> iter = json.keys();
                WaLog.Builder builder = new WaLog.Builder();
                while (iter.hasNext()) {
                    String key = iter.next();
                    builder.addParam(key, json.getString(key));
                }
                builder.send();
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
