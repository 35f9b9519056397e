/*
 * Loads data by type and keeps the last request, so reload can repeat the same query with a forced
 * load.
 */
package com.ai.vshare.home.sharecenter.local.loader;

import android.content.Intent;

import com.ai.vshare.home.sharecenter.local.loader2.FileLoader;
import com.ai.vshare.home.sharecenter.local.view.SelectItemListener;
import com.dorrorex.bean.ProgressBean;

public final class TypeDataLoader extends AbstractLoader<ProgressBean> {

    /**
     * Null until the first loadByType or loadData call. reload does nothing before then.
     */
    private Intent lastIntent;

    public TypeDataLoader(SelectItemListener view, FileLoader source) {
        super(view, source, 2);
    }

    /**
     * Unforced load. If reload later runs, it sets force_load to true on this same intent.
     */
    public final void loadByType(int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("force_load", false);
        source.load(this, intent);
        lastIntent = intent;
    }

    @Override
    protected final void loadData() {
        Intent intent = new Intent();
        intent.putExtra("type", 0);
        intent.putExtra("force_load", true);
        source.load(this, intent);
        lastIntent = intent;
    }

    @Override
    public final void reload() {
        if (lastIntent != null) {
            lastIntent.putExtra("force_load", true);
            source.load(this, lastIntent);
        }
    }

    @Override
    public final void onMediaUpdated(int event) {
        // Event 4 repeats the last query. Removal events are routed here too.
        if (event == 4) {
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
