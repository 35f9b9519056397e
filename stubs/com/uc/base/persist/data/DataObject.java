// Stand-in for UC's persistence object type (not available): a value that the DataStore saves as
// bytes and loads back into an instance.
package com.uc.base.persist.data;

public interface DataObject {
    /** The bytes to save; null when there is nothing to save. */
    byte[] serialize();

    /** Fills this object from saved bytes; false when they do not parse. */
    boolean deserialize(byte[] data);
}
