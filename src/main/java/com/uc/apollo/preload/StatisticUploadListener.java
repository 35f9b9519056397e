/*
 * Callback for uploading preload statistics as a string map. AdapterImpl forwards onUpload by
 * reflection to any object exposing onUpload(HashMap) and returns that method's boolean.
 */
package com.uc.apollo.preload;

import com.uc.apollo.annotation.KeepForSdk;
import com.uc.apollo.util.ReflectUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

@KeepForSdk
public interface StatisticUploadListener {

    boolean onUpload(HashMap<String, String> data);

    @KeepForSdk
    class AdapterImpl implements StatisticUploadListener {

        /**
         * Returns null for a null target instead of building an adapter.
         */
        public static AdapterImpl create(Object impl) {
            if (impl == null) {
                return null;
            }
            return new AdapterImpl(impl);
        }

        private Object mSibling;

        private Method mOnUpload;

        /**
         * Lookup happens once; a NoSuchMethodException is caught so the adapter is still built
         * with mOnUpload unset.
         */
        private AdapterImpl(Object impl) {
            mSibling = impl;
            try {
                mOnUpload = ReflectUtil.getMethod2(mSibling.getClass(), "onUpload", HashMap.class);
            } catch (NoSuchMethodException e) {
            }
        }

        @Override
        public boolean onUpload(HashMap<String, String> data) {
            return ReflectUtil.call(boolean.class, mSibling, mOnUpload, data);
        }
    }
}
