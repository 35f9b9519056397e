/*
 * Shows the contents of one folder and reloads it when a path inside that folder changes. loadPath
 * asks its FileLoader for the folder with hidden files ignored and remembers the path.
 * onPathChanged compares a changed path's parent against that remembered path.
 */
package com.ai.vshare.home.share.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.ai.vshare.home.share.contract.ShareContract;
import com.ai.vshare.home.share.loader.FileLoader;

import java.io.File;

public final class FilePresenter extends BasePresenter {
    private String currentPath;
    /**
     * Holds the same object as the base loader field, typed as FileLoader.
     */
    private FileLoader loader;
    
    public FilePresenter(ShareContract.ShareView t, FileLoader loader) {
        super(t, loader, 6);
        this.loader = loader;
    }
    
    public void loadPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("requestCount", false);
        intent.putExtra("ingoreHideFiles", true);
        loader.load(this, intent);
        currentPath = path;
    }
    
    @Override
    public void onPathChanged(int category, String path) {
        if (TextUtils.isEmpty(path) == false) {
            File file = new File(path);
            // E.g. with currentPath "/sdcard/Download", a change to "/sdcard/Download/a.txt" has
            // that parent and reloads; a change inside a subfolder does not.
            String parent = file.getParent();
            // Reload when the change happened inside the folder being shown
            if (parent.equals(currentPath)) {
                loadPath(currentPath);
            }
        }
    }
    
    @Override
    protected boolean isEmptyAllowed() {
        return true;
    }
}
