// Stand-in for UC's data-framework object type (not available): what createInstance hands back;
// the persistence store saves and loads it as bytes.
package com.uc.base.data.core;

public interface DataObject extends com.uc.base.persist.data.DataObject {
}
