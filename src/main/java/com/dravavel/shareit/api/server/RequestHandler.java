/*
 * Base for request handlers: it keeps the app Context and a RecordLookup set through setRequest,
 * and findRecord resolves share records through that lookup, returning null until one is set.
 * handle does nothing unless a subclass overrides it.
 */
package com.dravavel.shareit.api.server;

import android.content.Context;

import com.dravavel.shareit.api.entity.ShareRecord.ItemShareRecord;

import java.io.IOException;

public abstract class RequestHandler {

    public final Context context;

    protected RecordLookup request;

    public RequestHandler(Context context) {
        this.context = context;
    }

    public void handle(HttpRequest request, ResponseWriter response) {

    }

    /**
     * Writes an "unknown request" message through the response and sends it.
     */
    static void sendUnknown(ResponseWriter response) throws IOException {
        response.setMessage("unknown request");
        response.send();
    }

    public final void setRequest(RecordLookup request) {
        this.request = request;
    }

    protected final ItemShareRecord findRecord(String id) {
        final RecordLookup lookup = this.request;
        return lookup != null ? lookup.getRecord(id) : null;
    }


    public interface RecordLookup {
        ItemShareRecord getRecord(String id);
    }
}
