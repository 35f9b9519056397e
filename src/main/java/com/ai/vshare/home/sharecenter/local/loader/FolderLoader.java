/*
 * Reloads its folder data when a media update or removal arrives with event 6. Empty results still
 * take the non-empty path in onLoaded.
 */
package com.ai.vshare.home.sharecenter.local.loader;

import com.ai.vshare.home.sharecenter.local.loader2.DocFileUseCase;
import com.ai.vshare.home.sharecenter.local.view.SelectItemListener;

public final class FolderLoader extends AbstractLoader {

    private String key;
    private DocFileUseCase source3;

    public FolderLoader(SelectItemListener view, DocFileUseCase source, String key) {
        super(view, source, 6);
        this.source3 = source;
        this.key = key;
    }

    @Override
    public final void onMediaUpdated(int event) {
        // onMediaRemoved routes here, so removal and update share this single event check.
        if (event == 6) {
            reload();
        }
    }

    @Override
    public final void onMediaRemoved(int event) {
        onMediaUpdated(event);
    }

    @Override
    protected final boolean isRefreshable() {
        return true;
    }
}
