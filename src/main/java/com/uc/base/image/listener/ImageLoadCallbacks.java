/*
 * Backend that is set up with initLoader and then runs each configured request through startLoad.
 */
package com.uc.base.image.listener;

import android.content.Context;
import android.view.View;

public interface ImageLoadCallbacks {
	void initLoader(Context context, Object loader);
	
	void startLoad(ImageRequestConfig config, View target, LoadingListener listener);
}
