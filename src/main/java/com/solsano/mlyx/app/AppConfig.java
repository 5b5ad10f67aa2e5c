package com.solsano.mlyx.app;

/**
 * Search settings sent as the "schema" value of item/suggest and item/search.
 */
public class AppConfig {
    /** 联想词的schema：按渠道 */
    public static String channel = com.solsano.mlyx.AppConfig.FLAVOR;
    /** 搜索结果的schema */
    public static String searchParam = "item";
}
