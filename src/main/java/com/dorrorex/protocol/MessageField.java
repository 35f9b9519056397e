/*
 * A single tagged field of a message tree. It holds a tag, a wire type, a raw value used as its
 * key text, and a typed value whose type code drives unboxing and display. ObjectNode and
 * ArrayNode extend it with children and override copyField, the copy hook that clone also calls.
 * The typed getters return -1 or false when no value is set. toString formats the value by type
 * code for JsonFormatter.
 */
package com.dorrorex.protocol;

import android.text.TextUtils;

import org.json.JSONObject;

import com.dorrorex.util.StringUtils;

public class MessageField {

    /**
     * Type code that picks how toString unboxes and formats value: 1 to 5 int, 6, 9 and 10 long,
     * 11 boolean, 12 string, 13 bytes, 14 double, 15 float, 16 short, 17 byte.
     */
    public int type;
    public String name;
    /**
     * Null means unset, and hasValue and every getter here rely on that.
     */
    public Object value;
    int tag;
    int wireType;
    /**
     * May start as a byte array, which the first getValueAsString call replaces with its string
     * form.
     */
    Object rawValue;

    @Override
    protected Object clone() {
        return copyField();
    }

    public MessageField() {
    }

    public MessageField(int tag, Object rawValue, int wireType) {
        // Uses no name, type code 50 and no value. Code 50 falls to the default branches of
        // toString, which give an empty string.
        this(tag, rawValue, null, wireType, 50, null);
    }

    public MessageField(int tag, Object rawValue, String name, int wireType, int type, Object value) {
        this.tag = tag;
        this.rawValue = rawValue;
        this.name = name;
        this.type = type;
        this.value = value;
        this.wireType = wireType;
    }

    public final boolean hasName() {
        return !TextUtils.isEmpty(this.name);
    }

    public final String getValueAsString() {
        if (this.rawValue == null) {
            return "null";
        }
        if (this.rawValue instanceof byte[]) {
            // The byte array is converted once and stored back into rawValue, so this getter
            // changes the field. Its string form is then returned. A null raw value returns the
            // text null.
            this.rawValue = StringUtils.bytesToString((byte[]) this.rawValue);
        } else if (this.rawValue instanceof String) {
            return (String) this.rawValue;
        }
        return this.rawValue.toString();
    }

    public boolean hasValue() {
        return this.value != null;
    }

    public final boolean isGroup() {
        return this.wireType == 3;
    }

    public final int getInt() {
        if (hasValue()) {
            // Throws ClassCastException when value is not an Integer. A stored -1 looks the same
            // as an unset field.
            return ((Integer) this.value).intValue();
        }
        return -1;
    }

    public final long getLong() {
        if (hasValue()) {
            return ((Long) this.value).longValue();
        }
        return -1;
    }

    public final boolean getBoolean() {
        if (hasValue()) {
            return ((Boolean) this.value).booleanValue();
        }
        return false;
    }

    /**
     * Returns value only when it is a ByteString or a String, otherwise null.
     */
    private Object getObject() {
        if (this.value == null) {
            return null;
        }
        if (this.value instanceof ByteString) {
            return this.value;
        }
        if (this.value instanceof String) {
            return this.value;
        }
        try {
            throw new RuntimeException();
        } catch (Exception ex) {
        }
        return null;
    }

    private byte[] getBytesValue() {
        if (this.value == null) {
            return null;
        }
        // A failed cast yields null, so a value that is not a ByteString reads as having no bytes.
        try {
            return ((ByteString) this.value).data;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public String toString() {
        String stringValue = "";
        Object objValue = this.value;
        // The first switch normalizes value into a boxed object for its type code, and the second
        // formats that object. When value is null, objValue stays null.
        if (this.value != null) {
            // Unbox the value according to its type code
            switch (this.type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    objValue = Integer.valueOf(getInt());
                    break;
                case 6:
                case 9:
                case 10:
                    objValue = Long.valueOf(getLong());
                    break;
                case 11:
                    objValue = Boolean.valueOf(getBoolean());
                    break;
                case 12:
                    objValue = getObject();
                    break;
                case 13:
                    objValue = getBytesValue();
                    break;
                case 14:
                    objValue = Double.valueOf(hasValue() ? ((Double) this.value).doubleValue() : -1.0d);
                    break;
                case 15:
                    objValue = Float.valueOf(hasValue() ? ((Float) this.value).floatValue() : -1.0f);
                    break;
                case 16:
                    objValue = Short.valueOf(hasValue() ? ((Short) this.value).shortValue() : (short) -1);
                    break;
                case 17:
                    objValue = Byte.valueOf((byte) (hasValue() ? ((Byte) this.value).intValue() : -1));
                    break;
                default:
                    objValue = this.value;
                    break;
            }
        }
        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
                // An unset numeric or boolean field prints 0, not the -1 its getter would return.
                if (objValue == null) {
                    return "0";
                }
                return objValue.toString();
            case 12:
                if (objValue != null) {
                    stringValue = objValue.toString();
                }
                // Type 12 is always quoted and escaped; no value gives a pair of empty quotes.
                return JSONObject.quote(stringValue);
            case 13:
                byte[] bytes = getBytesValue();
                if (bytes != null) {
                    stringValue = "bytes length= " + bytes.length + " content=";
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < bytes.length; i++) {
                        buffer.append(bytes[i]);
                        // Bytes are written as signed decimals with no separators, and the loop
                        // stops after index 32, so at most 33 are shown. For example, {1,-2}
                        // prints 1-2.
                        if (i == 32) {
                            break;
                        }
                    }
                    return stringValue + buffer.toString();
                }
                // A type 13 field with no bytes, and any unknown type code, returns the empty
                // string.
                break;
            default:
                break;
        }
        return stringValue;
    }

    protected MessageField copyField() {
        // The copy gets the string form of rawValue and shares the same value object.
        return new MessageField(this.tag, getValueAsString(), this.name, this.wireType, this.type, this.value);
    }
}
