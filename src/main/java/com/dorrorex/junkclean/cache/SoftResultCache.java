/*
 * Holds one scan result JunkGroup per integer type in a process-wide singleton. Groups are kept in
 * a ConcurrentHashMap and wrapped in SoftReferences, so the garbage collector may clear them under
 * memory pressure. Writers such as the duplicate scan put a group, and readers fetch it later by
 * the same key, so every reader must handle a null result.
 */
package com.dorrorex.junkclean.cache;

import com.dorrorex.junkclean.config.JunkTypes;
import com.dorrorex.junkclean.group.JunkGroup;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 扫描结果缓存
 * 使用SoftReference
 * get可能返回空
 */
public final class SoftResultCache {

    private ConcurrentHashMap<Integer, SoftReference<JunkGroup>>
            resultCache = new ConcurrentHashMap<>();

    public static final class SingletonHolder {
        private static final SoftResultCache INSTANCE = new SoftResultCache();

        public static SoftResultCache getInstance() {
            return INSTANCE;
        }
    }

    private SoftResultCache() {
    }

    /**
     * Returns null both when no group was ever put for the type and when the soft reference has
     * already been cleared.
     */
    public final JunkGroup get(int type) {
        final SoftReference<JunkGroup> softGroup = resultCache.get(type);
        if (softGroup == null) {
            return null;
        }
        final JunkGroup group = softGroup.get();
        return group;
    }

    public final void put(int type, JunkGroup group) {
        // Each put replaces any earlier reference for the same type; a null group stores a
        // reference whose get yields null.
        SoftReference<JunkGroup> ref = new SoftReference<>(group);
        resultCache.put(type, ref);
    }

    /**
     * 回收所有已扫描的数据
     */
    public final void recycleAll() {
        // Only types listed in JunkTypes.selectedTypes are visited; other keys in the map are left
        // untouched.
        for (int type : JunkTypes.selectedTypes) {
            recycle(type);
        }
    }

    /**
     * recycle a special type
     */
    public final void recycle(int type) {
        // Recomputes the total size of the cached group, and does nothing when get returns null.
        JunkGroup group = get(type);
        if (group == null) {
            return;
        }
        group.computeTotalSize();
    }
}
