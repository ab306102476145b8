package com.tornevo.qamobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tornevo.qamobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playground";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.3";
  // Field from product flavor: playground
  public static final String DEFAULT_SHOP_URL = "https://playground.qa-shop.example";
}
