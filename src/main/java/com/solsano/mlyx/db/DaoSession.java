package com.solsano.mlyx.db;

import android.database.sqlite.SQLiteDatabase;

import de.a.a.c.d_2;
import de.a.a.c_2;
import de.a.a.d.a_2;

import java.util.Map;

/**
 * 会话，数据操作的顶点调用其它数据操作对象是可以通过该类获取
 * 使用通过DaoMaster获取该类的实例
 *
 * dao,数据访问对象.
 */
public class DaoSession extends c_2 {

    private final a_2 userDaoConfig;
    private final a_2 shoppingCartDaoConfig;
    private final a_2 historyDaoConfig;

    private final UserDao userDao;
    private final ShoppingCartDao shoppingCartDao;
    private final HistoryDao historyDao;

    public DaoSession(SQLiteDatabase db, d_2 type, Map<Class<? extends de.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // This get returns null when UserDao was not registered in DaoMaster, and the call chained
        // onto it then throws. The same holds for the two lookups below.
        userDaoConfig = daoConfigMap.get(UserDao.class).a();
        userDaoConfig.a(type);

        shoppingCartDaoConfig = daoConfigMap.get(ShoppingCartDao.class).a();
        shoppingCartDaoConfig.a(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).a();
        historyDaoConfig.a(type);

        // The DAOs are built only after their configs have received the session's scope type, so
        // each one is created with the scope already set.
        userDao = new UserDao(userDaoConfig, this);
        shoppingCartDao = new ShoppingCartDao(shoppingCartDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);

        // Registering by entity class lets the base class find the DAO for a given entity object.
        registerDao(User.class, userDao);
        registerDao(ShoppingCart.class, shoppingCartDao);
        registerDao(History.class, historyDao);
    }
    /** 清空各DAO配置中的缓存 */
    public void clear() {
        userDaoConfig.b().a();
        shoppingCartDaoConfig.b().a();
        historyDaoConfig.b().a();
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
