/*
 * Copies values from a JSON object into a tree of protocol fields. parseJson parses the text and
 * walks the root's children, bindField reads each child by its type code, and objects and groups
 * recurse through bindChildren and bindArrayField. Missing or mistyped values never abort the
 * walk; they leave -1, null or false in the field, or skip it.
 */
package com.dorrorex.json.apply;

import com.dorrorex.protocol.ArrayNode;
import com.dorrorex.protocol.MessageField;
import com.dorrorex.protocol.ObjectNode;
import com.dorrorex.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonBinder {

    /**
     * Null children are skipped, and a null jsonObj makes every bindField call return at once.
     */
    private static void bindChildren(JSONObject jsonObj, ObjectNode parentField) {
        int size = parentField.size();
        for (int i = 0; i < size; i++) {
            MessageField child = parentField.getChild(i);
            if (child != null)
                bindField(jsonObj, child);
        }
    }

    /**
     * The field's value names a JSON array. Each element is bound onto the node that addNewItem()
     * returns, either child by child or as a single field.
     */
    private static void bindArrayField(MessageField field, JSONObject jsonObj) {
        // The array key is the field's value string, even when the field has a name.
        JSONArray jsonArr = getArrayValue(jsonObj, field.getValueAsString());
        if (jsonArr != null) {
            int n = jsonArr.length();
            for (int i = 0; i < n; i++) {
                // A new item is added for each element, even when that element is not an object.
                MessageField groupChild = ((ArrayNode) field).addNewItem();
                // A non-object element yields null here, so the new item keeps its defaults.
                jsonObj = getObjectAt(jsonArr, i);
                if (groupChild instanceof ObjectNode) {
                    bindChildren(jsonObj, (ObjectNode) groupChild);
                } else {
                    bindField(jsonObj, groupChild);
                }
            }
        }
    }

    private static void bindField(JSONObject bean, MessageField field) {
        if (field == null || bean == null)
            return;
        // The key defaults to the field's value string. A blank value skips the field even when a
        // name is set, and a set name replaces the key.
        String key = field.getValueAsString();
        if (StringUtils.isBlank(key))
            return;
        if (field.hasName())
            key = field.name;
        // Exceptions such as a failed cast are swallowed here, so one bad field does not stop its
        // siblings.
        try {
            // Field type codes: 1 int, 6 long, 14 double, 12 string, 11 boolean, 50 object or group
            switch (field.type) {
                case 1:
                    field.value = getIntValue(bean, key);
                    break;
                case 6:
                    field.value = getLongValue(bean, key);
                    break;
                case 14:
                    field.value = getDoubleValue(bean, key);
                    break;
                case 12:
                    field.value = getStringValue(bean, key);
                    break;
                case 11:
                    field.value = getBooleanValue(bean, key);
                    break;
                case 50:
                    // Groups bind a JSON array; other type-50 fields bind a nested object, and a
                    // missing object leaves their children untouched.
                    if (field.isGroup()) {
                        bindArrayField(field, bean);
                    } else {
                        bindChildren(getObjectValue(bean, key), (ObjectNode) field);
                    }
                    break;
            }
        } catch (Exception ignore) {
        }
    }

    private static JSONArray getArrayValue(JSONObject jObj, String key) {
        try {
            return jObj.getJSONArray(key);
        } catch (Exception ignore) {
        }
        return null;
    }

    private static long getLongValue(JSONObject jObj, String key) {
        try {
            return jObj.getLong(key);
        } catch (Exception ignore) {
        }
        // A missing or non-numeric key gives -1, so a -1 in the JSON cannot be told apart from
        // absence.
        return -1;
    }

    private static String getStringValue(JSONObject jObj, String key) {
        try {
            return jObj.getString(key);
        } catch (Exception ex) {
            new StringBuilder("[").append(key).append("] not found");
        }
        return null;
    }

    private static boolean getBooleanValue(JSONObject jObj, String key) {
        try {
            return jObj.getBoolean(key);
        } catch (Exception ignore) {
        }
        // Missing keys read as false.
        return false;
    }

    private static double getDoubleValue(JSONObject jObj, String key) {
        try {
            return jObj.getDouble(key);
        } catch (Exception ignore) {
        }
        return -1;
    }

    private static int getIntValue(JSONObject jObj, String key) {
        try {
            return jObj.getInt(key);
        } catch (Exception ignore) {
        }
        return -1;
    }

    private static JSONObject getObjectValue(JSONObject jObj, String key) {
        try {
            return jObj.getJSONObject(key);
        } catch (Exception ignore) {
        }
        return null;
    }

    private static JSONObject getObjectAt(JSONArray jArr, int index) {
        try {
            return jArr.getJSONObject(index);
        } catch (Exception ignore) {
        }
        return null;
    }

    public static boolean parseJson(String json, ObjectNode rootField) {
        try {
            // false comes from invalid JSON text or from an exception escaping bindField. Errors
            // inside its switch are caught there, so those cases still return true.
            JSONObject root = new JSONObject(json);
            int size = rootField.size();
            for (int i = 0; i < size; i++) {
                MessageField child = rootField.getChild(i);
                bindField(root, child);
            }
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }
}
