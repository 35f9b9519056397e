/*
 * A ValidatedLoader that reloads on path event 7.
 */
package com.ai.vshare.home.sharecenter.local.loader;

import com.ai.vshare.home.sharecenter.local.loader2.FileLoader;
import com.ai.vshare.home.sharecenter.local.view.SelectItemListener;

public final class TaggedLoader extends ValidatedLoader {

    private String tag;

    public TaggedLoader(SelectItemListener view, FileLoader source, String tag) {
        super(view, source);
        this.tag = tag;
    }

    @Override
    public final void onPathChanged(int event, String path) {
        // Replaces the parent's check, so event 0 and the file existence test no longer apply
        // here.
        if (event == 7) {
            reload();
        }
    }
}
