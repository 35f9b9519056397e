/*
 * Builds photo listings from the album groups held by the CameraCategory singleton on a
 * ThreadPools worker. Each non-empty group yields a PicCategoryBean header followed by its
 * children in a flat items list. The group whose name matches the localized camera category string
 * also fills a separate photos list through MediaStoreHelper.buildGroupedList. Both lists are
 * replaced whole at the end of a load, and the getters return copies of them. The callback
 * receives the raw group list rather than the flat lists.
 */
package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;
import android.text.TextUtils;

import com.ai.vshare.home.sharecenter.local.files.CameraCategory;
import com.share.aio.R;
import com.dorrorex.bean.GroupBean;
import com.dorrorex.bean.PicCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.MediaStoreHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * FileUseCase for loading photo groups from CameraCategory.
 * Builds a flat list of group headers and items, and a separate list for the camera group.
 */
public final class CameraAlbumUseCase implements FileLoader<GroupBean> {

    /**
     * Replaced by whole-list assignment after each load; volatile makes the new reference visible
     * to threads calling the getters.
     */
    private volatile ArrayList<TransportBean> photos = new ArrayList<>();
    private volatile ArrayList<TransportBean> items = new ArrayList<>();
    /**
     * Child count of the camera group from the most recent load that found one. It keeps its old
     * value when no group matches.
     */
    private int selectedCount;
    /**
     * Sum of children across all non-empty groups in the last load.
     */
    private int totalCount;

    @Override
    public final void load(LoadCallback<GroupBean> callback, Intent params) {
        ThreadPools.execute(() -> {
            try {
                boolean forceReload = params.getBooleanExtra("force_load", false);
                if (forceReload) {
                    // A forced load makes CameraCategory reload its items before they are read;
                    // otherwise its current cameraItems are used.
                    CameraCategory.getInstance().loadCameraItems();
                }
                CameraCategory instance = CameraCategory.getInstance();
                ArrayList<GroupBean> groups = new ArrayList<>(instance.cameraItems);
                String cameraKey = AppContext.appContext.getResources().getString(R.string.swof_photo_category_camera);
                ArrayList<TransportBean> newItems = new ArrayList<>();
                ArrayList<TransportBean> newPhotos = new ArrayList<>();
                int total = 0;
                for (GroupBean group : groups) {
                    // Groups with no children produce no header and add nothing to the totals.
                    if (group.children == null || group.children.size() == 0) continue;
                    PicCategoryBean header = new PicCategoryBean();
                    // For example, two groups with 3 and 2 children give items 2 headers plus 5
                    // children (7 entries) and totalCount 5.
                    header.sequence = group.children.size();
                    header.nameKey = group.nameKey;
                    header.rawId = group.rawId;
                    header.categoryId = 5;
                    header.fileType = 4;
                    header.isCategory = true;
                    header.filePath = group.filePath;
                    header.children = new ArrayList();
                    header.children.addAll(group.children);
                    header.categoryType = PicCategoryBean.PIC_TYPE;
                    if (cameraKey.equals(group.nameKey)) {
                        List grouped = MediaStoreHelper.buildGroupedList((List) group.children, group.nameKey, group.rawId);
                        // When the first element of the grouped list has an empty filePath, it is
                        // removed before the camera photos are collected.
                        if (grouped.size() > 0 && TextUtils.isEmpty(((PicCategoryBean) grouped.get(0)).filePath)) {
                            grouped.remove(0);
                        }
                        newPhotos.addAll(grouped);
                        selectedCount = group.children.size();
                    }
                    newItems.add(header);
                    newItems.addAll(group.children);
                    total += group.children.size();
                }
                totalCount = total;
                items = newItems;
                photos = newPhotos;
                ThreadPools.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Groups is the snapshot taken before building, so the callback sees
                        // GroupBean objects and not the headers built above.
                        callback.onLoaded(groups, params);
                    }
                });
            } catch (Exception e) {
                // Failures are reported on the worker thread, and items and photos keep their
                // previous contents.
                callback.onError();
            }
        });
    }

    public final ArrayList<TransportBean> getPhotos() {
        ArrayList<TransportBean> result = new ArrayList<>();
        result.addAll(photos);
        return result;
    }

    public final ArrayList<TransportBean> getItems() {
        ArrayList<TransportBean> result = new ArrayList<>(items);
        return result;
    }
}
