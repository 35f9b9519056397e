/*
 * Builds the per-session DownloadTaskDao from a clone of the master's config, so each session gets
 * its own identity scope without changing the shared config map. The constructor accepts only the
 * None and Session scope types and throws IllegalArgumentException for any other.
 */
package com.dorrorex.network.download.database.dao;

import com.dorrorex.network.download.database.entity.DownloadTask;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeLong;
import org.greenrobot.greendao.identityscope.IdentityScopeObject;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public final class DaoSession extends AbstractDaoSession {
    private final DaoConfig config;

    public final DownloadTaskDao downloadTaskDao;

    public DaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        config = daoConfigMap.get(DownloadTaskDao.class).clone();
        // 按作用域类型设置实体缓存
        if (identityScopeType == IdentityScopeType.None) {
            // A null identity scope turns off entity caching, so each load builds a new object.
            config.setIdentityScope(null);
        } else {
            if (identityScopeType != IdentityScopeType.Session) {
                throw new IllegalArgumentException("Unsupported type: ".concat(String.valueOf(identityScopeType)));
            }
            // A numeric key (Long here) gets the long-keyed scope; any other key type gets the
            // object-keyed map.
            if (config.keyIsNumeric) {
                config.setIdentityScope(new IdentityScopeLong<DownloadTask>());
            } else {
                config.setIdentityScope(new IdentityScopeObject<Long, DownloadTask>());
            }
        }
        downloadTaskDao = new DownloadTaskDao(config, this);

        // Registers the DAO with the session, keyed by DownloadTask.class.
        registerDao(DownloadTask.class, downloadTaskDao);
    }
}
