/*
 * Loads records only on explicit request by record type. refresh shows progress and registers the
 * loader but starts no load.
 */
package com.ai.vshare.home.sharecenter.local.loader;

import android.content.Intent;

import com.ai.vshare.home.sharecenter.local.loader2.FileLoader;
import com.ai.vshare.home.sharecenter.local.view.SelectItemListener;
import com.dorrorex.bean.TransportBean;

public final class RecordTypeLoader extends AbstractLoader<TransportBean> {

    public RecordTypeLoader(SelectItemListener view, FileLoader source) {
        super(view, source, 1);
    }

    public final void loadByRecordType(int type) {
        Intent intent = new Intent();
        intent.putExtra("recordType", type);
        // No force_load extra is set here, unlike reload, which sets it to true.
        source.load(this, intent);
    }

    @Override
    protected final void loadData() {
        // do nothing
    }

    @Override
    protected final boolean isRefreshable() {
        return true;
    }
}
