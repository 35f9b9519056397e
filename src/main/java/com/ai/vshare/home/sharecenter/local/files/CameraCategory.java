/*
 * Holds one lazily created instance whose cameraItems list is filled once, on the first
 * getInstance call, by grouping files by folder under the camera category name from resources.
 */
package com.ai.vshare.home.sharecenter.local.files;

import com.ai.vshare.util.FileManagerUtil;
import com.share.aio.R;
import com.dorrorex.bean.GroupBean;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;

public final class CameraCategory {
    private static CameraCategory instance;
    public ArrayList<GroupBean> cameraItems = new ArrayList<>();

    private CameraCategory() {
    }

    public static synchronized CameraCategory getInstance() {
        if (instance == null) {
            instance = new CameraCategory();
            instance.loadCameraItems();
        }
        return instance;
    }

    public final void loadCameraItems() {
        try {
            // If an exception is thrown, cameraItems keeps its previous value, which on the first
            // load is the empty list from the field initializer.
            cameraItems = FileManagerUtil.groupFilesByFolder(AppContext.appContext.getResources().getString(R.string.swof_photo_category_camera));
        } catch (Exception e) {
        }
    }
}
