/*
 * Reloads its data when a media update or removal arrives with event 5. Empty results still take
 * the non-empty path in onLoaded.
 */
package com.ai.vshare.home.sharecenter.local.loader;

import com.ai.vshare.home.sharecenter.local.loader2.ArchiveFileUseCase;
import com.ai.vshare.home.sharecenter.local.view.SelectItemListener;

public final class PathLoader extends AbstractLoader {

    private String path;
    private ArchiveFileUseCase source2;

    public PathLoader(SelectItemListener view, ArchiveFileUseCase source, String path) {
        super(view, source, 6);
        this.source2 = source;
        this.path = path;
    }

    @Override
    public final void onMediaUpdated(int event) {
        // onMediaRemoved delegates here, so both callbacks reload only for event 5.
        if (event == 5) {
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
