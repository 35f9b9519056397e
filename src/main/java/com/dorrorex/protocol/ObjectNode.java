package com.dorrorex.protocol;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class ObjectNode extends MessageField {
    private static int initialCapacity = 16;
    private static ByteString EMPTY_BYTES;
    protected ArrayList<MessageField> children = null;
    private ObjectNode parent = null;
    private boolean frozen = false;

    static {
        try {
            EMPTY_BYTES = ByteString.wrap("".getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    protected Object clone() {
        return copyField();
    }

    private ObjectNode(int tag, Object rawValue, int wireType, char c) {
        super(tag, rawValue, wireType);
        this.children = new ArrayList(10);
    }

    public ObjectNode(int tag, Object rawValue, int wireType) {
        this(tag, rawValue, wireType, (byte) 0);
    }

    public ObjectNode(Object rawValue) {
        this(0, rawValue, 1, (byte) 0);
    }

    private ObjectNode(int tag, Object rawValue, int wireType, byte b) {
        this(tag, rawValue, wireType, '\u0000');
    }

    public final void setString(int field, String val) {
        setValue(field, val);
    }

    public final void setLong(int field, long val) {
        setValue(field, Long.valueOf(val));
    }

    public final void setInt(int field, int val) {
        setValue(field, Integer.valueOf(val));
    }

    public final void encodeWith(String field, MessageCodec msg) {
        if (msg != null) {
            msg.setStringField(this, field);
        }
    }

    public final String getString(int field) {
        String result = null;
        MessageField child = findChild(field);
        if (child != null) {
            try {
                if (child.value != null) {
                    if (child.value instanceof String) {
                        result = (String) child.value;
                    } else if (child.value instanceof ByteString) {
                        result = ((ByteString) child.value).toString();
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }
        return null;
    }

    public final void setValue(int field, Object val) {
        MessageField child = findChild(field);
        if (child != null) {
            child.value = val;
        }
    }

    public final void setChild(int field, MessageCodec msg) {
        ObjectNode childRoot = null;
        if (msg != null) {
            childRoot = msg.newRootNode();
            msg.parseNode(childRoot);
        }
        ArrayNode node = (ArrayNode) findChild(field);
        node.putValue(field, childRoot);
    }

    void addItem(MessageField node) {
        int field = node.tag;
        // Pad with nulls so the child can be stored at the index of its tag
        for (int i = this.children.size(); i < field; i++) {
            this.children.add(null);
        }
        if (field <= 0 || field >= this.children.size()) {
            this.children.add(node);
        } else {
            this.children.set(field, node);
        }
    }

    @Override
    public final boolean hasValue() {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            MessageField child = (MessageField) it.next();
            if (child != null && child.hasValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected MessageField copyField() {
        ObjectNode field = new ObjectNode(this.tag, getValueAsString(), this.wireType);
        ArrayList<MessageField> children = new ArrayList();
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            MessageField child = (MessageField) it.next();
            if (child != null) {
                children.add(child.copyField());
            } else {
                children.add(null);
            }
        }
        field.children = children;
        return field;
    }

    public final MessageField getChild(int nPos) {
        if (nPos < this.children.size()) {
            return (MessageField) this.children.get(nPos);
        }
        return null;
    }

    public final MessageField findChild(int tag) {
        if (tag < this.children.size()) {
            return (MessageField) this.children.get(tag);
        }
        return null;
    }

    public final int size() {
        return this.children.size();
    }

    public final int getChildCount(int field) {
        MessageField n = findChild(field);
        if (n == null || !(n instanceof ObjectNode)) {
            return 0;
        }
        return ((ObjectNode) n).children.size();
    }

    @Override
    public String toString() {
        StringBuffer json = new StringBuffer();
        JsonFormatter.appendNode(this, json, "", "");
        return json.toString();
    }

    public final int getInt(int tag) {
        MessageField f = findChild(tag);
        if (f != null) {
            return f.getInt();
        }
        return 0;
    }

    public final long getLong(int tag) {
        MessageField f = findChild(tag);
        if (f != null) {
            return f.getLong();
        }
        return 0;
    }

    // Boolean value stored at tag 10
    public final boolean getFlag() {
        MessageField f = findChild(10);
        if (f != null) {
            return f.getBoolean();
        }
        return false;
    }

    public final void addField(int nPos, String val, int wireType, MessageCodec msg) {
        if (wireType == 3) {
            ObjectNode newAry = msg.newRootNode();
            if (((ArrayNode) findChild(nPos)) == null) {
                addItem(new ArrayNode(nPos, val, newAry));
                return;
            }
            return;
        }
        MessageField newRootNode = msg.newRootNode();
        newRootNode.tag = nPos;
        newRootNode.rawValue = val;
        newRootNode.name = null;
        addItem(newRootNode);
    }

    public final void putField(int nPos, String val, int type) {
        MessageField tmp = findChild(nPos);
        if (tmp == null) {
            MessageField field = new MessageField(nPos, val, null, 1, type, null);
            addItem(field);
            return;
        }
        tmp.type = type;
        tmp.wireType = 1;
        tmp.tag = nPos;
        tmp.rawValue = val;
        tmp.name = null;
        tmp.value = null;
    }
}
