/*
 * Builds an ImageRequest for a context and URL and starts it through an ImageLoadCallbacks
 * backend. Callers set fields on the public request and then call load. load fills in defaults and
 * merges extras, then passes the request, view and listener to startLoad.
 */
package com.uc.base.image.request;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.load.Options;
import com.uc.base.image.core.IdentityUrlMapper;
import com.uc.base.image.core.ImageKeys;
import com.uc.base.image.listener.ImageLoadCallbacks;
import com.uc.base.image.listener.ImageRequestConfig;
import com.uc.base.image.listener.LoadingListener;
import com.uc.base.image.stats.AppStatsListener;

import java.util.HashMap;
import java.util.Map;

public final class ImageRequestBuilder {
	public final ImageRequest request;
	private final ImageLoadCallbacks callbacks;

	public ImageRequestBuilder(Context context, ImageLoadCallbacks callbacks, String url) {
		this.request = new ImageRequest(context, url);
		this.callbacks = callbacks;
	}

    public void load(View view, LoadingListener loadingListener) {
        this.callbacks.startLoad(prepare(), view, loadingListener);
    }

    /**
     * Only null fields get defaults, so values the caller set survive; a second call keeps the
     * same defaults but merges the extras again.
     */
    private ImageRequest prepare() {
        if (request.processor == null) {
            request.processor = new IdentityUrlMapper();
        }
        if (request.loadMode == null) {
            request.loadMode = ImageRequestConfig.Tag.TAG_ORIGINAL;
        }
        if (request.priority == null) {
            request.priority = ImageRequestConfig.Priority.NORMAL;
        }
        if (request.statsListener == null) {
            request.statsListener = new AppStatsListener();
        }
        // With extraOptions {a=1}, options is created if missing and its EXTRAS map gets a=1,
        // replacing any earlier a; without extraOptions, options stays as set.
        if (request.extraOptions != null) {
            Options opts = request.options;
            if (opts == null) {
            	opts = new Options();
                request.options = opts;
            }
            Map<String, Object> extras = opts.get(ImageKeys.EXTRAS);
            if (extras == null) {
                extras = new HashMap<String, Object>();
                opts.set(ImageKeys.EXTRAS, extras);
            }
            extras.putAll(request.extraOptions);
        }
        return request;
    }
}
