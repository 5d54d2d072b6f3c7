package com.EvmeNex.BOG2.pangu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.EvmeNex.BOG2.xinma";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xinma2";
  public static final String ENV = "prd";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "1.1.9";
  public static final String CHANNEL_NAME = "xinma2";
  public static final String GAME_NAME = "bog2";
}
