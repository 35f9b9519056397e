/*
 * Writes an ObjectNode tree as indented, JSON-like text into a StringBuffer. It recurses into
 * child nodes and adds four spaces of indent per level. Arrays and objects differ only in their
 * bracket characters. Scalar children are written as a quoted key followed by the field's own
 * toString, and every line ends with CRLF.
 */
package com.dorrorex.protocol;

import com.dorrorex.util.StringUtils;

import org.json.JSONObject;

final class JsonFormatter {
    static void appendNode(ObjectNode node, StringBuffer appendTo, String prefix, String tail) {
        if (node != null) {
            boolean isArray;
            if (node instanceof ArrayNode) {
                isArray = true;
            } else {
                isArray = false;
            }
            appendTo.append(prefix);
            // The key is the node's raw value as text, and a blank key is left out.
            if (StringUtils.isNotBlank(node.getValueAsString())) {
                appendTo.append(JSONObject.quote(node.getValueAsString())).append(": ");
            }
            if (isArray) {
                appendTo.append("[ \r\n");
            } else {
                appendTo.append("{ \r\n");
            }
            int count = node.size();
            String separator = ",";
            for (int i = 0; i < count; i++) {
                MessageField child = node.getChild(i);
                // Null slots, such as those left by tag-index padding, are skipped and write
                // nothing.
                if (child != null) {
                    if (i == count - 1) {
                        separator = "";
                    }
                    if (child instanceof ObjectNode) {
                        appendNode((ObjectNode) child, appendTo, prefix + "    ", separator);
                    } else {
                        MessageField f = node.getChild(i);
                        String s = prefix + "    ";
                        if (f != null) {
                            // The key is the child's quoted raw value. The value text comes from
                            // MessageField.toString, which already quotes type 12 strings.
                            appendTo.append(s).append(JSONObject.quote(f.getValueAsString())).append(": ").append(f.toString()).append(separator).append("\r\n");
                        }
                    }
                }
            }
            if (isArray) {
                // tail carries the separator chosen by the parent, so a nested block ends with the
                // comma its parent needs.
                appendTo.append(prefix).append("]").append(tail).append("\r\n");
            } else {
                appendTo.append(prefix).append("}").append(tail).append("\r\n");
            }
        }
    }
}
