/*
 * Builds one UserDao, ShoppingCartDao and HistoryDao per session from the configs DaoMaster
 * registered, and keeps them for its getters. Each DAO gets its own clone of the shared config
 * with an identity scope of the requested type, so its cache belongs to this session, and clear()
 * empties those caches.
 */
package com.solsano.mlyx.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 会话，数据操作的顶点调用其它数据操作对象是可以通过该类获取
 * 使用通过DaoMaster获取该类的实例
 *
 * dao,数据访问对象.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig shoppingCartDaoConfig;
    private final DaoConfig historyDaoConfig;

    private final UserDao userDao;
    private final ShoppingCartDao shoppingCartDao;
    private final HistoryDao historyDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning means the identity scope initialized next belongs to this session's copy rather
        // than to the master's shared config.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        shoppingCartDaoConfig = daoConfigMap.get(ShoppingCartDao.class).clone();
        shoppingCartDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        shoppingCartDao = new ShoppingCartDao(shoppingCartDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's generic insert, update and
        // delete calls on an entity find the right DAO.
        registerDao(User.class, userDao);
        registerDao(ShoppingCart.class, shoppingCartDao);
        registerDao(History.class, historyDao);
    }
    /** 清空各DAO配置中的缓存 */
    public void clear() {
        // Drops only the cached objects; table rows are untouched.
        userDaoConfig.getIdentityScope().clear();
        shoppingCartDaoConfig.getIdentityScope().clear();
        historyDaoConfig.getIdentityScope().clear();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public ShoppingCartDao getShoppingCartDao() {
        return shoppingCartDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

}
