/*
 * Provides one lazily loaded, persisted value for subclasses, which supply its factory, category
 * and key. getStore opens one store under the persistence root's "user" directory on its first
 * call and reuses it. getValue fills a new value from that store the first time it is read.
 * Subclasses may assign value directly to replace the cached copy.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.data;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 持久化值的缓存基类
 */
public abstract class AbstractStoreCache<T extends com.uc.base.persist.data.DataObject> {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(false);

    private com.uc.base.persist.store.DataStore store;

    T value;

    /**
     * 获取值持有类
     *
     * @return 值持有类
     */
    protected abstract T createValue();

    /**
     * 获取持久化对应的分类
     *
     * @return 分类 name
     */
    protected abstract String getCategory();

    /**
     * 获取该值对应的 key
     *
     * @return key
     */
    protected abstract String getKey();

    protected final synchronized com.uc.base.persist.store.DataStore getStore() {
        if (store == null) {
            store = com.uc.base.persist.env.PersistEnv.instance.getStoreFactory().openStore(
                    com.uc.base.persist.data.path.PathJoiner.join(
                            com.uc.base.persist.env.PersistEnv.instance.getRootDir(), "/", "user"));
        }
        return store;
    }

    protected final T getValue() {
        if (value == null) {
            T t = createValue();
            if (getStore().load(getCategory(), getKey(), t)) {
                value = t;
            } else {
                // When load reports false, t is dropped and a new value from createValue is cached
                // instead.
                value = createValue();
            }
        }
        return value;
    }
}
