/*
 * Base for category tab pages; it keeps the Uri passed to its constructor in a protected field.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.net.Uri;

import com.dorrorex.bean.TransportBean;

public abstract class UriFileFragment<Bean extends TransportBean> extends CategoryTabFragment<Bean> {
    protected Uri uri;

    public UriFileFragment(Uri uri) {
        this.uri = uri;
    }
}
