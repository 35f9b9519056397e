/*
 * Callback interface for preload progress events. AdapterImpl lets any object with a matching
 * onInfo(String, int, int) method act as a PreloadListener through reflection.
 */
package com.uc.apollo.preload;

import com.uc.apollo.annotation.KeepForRuntime;
import com.uc.apollo.util.ReflectUtil;

import java.lang.reflect.Method;

@KeepForRuntime
public interface PreloadListener {

    void onInfo(String uniqueKey, int infoId, int extra);

    @KeepForRuntime
    class AdapterImpl implements PreloadListener {

        /**
         * Null in, null out, so callers can pass the result straight through.
         */
        public static AdapterImpl create(Object impl) {
            if (impl == null) {
                return null;
            }
            return new AdapterImpl(impl);
        }

        private Object mSibling;

        private Method mOnInfo;

        /**
         * The method is looked up once here; a missing method is caught so construction still
         * succeeds with mOnInfo unset.
         */
        private AdapterImpl(Object impl) {
            mSibling = impl;
            try {
                mOnInfo = ReflectUtil.getMethod2(mSibling.getClass(), "onInfo", String.class, int.class, int.class);
            } catch (NoSuchMethodException e) {
            }
        }

        @Override
        public void onInfo(String uniqueKey, int infoId, int extra){
            ReflectUtil.call(void.class, mSibling, mOnInfo, uniqueKey, infoId, extra);
        }

    }
}
