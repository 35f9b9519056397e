/*
 * Callbacks for one load's start, success and failure, each given the requested URL and the target
 * view and returning a boolean.
 */
package com.uc.base.image.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface LoadingListener {
	boolean onLoadingStarted(String url, View view);

	boolean onLoadingComplete(String oldUrl, View view, Drawable background, Bitmap bitmap);
	
	boolean onLoadingFailed(String oldUrl, View view, String failUrl);
}
