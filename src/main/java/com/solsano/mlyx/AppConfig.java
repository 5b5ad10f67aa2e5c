/*
 * Holds fixed build settings (release build type, debug and logging off, version code 2, name
 * 1.01) plus two mutable statics, with channel starting equal to FLAVOR.
 */
package com.solsano.mlyx;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solsano.mlyx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.01";
  public static final boolean LOG_ENABLED = false;
  /** 联想词的schema：按渠道 */
  public static String channel = FLAVOR;
  /** 搜索结果的schema */
  public static String searchParam = "item";
}
