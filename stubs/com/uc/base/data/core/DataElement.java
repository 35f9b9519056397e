// Stand-in for UC's data-framework element (not available): one named value (Integer, Boolean or
// ByteString) held in a DataStruct under a numeric id; a nested DataStruct is an element too.
package com.uc.base.data.core;

public class DataElement {
    public final String name;
    final Object value;

    DataElement(String name, Object value) {
        this.name = name == null ? "" : name;
        this.value = value;
    }
}
