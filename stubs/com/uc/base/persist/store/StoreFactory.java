// Stand-in for UC's persistence store factory (not available): opens the DataStore of a folder.
package com.uc.base.persist.store;

import java.io.File;

public final class StoreFactory {
    public DataStore openStore(String dir) {
        return new DataStore(new File(dir));
    }
}
