package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;

import com.dorrorex.bean.TransportBean;

import java.util.ArrayList;

/**
 * Base interface for file loading use cases.
 * Each implementation loads a specific type of files in a background thread.
 *
 * @param <Bean> the type of TransportBean items to load
 */
public interface FileLoader<Bean extends TransportBean> {

    /**
     * Callback for loaded files.
     */
    interface LoadCallback<Bean> {
        /**
         * Implementations differ: some pass the request intent and others pass null, some call on
         * the main thread and others on a worker thread.
         */
        void onLoaded(ArrayList<Bean> items, Intent intent);
        /**
         * Not every implementation calls this on failure. Some return without any callback.
         */
        void onError();
    }

    /**
     * Load files and deliver result via callback.
     */
    void load(LoadCallback<Bean> callback, Intent intent);
}
