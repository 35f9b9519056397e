/*
 * Contract for loading a list asynchronously: load takes extra parameters in an Intent and reports
 * either data or emptiness.
 */
package com.ai.vshare.home.share.loader;

import android.content.Intent;

import java.util.ArrayList;

public interface DataLoader<T> {
    
    interface ResultCallback<T> {
        void onLoaded(ArrayList<T> data, Intent ext);
        void onEmpty();
    }
    
    void load(ResultCallback<T> callback, Intent ext);
}
