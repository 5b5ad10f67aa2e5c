package com.solsano.mlyx.util;

import android.util.Log;

import com.solsano.mlyx.AppConfig;

/**
 * 日志
 */
public class LogUtils {

    public static void error(String tag, String msg) {
        if (AppConfig.LOG_ENABLED) {
            Log.e(tag, msg);
        }
    }
}
