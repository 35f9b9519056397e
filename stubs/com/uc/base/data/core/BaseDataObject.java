// Stand-in for UC's data-framework base object (not available): a subclass lays its fields into a
// DataStruct (serializeTo) and reads them back (parseFrom); this class turns that into bytes for
// the persist store, and reads and writes list entries of a parent struct.
package com.uc.base.data.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseDataObject implements DataObject {
    /** Kind of a registered struct type id. */
    private static final int KIND_STRUCT = 1;
    private static final Set<Integer> STRUCT_TYPES = Collections.synchronizedSet(new HashSet<Integer>());

    public abstract DataStruct createStruct();

    public abstract boolean serializeTo(DataStruct struct);

    public abstract boolean parseFrom(DataStruct struct);

    public abstract DataObject createInstance(int type);

    protected static int registerTypeId(int typeId) {
        STRUCT_TYPES.add(typeId);
        return typeId;
    }

    /** 1 for a registered struct type, 0 otherwise. */
    protected static int getTypeKind(int typeId) {
        return STRUCT_TYPES.contains(typeId) ? KIND_STRUCT : 0;
    }

    /** Null when serializeTo fails. */
    @Override
    public final byte[] serialize() {
        DataStruct struct = createStruct();
        return serializeTo(struct) ? struct.toBytes() : null;
    }

    @Override
    public final boolean deserialize(byte[] data) {
        DataStruct struct = data == null ? null : DataStruct.fromBytes(data);
        return struct != null && parseFrom(struct);
    }

    /** Adds this object to parent's list. */
    public final void writeTo(DataStruct parent, String name) {
        DataStruct struct = createStruct();
        if (serializeTo(struct)) {
            parent.add(name, struct);
        }
    }

    /** Fills this object from entry index of parent's list; null when that entry is not of its type. */
    public final BaseDataObject readFrom(DataStruct parent, int index) {
        DataElement list = parent.getElement(1);
        DataElement entry = list instanceof DataStruct ? ((DataStruct) list).getElement(index) : null;
        return entry instanceof DataStruct && parseFrom((DataStruct) entry) ? this : null;
    }
}
