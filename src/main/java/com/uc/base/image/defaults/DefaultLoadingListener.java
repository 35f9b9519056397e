/*
 * A LoadingListener that does nothing and returns false from all three callbacks; onLoadingStarted
 * is final, while subclasses may override the completion and failure callbacks.
 */
package com.uc.base.image.defaults;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.uc.base.image.listener.LoadingListener;

public class DefaultLoadingListener implements LoadingListener {
	@Override
    public final boolean onLoadingStarted(String url, View view) {
        return false;
    }

    @Override
    public boolean onLoadingComplete(String url, View view, Drawable background, Bitmap bitmap) {
        return false;
    }
 
    @Override
    public boolean onLoadingFailed(String url, View view, String failedUrl) {
    	return false;
    }
}
