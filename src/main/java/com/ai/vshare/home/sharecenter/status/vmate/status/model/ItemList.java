/*
 * Converts a list of StatusItem records to and from the BaseDataObject struct format. serializeTo
 * writes each item into the given struct and writes a struct named "null" for each null entry.
 * parseFrom finds the struct carrying this class's type id, clears the list and reads one
 * StatusItem per child counted in element 1. createInstance lets the framework build an empty
 * ItemList for a matching type id.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.model;

import com.uc.base.data.core.BaseDataObject;
import com.uc.base.data.core.DataElement;
import com.uc.base.data.core.DataObject;
import com.uc.base.data.core.DataStruct;

import java.util.ArrayList;

/**
 * model层
 */
public final class ItemList extends BaseDataObject {

    /**
     * The one-argument constructor does not copy its list, so the caller and this object share it;
     * serializeTo writes nothing when the list is null.
     */
    public ArrayList<StatusItem> items;
    /**
     * Type id registered with the framework; parseFrom looks for a struct with this id and
     * createInstance answers only to it.
     */
    protected final int tag = registerTypeId(-2053978404);

    public ItemList() {
        items = new ArrayList<>();
    }

    public ItemList(ArrayList<StatusItem> items) {
        this.items = items;
    }

    @Override
    public DataStruct createStruct() {
        return new DataStruct("", tag);
    }

    @Override
    public boolean serializeTo(DataStruct struct) {
        if (items != null) {
            for (StatusItem kCLStatusItem : items) {
                if (kCLStatusItem == null) {
                    struct.add("", new DataStruct("null", 0));
                } else {
                    kCLStatusItem.writeTo(struct, "");
                }
            }
        }
        return true;
    }

    @Override
    public boolean parseFrom(DataStruct struct) {
        // A null struct counts as success and leaves items unchanged.
        if (struct == null)
            return true;
        // Walk the chain until the struct with this type id is found
        if (struct.typeId > tag) {
            // Later structs are searched only when the first id is greater than tag; reaching the
            // end of the chain returns false with items untouched.
            do {
                struct = struct.next;
                if (struct == null)
                    return false;
            }
            while (struct.typeId != tag);
        }
        // Cleared only once a matching struct is found, so an early return keeps the old contents.
        items.clear();
        // Element 1 must be a nested struct whose size gives the count, otherwise zero items are
        // read; with a size of 3, items are read from the outer struct at indices 0, 1 and 2.
        DataElement element = struct.getElement(1);
        int count = 0;
        if (element != null && element instanceof DataStruct)
            count = ((DataStruct) element).size();
        for (int i = 0; i < count; i++)
            items.add((StatusItem) new StatusItem().readFrom(struct, i));
        return true;
    }

    @Override
    public DataObject createInstance(int type) {
        // Any other type id or kind gets null.
        if (getTypeKind(type) == 1 && type == tag)
            return new ItemList();
        return null;
    }
}
