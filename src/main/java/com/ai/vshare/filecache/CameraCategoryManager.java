package com.ai.vshare.filecache;

import com.ai.vshare.util.FileManagerUtil;
import com.share.aio.R;
import com.dorrorex.bean.GroupBean;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;

/**
 * Lazily created singleton holding the items of the camera photo category.
 */
public final class CameraCategoryManager {
    private static CameraCategoryManager instance = null;

    /**
     * Null until loadCameraItems first succeeds. A failed load keeps the previous value.
     */
    public ArrayList<GroupBean> cameraItems;

    private CameraCategoryManager() {
    }

    public static synchronized CameraCategoryManager getInstance() {
        if (instance == null) {
            instance = new CameraCategoryManager();
        }
        return instance;
    }

    /**
     * Loads the items for the camera category name; failures are ignored.
     */
    public final void loadCameraItems() {
        try {
            // The folder name is the swof_photo_category_camera string resource, so it follows the
            // app's current locale.
            cameraItems = FileManagerUtil.groupFilesByFolder(AppContext.appContext.getResources().getString(R.string.swof_photo_category_camera));
        } catch (Exception e) {}
    }
}
