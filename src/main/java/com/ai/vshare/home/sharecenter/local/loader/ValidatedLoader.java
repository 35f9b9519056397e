/*
 * Reloads when path event 0 arrives for a path that FileUtils reports as existing.
 */
package com.ai.vshare.home.sharecenter.local.loader;

import com.ai.vshare.home.sharecenter.local.loader2.FileLoader;
import com.ai.vshare.home.sharecenter.local.view.SelectItemListener;
import com.dorrorex.util.FileUtils;

/**
 *  通过 FileUtils 来验证文件是否有效的一个 Loader 子类.
 *  */
public class ValidatedLoader extends AbstractLoader {

    public ValidatedLoader(SelectItemListener view, FileLoader source) {
        super(view, source, 6);
    }

    @Override
    public void onPathChanged(int event, String path) {
        // Both conditions must hold. An event 0 for a path that no longer exists does not reload.
        if (event == 0 && FileUtils.fileExists(path)) {
            reload();
        }
    }

    @Override
    protected final boolean isRefreshable() {
        return false;
    }
}
