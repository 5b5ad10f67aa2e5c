/*
 * Sets up the local SQLite schema for the User, ShoppingCart and History tables, and hands out
 * sessions over it. An OpenHelper subclass opens the file at SCHEMA_VERSION and creates all three
 * tables on first open. DevOpenHelper answers a version bump by dropping and recreating the
 * tables, so stored rows are lost. The DaoMaster constructor registers the three DAO classes,
 * which fills the config map that each DaoSession later clones from.
 */
package com.solsano.mlyx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * 主类,该类负责greenDAO的初始化和配置其属性
 * 操纵数据库(创建,删除表) ,数据库版本号升级
 */
public class DaoMaster extends AbstractDaoMaster {
    
	/** 
	 * 数据库版本号
	 */
    public static final int SCHEMA_VERSION = 2;
    /**
     *创建表
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false the CREATE has no IF NOT EXISTS clause, so it fails if any of
        // these tables already exists.
        UserDao.createTable(db, ifNotExists);
        ShoppingCartDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
    }
    /**
     *遗弃表
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is skipped instead of raising an error.
        UserDao.dropTable(db, ifExists);
        ShoppingCartDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
    }
    
    /** 
     * 升级时删除所有表并重新创建的OpenHelper
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }
        /** 
         * 升级时删除所有表后重建,旧数据不保留
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passing true lets the drop succeed even if the older schema lacked one of the
            // tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    /**
     * 抽象类，onCreate()中创建所有表，onUpgrade()由子类实现
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SQLiteOpenHelper compares this with the version stored in the file: a new file
            // triggers onCreate, and a lower stored version triggers onUpgrade.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs on a database without these tables,
            // either fresh or just emptied by DevOpenHelper.
            createAllTables(db, false);
        }
    }

    /**构造方法初始化传入的SQLiteDatabase*/
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration must cover every DAO the session builds, because DaoSession looks each
        // class up in daoConfigMap and clones the entry, and an unregistered class would give a
        // null entry there.
        registerDaoClass(UserDao.class);
        registerDaoClass(ShoppingCartDao.class);
        registerDaoClass(HistoryDao.class);
    }
    /**使用默认的session */
    @Override
    public DaoSession newSession() {
        // Uses the Session scope: within one session, loading the same key twice yields the same
        // cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    /**使用指定的标识范围类型创建session */
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
