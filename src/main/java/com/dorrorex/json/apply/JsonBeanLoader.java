/*
 * Loads a message from JSON text or bytes. A fresh root node from newRootNode is filled by
 * JsonBinder, and mergeNode receives it only when parsing succeeded, so a failed parse returns
 * false without merging.
 */
package com.dorrorex.json.apply;

import com.dorrorex.protocol.MessageCodec;
import com.dorrorex.protocol.ObjectNode;
import com.dorrorex.util.StringUtils;

public abstract class JsonBeanLoader extends MessageCodec {

    @Override
    public final boolean parseFromString(String str) {
        ObjectNode root = newRootNode();
        if (!JsonBinder.parseJson(str, root))
            return false;
        mergeNode(root);
        return true;
    }

    @Override
    public final boolean parseFrom(byte[] bytes) {
        if (bytes == null)
            return false;
        ObjectNode root = newRootNode();
        if (!JsonBinder.parseJson(StringUtils.bytesToString(bytes), root))
            return false;
        mergeNode(root);
        return true;
    }
}
