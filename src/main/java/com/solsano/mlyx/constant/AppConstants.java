/*
 * Gathers app-wide constants, a few mutable static fields that any class can read and reassign,
 * numeric member level codes and two list side labels.
 */
package com.solsano.mlyx.constant;

public class AppConstants {

    public static final String DATABASE_NAME = "yajol_db";

    public static final String HEADER_COOKIE = "Cookie";
    public static final String HEADER_POWERED_BY = "x-mobile-powered-by";
    public static final String ANDROID_PREFIX = "Android/";

    /**
     * These statics start at the values shown, or null for the Strings, and hold whatever was last
     * assigned, shared by every caller in the process.
     */
    public static int cartCount = 0;
    public static int isLoggedIn = 0;
    public static String retailMinimum;
    public static String wholesaleMinimum;
    public static int userId = 0;
    public static boolean userToken = false;

    public static final String API_VERSION = "20";

    /**
     * 友盟页面时长统计
     */
    public static final boolean ANALYTICS_SETTING = false;

    /**
     * 会员等级代码
     */
    public static class LevelCodes {

        public static final int LEVEL_10 = 10;

        public static final int LEVEL_11 = 11;

        public static final int LEVEL_50 = 50;

        public static final int LEVEL_55 = 55;

        public static final int LEVEL_56 = 56;

        public static final int LEVEL_60 = 60;

        public static final int LEVEL_70 = 70;

        /**
         * ApiUrls uses LEVEL_100 as the default stored user type and LEVEL_10 as the default
         * stored level when building URLs.
         */
        public static final int LEVEL_100 = 100;

        public static final int LEVEL_110 = 110;

        public static final int LEVEL_120 = 120;

        public static final int LEVEL_121 = 121;

        public static final int LEVEL_125 = 125;

        public static final int LEVEL_500 = 500;
    }

    public interface ListSide {
        String LEFT = "left";
        String MINTURE = "minture";
    }
}
