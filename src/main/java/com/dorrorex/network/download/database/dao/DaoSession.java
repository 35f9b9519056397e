package com.dorrorex.network.download.database.dao;

import com.dorrorex.network.download.database.entity.DownloadTask;

import java.util.Map;

import org.a.a.b.d;
import org.a.a.c_2;

public final class DaoSession extends c_2 {
    private final org.a.a.c.a_2 config;

    public final DownloadTaskDao downloadTaskDao;

    public DaoSession(org.a.a.a.a_2 db, d identityScopeType, Map<Class<? extends org.a.a.a_2<?, ?>>, org.a.a.c.a_2>
            daoConfigMap) {
        super(db);

        config = daoConfigMap.get(DownloadTaskDao.class).a();
        // 按作用域类型设置实体缓存
        if (identityScopeType == d.None) {
            config.j = null;
        } else {
            if (identityScopeType != d.Session) {
                throw new IllegalArgumentException("Unsupported type: ".concat(String.valueOf(identityScopeType)));
            }
            if (config.h) {
                config.j = new org.a.a.b.b_2<>();
            } else {
                config.j = new org.a.a.b.c_2<>();
            }
        }
        downloadTaskDao = new DownloadTaskDao(config, this);

        // Registers the DAO in the inherited map b, keyed by DownloadTask.class.
        b.put(DownloadTask.class, downloadTaskDao);
    }
}
