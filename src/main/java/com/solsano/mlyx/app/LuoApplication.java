/*
 * Sets up process-wide services at start: the request queue, xUtils, one writable greenDAO
 * database with its session, and the image loader with default settings. The static getters hand
 * out the shared DAO objects and ignore their context argument; they return null until onCreate
 * has run.
 */
package com.solsano.mlyx.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.DaoMaster;
import com.solsano.mlyx.db.DaoSession;
import com.solsano.mlyx.network.RequestQueueManager;

/**
 * 应用入口：网络队列、数据库、图片加载初始化
 */
public class LuoApplication extends Application {

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        RequestQueueManager.getInstance().init(this);
        org.xutils.x.Ext.init(this);
        // greenDAO's DevOpenHelper drops and recreates every table on a schema upgrade, so local
        // rows are lost at that point.
        daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(this, AppConstants.DATABASE_NAME, null).getWritableDatabase());
        daoSession = daoMaster.newSession();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static DaoMaster getDaoMaster(Context context) {
        return daoMaster;
    }

    public static DaoSession getDaoSession(Context context) {
        return daoSession;
    }
}
