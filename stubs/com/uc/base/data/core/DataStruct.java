// Stand-in for UC's data-framework struct (not available): the fields of one object keyed by id,
// with its type id, and a binary form that BaseDataObject.serialize writes and the persist store
// reads back.
package com.uc.base.data.core;

import com.dorrorex.protocol.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class DataStruct extends DataElement {
    private static final int INT = 1, BOOLEAN = 2, BYTES = 3, STRUCT = 4;

    public final int typeId;
    /** A further struct chained after this one; parseFrom walks the chain for its type id. */
    public DataStruct next;
    private final TreeMap<Integer, DataElement> elements = new TreeMap<>();

    public DataStruct(String name, int typeId) {
        super(name, null);
        this.typeId = typeId;
    }

    public void setInt(int id, String name, int value) {
        elements.put(id, new DataElement(name, value));
    }

    public void setBoolean(int id, String name, boolean value) {
        elements.put(id, new DataElement(name, value));
    }

    public void setByteString(int id, String name, ByteString value) {
        elements.put(id, new DataElement(name, value));
    }

    /** 0 when the id holds no int. */
    public int getInt(int id) {
        Object value = valueOf(id);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public boolean getBoolean(int id) {
        return Boolean.TRUE.equals(valueOf(id));
    }

    /** Null when the id holds no string. */
    public ByteString getByteString(int id) {
        Object value = valueOf(id);
        return value instanceof ByteString ? (ByteString) value : null;
    }

    public DataElement getElement(int id) {
        return elements.get(id);
    }

    public int size() {
        return elements.size();
    }

    /** Appends child to this struct's list, which is kept as element 1 (entries keyed 0, 1, ...). */
    public void add(String name, DataStruct child) {
        DataElement list = elements.get(1);
        if (!(list instanceof DataStruct)) {
            list = new DataStruct(name, 0);
            elements.put(1, list);
        }
        DataStruct entries = (DataStruct) list;
        entries.elements.put(entries.elements.size(), child);
    }

    private Object valueOf(int id) {
        DataElement element = elements.get(id);
        return element == null ? null : element.value;
    }

    final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    /** Null when data is not a whole struct. */
    static DataStruct fromBytes(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            DataStruct struct = read(in);
            return in.available() == 0 ? struct : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeInt(typeId);
        out.writeInt(elements.size());
        for (Map.Entry<Integer, DataElement> entry : elements.entrySet()) {
            DataElement element = entry.getValue();
            out.writeInt(entry.getKey());
            if (element instanceof DataStruct) {
                out.writeByte(STRUCT);
                ((DataStruct) element).write(out);
                continue;
            }
            Object value = element.value;
            out.writeByte(value instanceof Integer ? INT : value instanceof Boolean ? BOOLEAN : BYTES);
            out.writeUTF(element.name);
            if (value instanceof Integer) {
                out.writeInt((Integer) value);
            } else if (value instanceof Boolean) {
                out.writeBoolean((Boolean) value);
            } else {
                byte[] text = String.valueOf(value).getBytes(StandardCharsets.UTF_8);
                out.writeInt(text.length);
                out.write(text);
            }
        }
    }

    private static DataStruct read(DataInputStream in) throws IOException {
        DataStruct struct = new DataStruct(in.readUTF(), in.readInt());
        for (int count = in.readInt(); count > 0; count--) {
            int id = in.readInt();
            byte kind = in.readByte();
            if (kind == STRUCT) {
                struct.elements.put(id, read(in));
                continue;
            }
            String name = in.readUTF();
            if (kind == INT) {
                struct.setInt(id, name, in.readInt());
            } else if (kind == BOOLEAN) {
                struct.setBoolean(id, name, in.readBoolean());
            } else if (kind == BYTES) {
                byte[] text = new byte[in.readInt()];
                in.readFully(text);
                struct.setByteString(id, name, new ByteString(new String(text, StandardCharsets.UTF_8)));
            } else {
                throw new IOException("unknown element kind " + kind);
            }
        }
        return struct;
    }
}
