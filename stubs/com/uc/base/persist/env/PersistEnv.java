// Stand-in for UC's persistence environment (not available): stores live in a "persist" folder
// under the files folder of the application context that the app sets in AppContext.
package com.uc.base.persist.env;

import com.dorrorex.util.AppContext;
import com.uc.base.persist.store.StoreFactory;

import java.io.File;

public final class PersistEnv {
    public static final PersistEnv instance = new PersistEnv();

    private final StoreFactory storeFactory = new StoreFactory();

    private PersistEnv() {
    }

    public String getRootDir() {
        return new File(AppContext.appContext.getFilesDir(), "persist").getAbsolutePath();
    }

    public StoreFactory getStoreFactory() {
        return storeFactory;
    }
}
