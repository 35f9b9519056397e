/*
 * Callback interface handing a caller an integer type key together with its JunkGroup.
 */
package com.dorrorex.junkclean.cache;

import com.dorrorex.junkclean.group.JunkGroup;

/**
 * 结果缓存Listener,onResult返回的group可以访问所有数据
 */
public interface CacheListener {
    void onResult(final int type, final JunkGroup group);
}
